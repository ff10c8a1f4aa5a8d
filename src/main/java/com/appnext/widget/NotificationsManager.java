/*
 * Process-wide singleton around the system NotificationManager that cancels notifications by a
 * string whose hashCode is the notification id. Shared preferences keep a JSON object under
 * NotificationSet whose values are millisecond times, and removeOldNotifications prunes the
 * entries whose time has passed.
 */
package com.appnext.widget;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.appnext.widget.core.SharedPref;

import java.util.Iterator;

import org.json.JSONObject;

public class NotificationsManager {

    public static final String NOTIF_UID = "notifUID";
    public static final String NOTIFICATIONS_LIST = "NotificationSet";
    /**
     * Volatile, so the double-checked creation is seen fully constructed by other threads.
     */
    private static volatile NotificationsManager mInstance;
    private NotificationManager mNotifyMgr;

    /**
     * Keeps only the notification service, not the context passed in.
     */
    private NotificationsManager(Context context){

        mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The first caller's context creates the instance; contexts passed later are ignored.
     */
    public static NotificationsManager getInstance(Context context){
        if (mInstance == null){
            synchronized (NotificationsManager.class){
                if (mInstance == null){
                    mInstance = new NotificationsManager(context);
                }
            }
        }
        return mInstance;
    }

    public void cancelNotification(String uid){
        if (!TextUtils.isEmpty(uid)){
            // The id is uid.hashCode(), so a notification must have been posted with that same
            // hash to be cancelled; null or empty uids are ignored.
            mNotifyMgr.cancel(uid.hashCode());
        }
    }

    /**
     * Drops entries whose time is at or before now, writes the pruned object back and returns it.
     * Missing or empty data, or any parse error, returns null without writing.
     */
    private JSONObject removeOldNotifications(Context context){
        try {

            String notifications = SharedPref.getInstance(context).getString(NOTIFICATIONS_LIST, null);
            if (TextUtils.isEmpty(notifications)){
                return null;
            }
            JSONObject list = new JSONObject(notifications);
            Iterator<String> keys = list.keys();
            while (keys.hasNext()){
                String key = keys.next();
                long time = list.getLong(key);
                if (time <= System.currentTimeMillis()){
                    keys.remove();
                }
            }
            SharedPref.getInstance(context).putString(NOTIFICATIONS_LIST, list.toString());
            return list;
        } catch (Throwable ex){
            return null;
        }
    }


}
