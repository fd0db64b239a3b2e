/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.quavero.chipchip.fbha;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.quavero.chipchip.fbha.permission.C2D_MESSAGE";
    }
}
