// Stand-in for com.tbruyelle.rxpermissions2.Permission (RxPermissions): the result for one or several permissions.
package com.tbruyelle.rxpermissions2;

import java.util.List;

public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    /** Combined: granted when all are, rationale when any asks for one; the names joined with ", ". */
    Permission(List<Permission> all) {
        StringBuilder names = new StringBuilder();
        boolean g = true, r = false;
        for (Permission p : all) {
            names.append(names.length() == 0 ? "" : ", ").append(p.name);
            g &= p.granted;
            r |= p.shouldShowRequestPermissionRationale;
        }
        name = names.toString();
        granted = g;
        shouldShowRequestPermissionRationale = r;
    }
}
