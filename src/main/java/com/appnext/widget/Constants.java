/*
 * Holds string keys for saved preferences, intent extras and the config work tag, plus a builder
 * of display titles for action codes. getActionsTitle returns a new map on every call, so a caller
 * can change its map without affecting others.
 */
package com.appnext.widget;

import java.util.HashMap;

public class Constants {

    public static final String CONFIG_TAG = "com.weather.widget.config.tag";
    public static final String GLOBAL_IMAGE_PATH = "/data/global_img/";
    public static final String APP_VER_UPDATE = "app_ver_update";
    public static final String IS_START_FIVE_SUGGESTED_APP = "isFiveSuggestedApps";
    public static final String START_FIVE_SUGGESTED_APP_DATE = "startFiveSuggestedApps";
    public static final String ADS_STATE = "adsState";
    public static final String AD_DATA = "adData";
    public static final String AD_ICON_URL = "ad_icon";
    public static final String CTA_USER_CHOICE = "ctaUserChoice";
    public static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
    /**
     * updateWeather shows the stored temperature unchanged unless this key holds "f".
     */
    public static final String TEMP_SIGN = "tempSign";
    public static final String ON_ENABLED_DATE = "onEnabledDate";
    /**
     * updateAds reads this as the number of recent-app slots, defaulting to 1.
     */
    public static final String NUM_OF_RECENT = "num_of_recent";

    /**
     * Maps short action parameter codes to readable titles; updateActions looks a title up by
     * ActionData.getActionParam().
     */
    public static HashMap<String, String> getActionsTitle() {
        HashMap<String, String> titles = new HashMap<>();
        titles.put("salmu","Music");
        titles.put("sawmo","Movies");
        titles.put("sastr","Exercise");
        titles.put("sand","Navigate");
        titles.put("saof","Food");
        titles.put("safpe","Restaurants");
        titles.put("saot","Taxi");
        titles.put("sapt","Transportation");
        titles.put("spag","Games");
        titles.put("saso","Shopping");
        titles.put("sabv","Flights");
        titles.put("sabh","Hotels");
        titles.put("saei","Edit Image");
        titles.put("saop","Optimize");
        titles.put("samnp","Social");
        titles.put("sapop","Popular");




        return titles;
    }

}
