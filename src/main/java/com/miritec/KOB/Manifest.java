package com.miritec.KOB;

/**
 * Holds the C2D_MESSAGE permission name, scoped to the com.miritec.KOB package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.miritec.KOB.permission.C2D_MESSAGE";
    }
}
