/*
 * Stand-in for AppBrain's mediation config: ad networks (a_2) with their weights, the seconds it is
 * valid and its id, with the byte form that k() writes and a(byte[]) reads back.
 */
package com.appbrain.d.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class k {
    public enum a_2 {
        APPBRAIN;

        public String b() {
            return name();
        }
    }

    private final long id;
    private final int seconds;
    private final a_2[] networks;
    private final int[] weights;

    public k(long id, int seconds, a_2[] networks, int[] weights) {
        this.id = id;
        this.seconds = seconds;
        this.networks = networks;
        this.weights = weights;
    }

    public static k a(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        long id = in.readLong();
        int seconds = in.readInt();
        a_2[] networks = new a_2[in.readInt()];
        int[] weights = new int[networks.length];
        for (int i = 0; i < networks.length; i++) {
            networks[i] = a_2.valueOf(in.readUTF());
            weights[i] = in.readInt();
        }
        return new k(id, seconds, networks, weights);
    }

    public byte[] k() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeLong(id);
            out.writeInt(seconds);
            out.writeInt(networks.length);
            for (int i = 0; i < networks.length; i++) {
                out.writeUTF(networks[i].name());
                out.writeInt(weights[i]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public int a() {
        return networks.length;
    }

    public a_2 a(int i) {
        return networks[i];
    }

    public int b(int i) {
        return weights[i];
    }

    public int b() {
        return seconds;
    }

    public long c() {
        return id;
    }
}
