/*
 * Holds only a package name that can be set but not read from outside.
 */
package com.calbevik.common.ro;

public class VipRo {
    private String packageName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
