/*
 * Holds the package's custom permission name as a constant for code that references it.
 */
package com.solmefen.sneakers.shoes.styles;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solmefen.sneakers.shoes.styles.permission.C2D_MESSAGE";
    }
}
