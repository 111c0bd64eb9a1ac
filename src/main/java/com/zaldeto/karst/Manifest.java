/*
 * Holds the custom permission name string used for JPush messages.
 */
package com.zaldeto.karst;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.zaldeto.karst.permission.JPUSH_MESSAGE";
    }
}
