// Stand-in for the ads SDK's ad (not rebuilt): the core ad, copied.
package com.appnext.appnextsdk.API;

public class AppnextAd extends com.appnext.core.AppnextAd {

    protected AppnextAd(com.appnext.core.AppnextAd base) {
        super(base);
    }
}
