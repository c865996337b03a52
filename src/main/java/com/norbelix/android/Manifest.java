package com.norbelix.android;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission for c2dm messages
         */
        public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
    }
}
