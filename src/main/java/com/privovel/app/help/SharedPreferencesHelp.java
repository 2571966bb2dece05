/*
 * Persists app settings in several named SharedPreferences files through one lazily created shared
 * instance that holds the application context. Each getter and setter pair opens its file by name
 * on every call and reads with a fixed default when the key is absent. Writes use commit(), so a
 * setter's value is on disk when it returns. Many notification and printing keys are prefixed with
 * the number of the user that AccountUtil.getUser() returns at call time, so those values are kept
 * per account. Device-wide keys such as the Android ID, the tab cache and the order list style are
 * shared by all accounts. The current user name is stored encrypted, and clearDebugSetting wipes
 * the whole debugSetting file at once.
 */
package com.privovel.app.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.Utils;

/**
 * getSharedPreferences returns the same cached object for a given file name within a process, so
 * reopening a file on every call reads the shared in-memory copy and does not reparse it each
 * time.
 */
public class SharedPreferencesHelp {
    /**
     * Set once in getInstance. Every method reads preferences through it, so it must be non-null
     * before any other call.
     */
    Context applicationContext;
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static SharedPreferencesHelp sharedPreferencesHelp;

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     * The context comes from PrivovelApp at creation, so the application object must exist before
     * the first call.
     */
    public static synchronized SharedPreferencesHelp getInstance() {
        if (sharedPreferencesHelp == null) {
            sharedPreferencesHelp = new SharedPreferencesHelp();
            sharedPreferencesHelp.applicationContext = PrivovelApp.getInstance()
                    .getApplicationContext();
        }
        return sharedPreferencesHelp;
    }

    /**
     * 清除调试信息
     */
    public void clearDebugSetting() {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // Removes every key in debugSetting: the cached Android ID, app info, the new-install
        // flag, TabCacheID, WIndex, the dynamic-template flag, the location check time and every
        // red-dot key. Afterwards each getter returns its default, and getAndroidID rebuilds and
        // re-saves its value.
        debugSetting.edit().clear().commit();
    }

    public String getAndroidID() {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // "EMPTY" marks an absent value. The check ignores case, so a stored "empty" also triggers
        // regeneration.
        String android_id = debugSetting.getString("AndroidID", "EMPTY");
        if (android_id.equalsIgnoreCase("EMPTY")) {
            // The first call derives the id from Utils.getAndroid_id and appends "-android", so
            // "abc" becomes "abc-android". It is then cached, so later calls return the same
            // string without calling Utils again.
            android_id = Utils.getAndroid_id(applicationContext) + "-android";
            debugSetting.edit().putString("AndroidID", android_id).commit();
        }
        return android_id;
    }

    /**
     * 获取程序信息
     */
    public String getAppInfo() {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // Returns the raw text, which is the text of an empty JSON object when nothing has been
        // saved.
        String result = debugSetting.getString("appinfo", "{}");
        return result;
    }

    /**
     * 保存程序信息
     */
    public void setAppInfo(String appinfo) {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // Stored exactly as given, with no check that it is JSON.
        debugSetting.edit().putString("appinfo", appinfo).commit();
    }

    /**
     * 获取是否在执行后台任务
     */
    public boolean getBackgroup() {
        SharedPreferences noticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        // The key has no user-number prefix, so this flag is shared by all accounts even though it
        // sits in the same NoticeSetting file as the per-user notice keys. It defaults to true
        // until first set.
        boolean isBackground = noticeSetting.getBoolean("isBackground", true);
        return isBackground;
    }

    /**
     * 设置是否在执行后台任务
     */
    public void setBackgroup(boolean isBackground) {
        SharedPreferences noticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        noticeSetting.edit().putBoolean("isBackground", isBackground).commit();
    }

    /**
     * 获取是否开启自动打印
     */
    public boolean getBlueAutoPrint() {
        SharedPreferences BlueAutoPrintSetting = applicationContext
                .getSharedPreferences("BlueAutoPrintSetting",
                        Context.MODE_APPEND);
        // The key is the current user's number plus a suffix, so number "1001" gives
        // "1001BlueAutoPrint" and each account keeps its own auto-print choice. It defaults to
        // true.
        String key = AccountUtil.getUser().getNumber() + "BlueAutoPrint";
        boolean b = BlueAutoPrintSetting.getBoolean(key, true);
        return b;
    }

    /**
     * 设置是否开启自动打印
     */
    public void setBlueAutoPrint(boolean s) {
        SharedPreferences BlueAutoPrintSetting = applicationContext
                .getSharedPreferences("BlueAutoPrintSetting",
                        Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "BlueAutoPrint";
        // The key is rebuilt from the user number on each call, so a value saved while one user is
        // current is not seen after another user becomes current.
        BlueAutoPrintSetting.edit().putBoolean(key, s).commit();
    }

    /**
     * 获取客服通知开关全局变量
     */
    public boolean getClientService() {
        SharedPreferences clientService = applicationContext
                .getSharedPreferences("NewNotice", Context.MODE_APPEND);
        // This shares the NewNotice file with the new-friend flag. The suffix keeps the two keys
        // apart and the user-number prefix keeps accounts apart. It defaults to false.
        String key = AccountUtil.getUser().getNumber() + "clientService";
        boolean b = clientService.getBoolean(key, false);
        return b;
    }

    /**
     * 设置客服通知开关全局变量
     */
    public void setClientService(boolean s) {
        SharedPreferences clientService = applicationContext
                .getSharedPreferences("NewNotice", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "clientService";
        clientService.edit().putBoolean(key, s).commit();
    }

    /**
     * 获取是否打开定制引导页
     */
    public boolean getClientServiceCustomGuidePage() {
        SharedPreferences clientServiceCustomGuidePageSetting = applicationContext
                .getSharedPreferences("ClientServiceCustomGuidePageSetting",
                        Context.MODE_APPEND);

        // There is no user prefix, so this is one value for the whole device, defaulting to false.
        String key = "ClientServiceCustomGuidePage";
        boolean b = clientServiceCustomGuidePageSetting.getBoolean(key, false);
        return b;
    }

    /**
     * 设置是否打开定制引导页
     */
    public void setClientServiceCustomGuidePage(boolean s) {
        SharedPreferences clientServiceCustomGuidePageSetting = applicationContext
                .getSharedPreferences("ClientServiceCustomGuidePageSetting",
                        Context.MODE_APPEND);
        clientServiceCustomGuidePageSetting.edit()
                .putBoolean("ClientServiceCustomGuidePage", s).commit();
    }

    /**
     * 获取当前登录的用户名
     */
    public String getCurrentUser() {
        SharedPreferences privateSetting = this.applicationContext
                .getSharedPreferences("privateSetting", Context.MODE_PRIVATE);
        // "guest" is the default when no user has been saved, and it is returned as plain text.
        // Any other stored value is treated as ciphertext and decrypted with the app's
        // userEncrypt.
        String userID = privateSetting.getString("currentuser", "guest");
        if (!userID.equals("guest")) {
            // A value written directly rather than through setCurrentUser would still be passed to
            // decryptString as if it were encrypted.
            userID = PrivovelApp.getInstance().userEncrypt.decryptString(userID);
        }
        return userID;
    }

    /**
     * 设置保存当前登录的用户名
     */
    public void setCurrentUser(String userid) {
        SharedPreferences privateSetting = this.applicationContext
                .getSharedPreferences("privateSetting", Context.MODE_PRIVATE);
        // The name is encrypted before storing, matching the decrypt in getCurrentUser. This file
        // is opened with MODE_PRIVATE, unlike most others here.
        privateSetting.edit()
                .putString("currentuser",
                        PrivovelApp.getInstance().userEncrypt.encryptString(userid))
                .commit();
    }

    public boolean getIsNew() {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // Reads true until setIsNew(false) is stored. clearDebugSetting brings it back to true by
        // removing the key.
        boolean isNew = debugSetting.getBoolean("getIsNew", true);
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // Writes the same "getIsNew" key that getIsNew reads.
        debugSetting.edit().putBoolean("getIsNew", isNew).commit();
    }

    /**
     * 获取最后刷新位置信息时间
     */
    public long getLastCheckLocationPositionTime() {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // Returns 0 when no check time has been recorded.
        long time = debugSetting.getLong("lastCheckLocationPositionTime", 0L);
        return time;
    }

    /**
     * 设置最后刷新位置信息时间
     */
    public void setLastCheckLocationPositionTime(long time) {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // The time is stored as given, with no unit or range check.
        debugSetting.edit().putLong("lastCheckLocationPositionTime", time).commit();
    }

    /**
     * 获取最后设备地址
     */
    public String getLastPrintDeviceAddress() {
        SharedPreferences BlueAutoPrintSetting = applicationContext
                .getSharedPreferences("BlueAutoPrintSetting",
                        Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "BlueAutoPrint_deviceAddress";
        // Returns null when no device has been saved for this user, so callers must handle a
        // missing address.
        String deviceAddress = BlueAutoPrintSetting.getString(key, null);
        return deviceAddress;
    }

    /**
     * 设置最后设备地址
     */
    public void setLastPrintDeviceAddress(String deviceAddress) {
        SharedPreferences BlueAutoPrintSetting = applicationContext
                .getSharedPreferences("BlueAutoPrintSetting",
                        Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "BlueAutoPrint_deviceAddress";
        // Per SharedPreferences.Editor, putString with null removes the key, so the next read
        // returns null again.
        BlueAutoPrintSetting.edit().putString(key, deviceAddress).commit();
    }

    /**
     * 获取新朋友通知全局变量
     */
    public boolean getNewFriendNotice() {
        SharedPreferences NewFriendNotice = applicationContext.getSharedPreferences(
                "NewNotice", Context.MODE_APPEND);
        // This uses the same NewNotice file as clientService and defaults to false.
        String key = AccountUtil.getUser().getNumber() + "NewFriendNotice";
        boolean b = NewFriendNotice.getBoolean(key, false);
        return b;
    }

    /**
     * 设置新朋友通知全局变量
     */
    public void setNewFriendNotice(boolean s) {
        SharedPreferences NewFriendNotice = applicationContext.getSharedPreferences(
                "NewNotice", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NewFriendNotice";
        // The key is per user, with the same prefix rule as the getter.
        NewFriendNotice.edit().putBoolean(key, s).commit();
    }

    /**
     * 获取全天免接扰开关
     */
    public boolean getNoticeAllDay() {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeAllDay";
        // Defaults to true for a user who has never set it.
        boolean b = NoticeSetting.getBoolean(key, true);
        return b;
    }

    /**
     * 设置全天免接扰开关
     */
    public void setNoticeAllDay(boolean on_off) {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeAllDay";
        NoticeSetting.edit().putBoolean(key, on_off).commit();
    }

    /**
     * 获取免扰结束时间
     */
    public String getNoticeEndTime() {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeEndTime";
        // Times are plain strings that are neither parsed nor validated here. The end time
        // defaults to "22:00".
        String end_time = NoticeSetting.getString(key, "22:00");
        return end_time;
    }

    /**
     * 设置免扰结束时间
     */
    public void setNoticeEndTime(String end_time) {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeEndTime";
        // Stored as given, so callers own the time format.
        NoticeSetting.edit().putString(key, end_time).commit();
    }

    /**
     * 获取接收新消息时是否开启震动
     */
    public boolean getNoticeShake() {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeShake";
        // Defaults to true.
        boolean Shake = NoticeSetting.getBoolean(key, true);
        return Shake;
    }

    /**
     * 设置接收新消息时是否开启震动
     */
    public void setNoticeShake(boolean on_off) {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeShake";
        NoticeSetting.edit().putBoolean(key, on_off).commit();
    }

    /**
     * 获取免扰开始时间
     */
    public String getNoticeStartTime() {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeStartTime";
        // The start time defaults to "8:00", paired with the "22:00" default end in
        // getNoticeEndTime.
        String start_time = NoticeSetting.getString(key, "8:00");
        return start_time;
    }

    /**
     * 设置免扰开始时间
     */
    public void setNoticeStartTime(String start_time) {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeStartTime";
        NoticeSetting.edit().putString(key, start_time).commit();
    }

    /**
     * 获取免接扰开关
     */
    public boolean getNoticeSwitch() {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeSwitch";
        // Defaults to true.
        boolean b = NoticeSetting.getBoolean(key, true);
        return b;
    }

    /**
     * 设置免接扰开关
     */
    public void setNoticeSwitch(boolean on_off) {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeSwitch";
        NoticeSetting.edit().putBoolean(key, on_off).commit();
    }

    /**
     * 获取系统通知时间
     */
    public long getNoticeTime() {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("noticeTime", Context.MODE_APPEND);
        // Kept in its own "noticeTime" file rather than NoticeSetting, and not per user. Returns 0
        // when nothing has been saved.
        long noticeTime = NoticeSetting.getLong("noticeTime", 0);
        return noticeTime;
    }

    /**
     * 设置系统通知时间
     */
    public void setNoticeTime(long noticeTime) {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("noticeTime", Context.MODE_APPEND);
        NoticeSetting.edit().putLong("noticeTime", noticeTime).commit();
    }

    /**
     * 获取接收新消息时是否开启响铃
     */
    public boolean getNoticeVoice() {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeVoice";
        boolean Voice = NoticeSetting.getBoolean(key, true);
        return Voice;
    }

    /**
     * 设置接收新消息时是否开启响铃
     */
    public void setNoticeVoice(boolean on_off) {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeVoice";
        NoticeSetting.edit().putBoolean(key, on_off).commit();
    }

    /**
     * 获取接收新消息时的响铃类型
     */
    public int getNoticeVoiceType() {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeVoiceType";
        // The default type is 0. Values are plain ints with no range check here.
        int VoiceType = NoticeSetting.getInt(key, 0);
        return VoiceType;
    }

    /**
     * 设置接收新消息时的响铃类型
     */
    public void setNoticeVoiceType(int on_off) {
        SharedPreferences NoticeSetting = applicationContext
                .getSharedPreferences("NoticeSetting", Context.MODE_APPEND);
        String key = AccountUtil.getUser().getNumber() + "NoticeVoiceType";
        // The parameter named on_off carries the ring type int, not a switch.
        NoticeSetting.edit().putInt(key, on_off).commit();
    }

    /**
     * 获取订单列表样式
     */
    public JSONObject getOrderListStyle() {
        SharedPreferences OrderListSetting = applicationContext
                .getSharedPreferences("OrderListSetting", Context.MODE_APPEND);
        String key = "OrderListStyle";
        // The default is written in fastjson's lenient syntax, with single quotes and unquoted
        // keys, which parseObject accepts. A saved string that is not valid JSON makes parseObject
        // throw here rather than in the setter.
        String result = OrderListSetting.getString(key,
                "{val:'order_list_adp_default',title:'默认样式'}");
        return JSONObject.parseObject(result);
    }

    /**
     * 设置订单列表样式
     */
    public void setOrderListStyle(String jsObj) {
        SharedPreferences OrderListSetting = applicationContext
                .getSharedPreferences("OrderListSetting", Context.MODE_APPEND);
        // Not validated, so a bad string only fails later, in getOrderListStyle.
        OrderListSetting.edit().putString("OrderListStyle", jsObj).commit();
    }

    /**
     * 获取订单列表值
     */
    public String getOrderListVal() {
        SharedPreferences OrderListSetting = applicationContext
                .getSharedPreferences("OrderListSetting", Context.MODE_APPEND);
        String key = "OrderListVal";
        // Returns an empty string when never set.
        String result = OrderListSetting.getString(key, "");
        return result;
    }

    /**
     * 设置订单列表值
     */
    public void setOrderListVal(String s) {
        SharedPreferences OrderListSetting = applicationContext
                .getSharedPreferences("OrderListSetting", Context.MODE_APPEND);
        OrderListSetting.edit().putString("OrderListVal", s).commit();
    }

    public int getSoftInputHeight() {
        SharedPreferences pref = applicationContext.getSharedPreferences(
                "SoftInputHeight", Context.MODE_APPEND);
        // Until a measured height is saved, this falls back to the keyboard_height dimension,
        // which getDimensionPixelSize converts to whole pixels.
        return pref
                .getInt("SoftInputHeight", applicationContext.getResources()
                        .getDimensionPixelSize(R.dimen.keyboard_height));
    }

    public void setSoftInputHeight(int softInputHeight) {
        SharedPreferences pref = applicationContext.getSharedPreferences(
                "SoftInputHeight", Context.MODE_APPEND);
        pref.edit().putInt("SoftInputHeight", softInputHeight).commit();
    }

    /**
     * 获取点击的页面ID
     */
    public int getTabCacheID() {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // Returns -1 when no tab id has been saved.
        int TabCacheID = debugSetting.getInt("TabCacheID", -1);
        return TabCacheID;
    }

    /**
     * 设置点击的页面ID
     */
    public void setTabCacheID(int currentTabId) {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // The id is stored in debugSetting, so clearDebugSetting resets it to -1.
        debugSetting.edit().putInt("TabCacheID", currentTabId).commit();
    }

    public int getWIndex() {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // Defaults to 1.
        int w = debugSetting.getInt("WIndex", 1);
        return w;
    }

    public void setWIndex(int index) {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // Shares debugSetting, so clearing it restores the default of 1.
        debugSetting.edit().putInt("WIndex", index).commit();
    }

    /**
     * 设置调试开关
     */
    public void setIsDebug(boolean isDebug) {
        SharedPreferences privateSetting = this.applicationContext
                .getSharedPreferences("privateSetting", Context.MODE_PRIVATE);
        // Stored as the text "true" or "false", not as a boolean, so this key must be read with
        // getString. getBoolean on it would throw ClassCastException.
        privateSetting.edit().putString("isDebug", isDebug ? "true" : "false").commit();
    }

    /**
     * 获取是否加载动态模板页面
     */
    public boolean getLoadDynamic() {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // Defaults to false. The key "getLoadDynamic" is shared with the setter.
        boolean loadDy = debugSetting.getBoolean("getLoadDynamic", false);
        return loadDy;
    }

    /**
     * 设置是否加载动态模板页面
     */
    public void setLoadDynamic(boolean loadDy) {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        debugSetting.edit().putBoolean("getLoadDynamic", loadDy).commit();
    }

    /**
     * 设置小红点红点
     *
     * @param key       是否显示
     * @param isHistroy 保存所用的键
     */
    public void setShowReadDot(boolean key, String isHistroy) {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);
        // The caller-supplied key lands in debugSetting next to fixed keys such as "AndroidID" and
        // "TabCacheID". Reusing one of those names would overwrite it or make its typed getter
        // throw ClassCastException. clearDebugSetting also removes every dot flag.
        debugSetting.edit().putBoolean(isHistroy, key).commit();

    }

    /**
     * 获取小红点红点
     *
     * @param isHistroy 保存所用的键
     */
    public boolean getShowReadDot(String isHistroy) {
        SharedPreferences debugSetting = applicationContext
                .getSharedPreferences("debugSetting", Context.MODE_APPEND);

        // An unset key reads as false, so this returns false until the dot is set true.
        return debugSetting.getBoolean(isHistroy, false);
    }
}
