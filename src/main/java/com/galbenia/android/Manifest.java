/*
 * Holds the app's custom permission names as string constants inside a nested permission class.
 */
package com.galbenia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galbenia.android.permission.C2D_MESSAGE";
        public static final String UA_DATA = "com.galbenia.android.permission.UA_DATA";
    }
}
