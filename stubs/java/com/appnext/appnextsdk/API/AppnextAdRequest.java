// Stand-in for the ads SDK's request (not rebuilt): how many ads to load.
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {

    int count = Integer.MAX_VALUE;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }
}
