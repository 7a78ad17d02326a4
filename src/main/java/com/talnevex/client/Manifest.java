/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.talnevex.client;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talnevex.client.permission.C2D_MESSAGE";
    }
}
