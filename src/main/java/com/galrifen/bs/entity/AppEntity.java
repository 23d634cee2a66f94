/*
 * Mutable holder for an app's package, name, version string, integer version code and icon
 * drawable. The four-argument constructor fills every field except the icon. Only setAppIcon sets
 * the icon, so getAppIcon returns null until that is called.
 */
package com.galrifen.bs.entity;

import android.graphics.drawable.Drawable;

public class AppEntity {
    private String appPkg;
    private String appName;
    private String appVer;
    private int appCode;
    private Drawable appIcon;

    /**
     * Leaves all strings and the icon null and the code at 0, so the object is filled field by
     * field through the setters.
     */
    public AppEntity() {
    }

    public AppEntity(String appPkg, String appName, String appVer, int appCode) {
        this.appPkg = appPkg;
        this.appName = appName;
        this.appVer = appVer;
        this.appCode = appCode;
    }

    public int getAppCode() {
        return appCode;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }


    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }
}
