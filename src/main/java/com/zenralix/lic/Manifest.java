/*
 * Declares one custom permission name as a string constant.
 */
package com.zenralix.lic;

public final class Manifest {

    public static final class permission {
        public static final String lic="getui.permission.GetuiService.com.zenralix.lic";
    }
}
