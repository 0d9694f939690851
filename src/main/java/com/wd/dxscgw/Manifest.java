/*
 * Groups two permission name strings as constants; each starts with a dot, so only a suffix is
 * given.
 */
package com.wd.dxscgw;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = ".permission.MIPUSH_RECEIVE";
    }
}
