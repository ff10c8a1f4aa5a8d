// Stand-in for the maker's ad model (not rebuilt): the fields the app reads, filled by Gson from
// the stub data's ads.json.
package com.appnext.core;

import java.io.Serializable;

public class AppnextAd implements Serializable {

    private String bannerID;
    private String title;
    private String adPackage;
    private String imageURL;
    private String revenueType;

    protected AppnextAd(AppnextAd base) {
        bannerID = base.bannerID;
        title = base.title;
        adPackage = base.adPackage;
        imageURL = base.imageURL;
        revenueType = base.revenueType;
    }

    protected String getRevenueType() {
        return revenueType;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getBannerID() {
        return bannerID;
    }

    public String getAdPackage() {
        return adPackage;
    }

    public String getAdTitle() {
        return title;
    }
}
