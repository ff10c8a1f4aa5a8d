/*
 * Extends the API ad class with a Base64 icon string and an impression flag, both plain fields, so
 * they go into the JSON that AdsProvider stores and come back when it is read.
 */
package com.appnext.widget.ads;

import com.appnext.appnextsdk.API.AppnextAd;

public class Ad extends AppnextAd {

    private String icon_base64;
    private boolean reportedImpression = false;

    protected Ad(com.appnext.core.AppnextAd base) {
        super(base);
    }

    @Override
    protected String getRevenueType() {
        return super.getRevenueType();
    }

    /**
     * Returns Base64 PNG text, not a decoded bitmap.
     */
    public String getBitmap() {
        return icon_base64;
    }

    public void setBitmap(String bitmap) {
        this.icon_base64 = bitmap;
    }

    public boolean isReportedImpression() {
        return reportedImpression;
    }

    public void setReportedImpression(boolean reportedImpression) {
        this.reportedImpression = reportedImpression;
    }
}
