// Stand-in for the maker's ads SDK (not rebuilt): loadAds answers the ads of the stub data's
// ads.json, or an error when there are none; impressions are kept; a click opens the ad's store
// page.
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StubData;

public class AppnextAPI {

    /** The banner ids of the ads whose impression was reported, in order. */
    public static final List<String> impressions = Collections.synchronizedList(new ArrayList<String>());

    private final Context context;
    private AppnextAdListener adListener;
    private OnAdOpened onAdOpened;

    public AppnextAPI(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(AppnextAdListener listener) {
        adListener = listener;
    }

    public void setOnAdOpenedListener(OnAdOpened listener) {
        onAdOpened = listener;
    }

    public void loadAds(AppnextAdRequest request) {
        String json = StubData.read("ads.json");
        ArrayList<AppnextAd> ads = new ArrayList<>();
        if (json != null) {
            for (com.appnext.core.AppnextAd ad : new Gson().fromJson(json, com.appnext.core.AppnextAd[].class)) {
                if (ads.size() < request.count) {
                    ads.add(new AppnextAd(ad));
                }
            }
        }
        if (adListener == null) {
            return;
        }
        if (ads.isEmpty()) {
            adListener.onError("No Ads");
        } else {
            adListener.onAdsLoaded(ads);
        }
    }

    public void adImpression(AppnextAd ad) {
        impressions.add(ad.getBannerID());
    }

    public void adClicked(AppnextAd ad) {
        try {
            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.getAdPackage()));
            store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(store);
            if (onAdOpened != null) {
                onAdOpened.storeOpened();
            }
        } catch (RuntimeException e) {
            if (onAdOpened != null) {
                onAdOpened.onError(String.valueOf(e));
            }
        }
    }

    public void destroy() {
        adListener = null;
        onAdOpened = null;
    }

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);

        void onError(String error);
    }

    public interface OnAdOpened {
        void storeOpened();

        void onError(String error);
    }
}
