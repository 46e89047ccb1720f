/* Stand-in for AppBrain's mediation config request: it carries the id of the config it replaces (0 for none). */
package com.appbrain.d.a;

public final class i {
    public final long b;

    private i(long previousId) {
        this.b = previousId;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static final class a_2 {
        private long b;

        public a_2 a(com.appbrain.i.c.a request) {
            return this;
        }

        public a_2 a(long previousId) {
            b = previousId;
            return this;
        }

        public i g() {
            return new i(b);
        }
    }
}
