/*
 * Holds one install-referrer reading: the service response code, the referrer text, and the click
 * and install times. The readers in this program fill the times in milliseconds, after scaling the
 * seconds that the referrer APIs report.
 */
package com.galrifen.ch.entity;

public class GpReferrerEntity {
    private long clickTime;
    /**
     * The -1 initializer is always replaced, because the only constructor assigns code from its
     * argument.
     */
    private int code = -1;
    private long installTime;
    private String referrer;

    public GpReferrerEntity(int code, String referrer, long clickTime, long installTime) {
        this.code = code;
        this.referrer = referrer;
        this.clickTime = clickTime;
        this.installTime = installTime;
    }

    public long getClickTime() {
        return this.clickTime;
    }

    public int getCode() {
        return this.code;
    }

    public long getInstallTime() {
        return this.installTime;
    }

    public String getReferrer() {
        return this.referrer;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
