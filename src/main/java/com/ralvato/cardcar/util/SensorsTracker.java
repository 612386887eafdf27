/*
 * Sends custom analytics events through the Sensors Data SDK's shared instance. Each method builds
 * a JSONObject of properties, adds user fields that depend on whether PreferenceUtils holds a
 * non-empty "uid", adds its own event fields and calls track with a fixed event name. A logged-out
 * user is sent as kaka_user_id "-1" with an empty phoneNumber. trackSignUp sends no user fields,
 * and trackProductTab sends isLogin and registSource instead. A JSONException is printed and that
 * event is dropped.
 */
package com.ralvato.cardcar.util;

import android.text.TextUtils;

import com.ralvato.cardcar.app.App;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义埋点
 */
public class SensorsTracker {
    /**
     * 图标点击
     *
     * @param icon 按钮
     */
    public static void trackIconClick(String icon) {
        try {
            JSONObject properties = new JSONObject();
            // getString returns "" for a missing uid, so isEmpty treats never-stored and cleared
            // ids alike as logged out.
            if (TextUtils.isEmpty(PreferenceUtils.getString("uid"))) {
                properties.put("kaka_user_id", "-1");
                properties.put("phoneNumber", "");
            } else {
                properties.put("kaka_user_id", PreferenceUtils.getString("uid"));
                properties.put("phoneNumber", PreferenceUtils.getString("mobileNumber"));

            }
            // On Android, JSONObject.put with a null value removes the key, so a null icon sends
            // the event without icon_name.
            properties.put("icon_name", icon);
            // Sends the event as KakaICON_click.
            SensorsDataAPI.sharedInstance(App.getAppContext()).track("KakaICON_click", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 底部停留时间
     *
     * @param url      页面
     * @param stayTime 停留时间
     */
    public static void trackBottomStayTime(String url, long stayTime) {
        try {
            JSONObject properties = new JSONObject();
            if (TextUtils.isEmpty(PreferenceUtils.getString("uid"))) {
                properties.put("kaka_user_id", "-1");
                properties.put("phoneNumber", "");
            } else {
                properties.put("kaka_user_id", PreferenceUtils.getString("uid"));
                properties.put("phoneNumber", PreferenceUtils.getString("mobileNumber"));

            }
            properties.put("clickPosition", url);
            // stayTime is sent as a number; its unit is whatever the caller measured.
            properties.put("stayTime", stayTime);
            // Sends the event as KakaBottom_staytime, with the page under the clickPosition key.
            SensorsDataAPI.sharedInstance(App.getAppContext()).track("KakaBottom_staytime", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享按钮
     *
     * @param channel   渠道
     * @param position  位置
     */
    public static void trackShareClick(String channel, String position  ) {
        try {
            JSONObject properties = new JSONObject();
            if (TextUtils.isEmpty(PreferenceUtils.getString("uid"))) {
                properties.put("kaka_user_id", "-1");
                properties.put("phoneNumber", "");
            } else {
                properties.put("kaka_user_id", PreferenceUtils.getString("uid"));
                properties.put("phoneNumber", PreferenceUtils.getString("mobileNumber"));
            }
            properties.put("share_channel", channel);
            properties.put("share_position", position);
            // Sends the event as KakaShequ_share_click.
            SensorsDataAPI.sharedInstance(App.getAppContext()).track("KakaShequ_share_click", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * 注册
     *
     * @param isSuccess     是否注册成功
     * @param failureReason 注册失败原因
     */
    public static void trackSignUp(boolean isSuccess, String failureReason  ) {
        try {
            JSONObject properties = new JSONObject();
            // Sent without any user fields, and it does not depend on whether a uid is stored.
            properties.put("is_success", isSuccess);
            // A null failureReason leaves the key out, since put with null removes it.
            properties.put("failure_reason",failureReason  );
            SensorsDataAPI.sharedInstance(App.getAppContext()).track("KakaClick_sign_up", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * H5页停留时间
     *
     * @param url      页面
     * @param stayTime 停留时间
     */
    public static void trackH5StayTime(String url, long stayTime) {
        try {
            JSONObject properties = new JSONObject();
            if (TextUtils.isEmpty(PreferenceUtils.getString("uid"))) {
                properties.put("kaka_user_id", "-1");
                properties.put("phoneNumber", "");
                // This event also carries registSource, read from CACHE_APP_CHANNEL_NAME for
                // logged-in users and empty otherwise.
                properties.put("registSource", "");
            } else {
                properties.put("kaka_user_id", PreferenceUtils.getString("uid"));
                properties.put("phoneNumber", PreferenceUtils.getString("mobileNumber"));
                properties.put("registSource", PreferenceUtils.getString("CACHE_APP_CHANNEL_NAME"));

            }
            // The page address goes under custName rather than a URL-named key.
            properties.put("custName", url);
            properties.put("stayTime", stayTime);
            // Sends the event as KakaCust_h5_time.
            SensorsDataAPI.sharedInstance(App.getAppContext()).track("KakaCust_h5_time", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * 分享按钮
     *
     * @param key       键值
     * @param channel   渠道
     */
    public static void trackProductShare(String key, String channel ) {
        try {
            JSONObject properties = new JSONObject();
            if (TextUtils.isEmpty(PreferenceUtils.getString("uid"))) {
                properties.put("kaka_user_id", "-1");
                properties.put("phoneNumber", "");
            } else {
                properties.put("kaka_user_id", PreferenceUtils.getString("uid"));
                properties.put("phoneNumber", PreferenceUtils.getString("mobileNumber"));
            }
            properties.put("custName", key);
            properties.put("share_channel", channel);
            // Sends the event as KakaProduct_share; the key argument is reported as custName.
            SensorsDataAPI.sharedInstance(App.getAppContext()).track("KakaProduct_share", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 产品切换Tab
     *
     * @param key    键值
     * @param tab    Tab
     */
    public static void trackProductTab(String key, String tab  ) {
        try {
            JSONObject properties = new JSONObject();
            if (TextUtils.isEmpty(PreferenceUtils.getString("uid"))) {
                // This event reports login state as a boolean instead of the user id and phone
                // number that the other events send.
                properties.put("isLogin", false);
                properties.put("registSource", "");
            } else {
                properties.put("isLogin", true);
                properties.put("registSource", PreferenceUtils.getString("CACHE_APP_CHANNEL_NAME"));
            }
            properties.put("custName", key);
            properties.put("tab_name", tab);
            // Sends the event as KakaProduct_tab_click.
            SensorsDataAPI.sharedInstance(App.getAppContext()).track("KakaProduct_tab_click", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 攻略点击
     *
     * @param url      点击位置
     * @param strategyId 攻略ID
     */
    public static void trackStrategyClick(String url, String  strategyId) {
        try {
            JSONObject properties = new JSONObject();
            if (TextUtils.isEmpty(PreferenceUtils.getString("uid"))) {
                properties.put("kaka_user_id", "-1");
                properties.put("phoneNumber", "");
            } else {
                properties.put("kaka_user_id", PreferenceUtils.getString("uid"));
                properties.put("phoneNumber", PreferenceUtils.getString("mobileNumber"));

            }
            // The click position is sent under clickPosition, the same key used by
            // trackBottomStayTime.
            properties.put("clickPosition", url);
            properties.put("strategyId", strategyId);
            // Sends the event as strategy_click, the only event name here without the Kaka prefix.
            SensorsDataAPI.sharedInstance(App.getAppContext()).track("strategy_click", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
