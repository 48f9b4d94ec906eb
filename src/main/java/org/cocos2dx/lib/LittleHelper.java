/*
 * Bridges the game's native code and the Android activity. A shared LittleHelper is created lazily
 * by getActivityInstance, and the running BaseAppActivity registers itself through
 * setBaseAppActivity. SDK requests such as login, pay, logout, statistics and ads are then
 * forwarded to that activity, while results travel back through the native callback methods
 * declared here. Static helpers answer device and package queries: a device id built with
 * successive fallbacks, the version name and code, and the expansion file path.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.cocos2dx.lua.BaseAppActivity;

public class LittleHelper extends Cocos2dxActivity {
    public LittleHelper() {
    }

    public static Activity mActivityInstance;
    public void setActivityInstance(Activity m) {
        mActivityInstance = m;
    }

    public static Activity mActivity;
    /**
     * Lazily creates one LittleHelper with its plain constructor and returns that same object on
     * later calls, so BaseAppActivity and BaseLaunchActivity both hold it. It is a separate object
     * from the activity that Android starts.
     */
    public static Object getActivityInstance() {
        if (null == mActivity) {
            mActivity = new LittleHelper();
        }
        return mActivity;
    }

    private BaseAppActivity mBaseAppActivity;
    /**
     * Must run before the forwarding methods are used. login, logout, pay, payJson, the statis
     * methods, isRealName and watchRewardedVideoAd call mBaseAppActivity with no null check.
     * getSdkId, copyToClipboard, sendGameStage and the status bar and notch getters fall back to
     * defaults while it is unset.
     */
    public void setBaseAppActivity(BaseAppActivity m) {
        Log.d("zwjzwj", "setBaseAppActivity");
        mBaseAppActivity = m;
    }

    public boolean login() {
        return mBaseAppActivity.login();
    }

    public void logout() {
        mBaseAppActivity.logout();
    }

    public void pay(String orderId, String productId, String productName, String price, String currency, String roleId, String roleName, String serverId, String serverName, String extra) {
        mBaseAppActivity.pay(orderId, productId, productName, price, currency, roleId, roleName, serverId, serverName, extra);
    }

    /**
     * Passes the whole payment description as one JSON string to the single-argument pay overload,
     * which, like the other overload, does nothing until the login state says logged in.
     */
    public void payJson(String json) {
        Log.i("payJson", "payJson");
        mBaseAppActivity.pay(json);
    }

    public void statisCreateRole(String roleId, String roleName, String level, String serverId, String serverName, String userId, String vip, String createTime) {
        mBaseAppActivity.statisCreateRole(roleId, roleName, level, serverId, serverName, userId, vip, createTime);
    }

    public void statisLogin(String roleId, String roleName, String level, String serverId, String serverName, String userId, String vip, String loginTime) {
        mBaseAppActivity.statisLogin(roleId, roleName, level, serverId, serverName, userId, vip, loginTime);
    }

    public void statisLevelup(String roleId, String roleName, String level, String serverId, String serverName, String userId, String vip, String levelupTime) {
        mBaseAppActivity.statisLevelup(roleId, roleName, level, serverId, serverName, userId, vip, levelupTime);
    }

    public void statisCommon(String eventJson) {
        mBaseAppActivity.statisCommon(eventJson);
    }

    public boolean isRealName() {
        return mBaseAppActivity.isRealName();
    }

    public void watchRewardedVideoAd(String adId, String userId, String extra) {

        mBaseAppActivity.watchRewardedVideoAd(adId, userId, extra);
    }


    /**
     * The bodies live in the loaded native library. BaseAppActivity calls logoutCallback when no
     * SDK session exists, and statusBarOrientationChanged on the GL thread when the landscape side
     * flips.
     */
    public native void loginCallback(String openId, String token, String extra, String sign);
    public native void loginCallbackJson(String extra_info, String out_msg, String ext, String sign);
    public native void setAutoLogin(String sign, String user_id, String session_id, String server_url);
    public native void payCallback(int ret, String orderId, String msg);
    public native void logoutCallback();
    public native void logoutInvokeBySDK();
    public native void setCpServerId(String serverId);
    public native void statusBarOrientationChanged();

    public native void onCustomInfo(String info);

    public native void watchRewardedVideoAdCallback(int ret, String msg);

    public static String getDeviceId_2() {
        return getUniqueID(getContext());
    }

    private static String getUUID() {

        // Builds a 15-character string: "35" followed by 13 digits, each the length of one Build
        // field modulo 10. For example, a BRAND of "google" contributes 6 and a 12-character MODEL
        // contributes 2, so identical builds give identical strings.
        String s_id = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10;

        String uuid;
        try {
            String serial = Build.SERIAL;
            // The hash of that string becomes the most significant 64 bits and the hash of the
            // serial the least significant. A null serial throws NullPointerException on hashCode,
            // and the catch then uses a fixed low half instead.
            UUID deviceUuid = new UUID(s_id.hashCode(), serial.hashCode());
            uuid = deviceUuid.toString();
        } catch (Exception e) {
            UUID deviceUuid = new UUID(s_id.hashCode(), -905839116);
            uuid = deviceUuid.toString();
        }
        return uuid;
    }

    public static String getUniqueID(Context context) {
        String id = null;
        // Reads the per-device ANDROID_ID. An empty value, or one equal to the hardcoded constant,
        // is skipped so that the next fallback is used.
        String androidID = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (!TextUtils.isEmpty(androidID)
                && !"9774d56d682e549c".equals(androidID)) {
            try {
                byte[] bytes = androidID.getBytes("utf8");
                // nameUUIDFromBytes gives a version 3 (MD5-based) UUID, so the same ANDROID_ID
                // always maps to the same id string.
                UUID u = UUID.nameUUIDFromBytes(bytes);
                id = u.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // use uuid method
        if (TextUtils.isEmpty(id)) {
            // Taken when ANDROID_ID is missing, rejected or could not be encoded. getUUID derives
            // the id from build properties, so it stays the same across calls.
            id = getUUID();
        }
        // use random method
        if (TextUtils.isEmpty(id)) {
            UUID uuid = UUID.randomUUID();
            id = uuid.toString();
        }
        return id;
    }

    /**
     * Returns 0 before an activity is registered. Otherwise it returns whatever
     * BaseAppActivity.getSdkId reports, which in that class is BuildConfig.SDK_ID.
     */
    public int getSdkId() {
        if (null == mBaseAppActivity) {
            return 0;
        }
        return mBaseAppActivity.getSdkId();
    }

    /**
     * Returns the package name, not the user-visible label.
     */
    public static String getAppName() {
        return Cocos2dxActivity.getContext().getPackageName();
    }

    /**
     * Reads versionName of the installed package and returns "" if the package lookup fails.
     */
    public static String getAppVersion() {
        String appVersion = "";
        Context context = Cocos2dxActivity.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersion = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return appVersion;
    }

    /**
     * Uses the same lookup as getAppVersion but returns versionCode as decimal text, e.g. 31 gives
     * "31". A failed lookup returns "" rather than "-1".
     */
    public static String getAppBuild() {
        int appBuild = -1;
        Context context = Cocos2dxActivity.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appBuild = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return String.valueOf(appBuild);
    }

    /**
     * Called by BaseAppActivity's battery receiver with level divided by scale, so the stored
     * value is a fraction from 0 to 1 rather than a percentage.
     */
    public void setBattleryPower(float power) {
        mBatteryPower = power;
    }

    public float getBatteryPower() {
        return mBatteryPower;
    }

    public void copyToClipboard(String text) {
        if (null != mBaseAppActivity) {
            mBaseAppActivity.copyToClipboard(text);
        }
    }

    public void sendGameStage(int stage) {
        if (null != mBaseAppActivity) {
            mBaseAppActivity.sendGameStage(stage);
        }
    }

    public int getStatusBarOrientation() {
        if (null == mBaseAppActivity) {
            return 0;
        }
        return mBaseAppActivity.getStatusBarOrientation();
    }

    public boolean hasNotch() {
        if (null == mBaseAppActivity) {
            return false;
        }
        return mBaseAppActivity.hasNotch();
    }

    public int getNotchPadding() {
        if (null == mBaseAppActivity) {
            return 0;
        }
        return mBaseAppActivity.getNotchPadding();
    };

    /**
     * Stays 0.0 until the first battery broadcast reaches setBattleryPower.
     */
    float mBatteryPower = 0.0f;
    /**
     * Builds <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb; e.g.
     * package p with versionCode 31 gives .../Android/obb/p/main.31.p.obb. If the package lookup
     * fails, only the directory with its trailing slash is returned.
     */
    public static String getPath() {
        String path = "";
        String basePath = "/Android/obb/";

        //获取主存储卡目录
        String strPath = Environment.getExternalStorageDirectory().getPath();
        strPath = strPath + basePath;
        strPath += getContext().getPackageName();

        path = strPath + "/";
        String fileName = "";

        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            fileName += "main." + packageInfo.versionCode;

            fileName += "." + getContext().getPackageName();

            fileName += ".obb";
            path += fileName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
