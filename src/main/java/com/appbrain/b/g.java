package com.appbrain.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.UiThread;
import android.util.Base64;

import com.appbrain.AdId;
import com.appbrain.a.bc;
import com.appbrain.a.s;
import com.appbrain.c.ae;
import com.appbrain.c.k;
import com.appbrain.c.q;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Caches one mediation config per ad type and index, in memory and in the "ab_mediation_cfg"
 * preferences, so a config survives restarts until it expires.
 */
@UiThread
public class g {
  private static final String TAG = g.class.getSimpleName();
  private static final long MAX_EXPIRY = TimeUnit.DAYS.toMillis(1);
  private static final long TEST_MAX_EXPIRY = TimeUnit.SECONDS.toMillis(30);

  private static g instance;

  private final bc server = bc.a();

  // Shared prefs for storing a snapshot to persist between restarts.
  private final SharedPreferences prefs =
      k.a().getSharedPreferences("ab_mediation_cfg", Context.MODE_PRIVATE);

  /**
   * Field initializers run in textual order, so prefs must be declared above this line: restore()
   * reads prefs while configs is being built.
   */
  private final Map<String, CachedConfig> configs = restore();

  private g() { }

  /**
   * Lazy singleton with no lock; callers are expected on the UI thread.
   */
  public static g a() {
    if (instance == null) {
      instance = new g();
    }
    return instance;
  }

  private static boolean isValid(long expiry) {
    // Throw out any too old or in the future.
    long timeLeft = expiry - System.currentTimeMillis();
    // An expiry is accepted only after now and no later than now + maxExpiry(), so a config capped
    // at maxExpiry() is kept. For example, with maxExpiry() at one day, an entry expiring in 25
    // hours is rejected.
    return timeLeft > 0 && timeLeft <= maxExpiry();
  }

  private static void log(String prefix,
      final com.appbrain.d.a.k config) {
    StringBuilder message = new StringBuilder(prefix);
    message.append(":");
    if (config == null) {
      message.append(" null");
    } else {
      message.append("\n");
      for (int i = 0; i < config.a(); ++i) {
        message.append(config.a(i).b());
        message.append(" -> ");
        message.append(config.b(i));
        message.append("\n");
      }
      message.append("Valid : ").append(config.b()).append(" secs\n");
      message.append("ID : ").append(config.c());
    }
  }

  private static long maxExpiry() {
    return s.a().e() ? TEST_MAX_EXPIRY : MAX_EXPIRY;
  }

  /**
   * Each entry is stored as "<expiry ms>_<Base64 config>". A non-string value, a missing "_", a
   * bad number or an unparsable payload throws, and that entry is skipped. Expired entries are
   * skipped too.
   */
  private Map<String, CachedConfig> restore() {
    Map<String, CachedConfig> configs = new HashMap<>();
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      try {
        String value = (String) entry.getValue();
        String[] pieces = value.split("_", 2);
        long expiry = Long.parseLong(pieces[0]);
        if (isValid(expiry)) {
          byte[] data = Base64.decode(pieces[1], Base64.DEFAULT);
          com.appbrain.d.a.k mediationConfig =
              com.appbrain.d.a.k.a(data);
          configs.put(entry.getKey(), new CachedConfig(mediationConfig, expiry));
        }
      } catch (Exception ex) {
        new StringBuilder("Couldn't restore MediationConfig: ").append(entry.getKey());
      }
    }
    return configs;
  }

  /**
   * The callback always runs exactly once. It gets null when no request can be built for this ad
   * id and type, or when the fetch fails.
   */
  public final void a(final AdId adId,
      final com.appbrain.i.c.a.a_2 type,
      final q callback) {
    final com.appbrain.i.c.a request =
        com.appbrain.b.a.a(adId, type);
    if (request == null) {
      callback.a(null);
      return;
    }

    final String key = type.name() + "/" + adId.getIndex();
    final CachedConfig cached = configs.get(key);
    // A cached config is reused only while its expiry is still in the valid window.
    if (cached != null && isValid(cached.expiry)) {
      log("Returning existing mediation config", cached.config);
      callback.a(cached.config);
      return;
    }

    // Async initiate a new request.
    new ae() {
      private com.appbrain.d.a.k fetch() {
        try {
          com.appbrain.d.a.i.a_2 reqBuilder =
              com.appbrain.d.a.i.a().a(request);
          // Even an expired cached config passes its c() value into the new request.
          if (cached != null) {
            reqBuilder.a(cached.config.c());
          }
          return g.this.server.a(reqBuilder.g());
        } catch (IOException | com.appbrain.f.a e) {
          // A failed fetch is reported as a null config.
        }
        return null;
      }

      @Override
      protected final Object a() {
        return fetch();
      }

      @Override
      protected final void a(Object o) {
        com.appbrain.d.a.k newConfig = (com.appbrain.d.a.k) o;
        g.log("Fetched new mediation config from server", newConfig);
        if (newConfig != null) {
          // The config can not exceed the max expiry.
          long expiry = Math.min(g.maxExpiry(), newConfig.b() * 1000L);
          g.this.configs.put(key,
              new CachedConfig(newConfig, System.currentTimeMillis() + expiry));
          // Store a snapshot using SharedPreferences.
          SharedPreferences.Editor editor = g.this.prefs.edit();
          // Preferences are rewritten from scratch, so expired entries drop out of storage, though
          // they stay in configs.
          editor.clear();
          for (Map.Entry<String, CachedConfig> entry : g.this.configs.entrySet()) {
            CachedConfig stored = entry.getValue();
            if (g.isValid(stored.expiry)) {
              byte[] bytes = stored.config.k();
              editor.putString(entry.getKey(),
                  stored.expiry + "_" + Base64.encodeToString(bytes, Base64.DEFAULT));
            }
          }
          editor.apply();
        }
        callback.a(newConfig);
      }
    }.a(new Void[0]);
  }

  private static final class CachedConfig {
    private final com.appbrain.d.a.k config;
    private final long expiry;

    private CachedConfig(com.appbrain.d.a.k config, long expiry) {
      this.config = config;
      this.expiry = expiry;
    }
  }
}
