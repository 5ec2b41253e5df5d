/*
 * Holds one permission name string as a constant.
 */
package com.jaltetor.iqss;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ng.com.schoolangel.childvilleschool.permission.C2D_MESSAGE";
    }

}
