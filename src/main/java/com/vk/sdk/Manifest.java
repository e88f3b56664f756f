package com.vk.sdk;

/**
 * Holds the same permission string as com.miritec.KOB.Manifest despite its package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.miritec.KOB.permission.C2D_MESSAGE";
    }
}
