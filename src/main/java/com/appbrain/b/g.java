package com.appbrain.b;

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
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Caches one mediation config per ad type and index, in memory and in the "ab_mediation_cfg"
 * preferences, so a config survives restarts until it expires.
 */
@UiThread
public class g {
  private static final String a_4 = g.class.getSimpleName();
  private static final long b = TimeUnit.DAYS.toMillis(1);
  private static final long c = TimeUnit.SECONDS.toMillis(30);

  private static g d;

  private final bc e = bc.a();

  // Shared prefs for storing a snapshot to persist between restarts.
  private final SharedPreferences f =
      k.a().getSharedPreferences("ab_mediation_cfg", 0);

  /**
   * Field initializers run in textual order, so f must be declared above this line: e() reads f
   * while g_3 is being built.
   */
  private final Map g_3 = e();

  private g() { }

  /**
   * Lazy singleton with no lock; callers are expected on the UI thread.
   */
  public static g a() {
    if (d == null) {
      d = new g();
    }
    return d;
  }

  private static boolean a(long expiry) {
    // Throw out any too old or in the future.
    long timeLeft = expiry - System.currentTimeMillis();
    // An expiry is accepted only after now and no later than now + d(), so a config capped at d()
    // is kept. For example, with d() at one day, an entry expiring in 25 hours is rejected.
    return timeLeft > 0 && timeLeft <= d();
  }

  private static void b(String prefix,
      final com.appbrain.d.a.k config) {
    StringBuilder b = new StringBuilder(prefix);
    b.append(":");
    if (config == null) {
      b.append(" null");
    } else {
      b.append("\n");
      for (int i = 0; i < config.a(); ++i) {
        b.append(config.a(i).b());
        b.append(" -> ");
        b.append(config.b(i));
        b.append("\n");
      }
      b.append("Valid : ").append(config.b()).append(" secs\n");
      b.append("ID : ").append(config.c());
    }
  }

  private static long d() {
    return s.a().e() ? c : b;
  }

  /**
   * Each entry is stored as "<expiry ms>_<Base64 config>". A non-string value, a missing "_", a
   * bad number or an unparsable payload throws, and that entry is skipped. Expired entries are
   * skipped too.
   */
  private Map e() {
    Map configs = new HashMap();
    for (Map.Entry e : f.getAll().entrySet()) {
      try {
        String s = (String) e.getValue();
        String[] pieces = s.split("_", 2);
        long expiry = Long.parseLong(pieces[0]);
        if (a(expiry)) {
          byte[] data = Base64.decode(pieces[1], 0);
          com.appbrain.d.a.k mediationConfig =
              com.appbrain.d.a.k.a(data);
          configs.put(e.getKey(), new a(mediationConfig, expiry));
        }
      } catch (Exception ex) {
        new StringBuilder("Couldn't restore MediationConfig: ").append((String) e.getKey());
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
    final a cached = (a) g_3.get(key);
    // A cached config is reused only while its expiry is still in the valid window.
    if (cached != null && a(cached.b)) {
      b("Returning existing mediation config", cached.a);
      callback.a(cached.a);
      return;
    }

    // Async initiate a new request.
    new ae() {
      private com.appbrain.d.a.k d() {
        try {
          com.appbrain.d.a.i.a_2 reqBuilder =
              com.appbrain.d.a.i.a().a(request);
          // Even an expired cached config passes its c() value into the new request.
          if (cached != null) {
            reqBuilder.a(cached.a.c());
          }
          return g.this.e.a((com.appbrain.d.a.i) reqBuilder.g());
        } catch (IOException | com.appbrain.f.a e) {
          // A failed fetch is reported as a null config.
        }
        return null;
      }

      @Override
      protected final Object a() {
        return d();
      }

      @Override
      protected final void a(Object o) {
        com.appbrain.d.a.k newConfig = (com.appbrain.d.a.k) o;
        g.b("Fetched new mediation config from server", newConfig);
        if (newConfig != null) {
          // The config can not exceed the max expiry.
          long expiry = Math.min(g.d(), newConfig.b() * 1000L);
          g.this.g_3.put(key,
              new g.a(newConfig, System.currentTimeMillis() + expiry));
          // Store a snapshot using SharedPreferences.
          SharedPreferences.Editor editor = g.this.f.edit();
          // Preferences are rewritten from scratch, so expired entries drop out of storage, though
          // they stay in g_3.
          editor.clear();
          for (Map.Entry e : (Set<Map.Entry>) g.this.g_3.entrySet()) {
            g.a config = (g.a) e.getValue();
            if (g.a(config.b)) {
              byte[] b = config.a.k();
              editor.putString((String) e.getKey(),
                  config.b + "_" + Base64.encodeToString(b, 0));
            }
          }
          editor.apply();
        }
        callback.a(newConfig);
      }
    }.a(new Void[0]);
  }

  private static final class a {
    private final com.appbrain.d.a.k a;
    private final long b;

    private a(com.appbrain.d.a.k config, long expiry) {
      this.a = config;
      this.b = expiry;
    }
  }
}
