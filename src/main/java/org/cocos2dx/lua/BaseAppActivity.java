/*
 * Serves as the game's main activity and the base for SDK-specific activities. onCreate registers
 * it with the shared LittleHelper, then starts SDK setup, a battery receiver, an orientation
 * listener and notch detection, whose cached results the helper reads through getters. Requests
 * arriving through LittleHelper pass gates on sdk_init and sdk_login before reaching the protected
 * sdk* methods, which are mostly empty in this class, while sdkGameExit shows a confirm dialog.
 * View work is posted to the UI thread through mHandler or runOnUiThread, and native notifications
 * go through runOnGLThread.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;

import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.talneto.sanguo.BuildConfig;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.LittleHelper;

public class BaseAppActivity extends org.cocos2dx.lib.Cocos2dxActivity {
    /**
     * Not assigned when onCreate returns early for an instance that is not the task root.
     */
    public static BaseAppActivity instance;
    /**
     * Created at construction time, which for an activity is the main thread, so runnables posted
     * to it, such as the delayed hideVirtualButton calls, run on the UI thread.
     */
    public Handler mHandler = new Handler();
    LittleHelper mLittleHelper = (LittleHelper)LittleHelper.getActivityInstance();

    /**
     * Init state: 0 means not initialized and 1 means initialization started with no result yet. 2
     * is the only value that lets login proceed, and nothing in this class sets it.
     */
    public int sdk_init = 0;
    /**
     * Login state: 1 while a login waits for its result, and 2 once logged in. pay, logout and the
     * role statistics check for 2 through isSdkLogin.
     */
    public int sdk_login = 0;

    /**
     * Set when login arrives before init has reached 2, and cleared once login proceeds.
     */
    public boolean sdk_needlogin = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("zwjzwj", "BaseAppActivity onCreate");
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // An instance that is not the task root keeps only the setup from super.onCreate and skips
        // registration, SDK init and all listeners, so the helper keeps pointing at the earlier
        // activity.
        if (!this.isTaskRoot()) {
            Log.d("zwjzwj", "not task root");
            return;
        }
        // Registration comes before baseSdkInit, so anything routed through LittleHelper during
        // SDK setup already reaches this activity.
        mLittleHelper.setActivityInstance(this);
        mLittleHelper.setBaseAppActivity(this);
        instance = this;
        baseSdkInit();
        chuanshanjiaInit();
        hideVirtualButton();

        batteryListener();
        orientationListener();
        notchSupport();
    }

    /**
     * Marks init as started (1) and then calls sdkInit. In this class sdkInit resets the state to
     * 0, so login takes the not-initialized path.
     */
    private void baseSdkInit() {
        sdk_init = 1;
        sdkInit();
    }

    /**
     * Reads a string from the application's manifest meta-data and returns "" when the package
     * lookup fails.
     */
    protected String getMetaData(String name) {
        String data = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            data += appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }

    protected void sdkInit() {
        sdk_init = 0;
    }

    protected void chuanshanjiaInit() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        hideVirtualButton();
    }

    /**
     * Always returns true, reporting only that the request was taken, not that login succeeded.
     * With sdk_init 0 it retries sdkInit and defers, and with 1 it defers. With 2 and sdk_login 1
     * it ignores the duplicate; otherwise it sets sdk_login to 1 and calls sdkLogin.
     */
    public boolean login() {
        if(sdk_init == 0) {
            Log.i("zwjzwj", "AppActivity login sdk not init");
            sdkInit();
            sdk_needlogin = true;
            return true;
        }
        else if(sdk_init != 2) {
            Log.i("zwjzwj", "AppActivity login sdk init no result");
            sdk_needlogin = true;
            return true;
        }

        sdk_needlogin = false;
        if(sdk_login == 1) {
            Log.i("zwjzwj", "AppActivity login wait for login result");
            return true;
        }
        sdk_login = 1;
        sdkLogin();
        return true;
    };

    private boolean isSdkLogin() {
        return sdk_login == 2;
    }

    /**
     * Dropped silently unless sdk_login is 2; no payCallback is sent for a dropped request.
     */
    public void pay(final String orderId, final String productId, final String productName, final String price, final String currency, final String roleId, final String roleName, final String serverId, final String serverName, final String extra) {
        if (!isSdkLogin())
            return;
        sdkPay(orderId, productId, productName, price, currency, roleId, roleName, serverId, serverName, extra);
    }

    public void pay(final String json) {
        if (!isSdkLogin())
            return;
        sdkPay(json);
    }

    /**
     * Schedules hideVirtualButton one second later through a Timer thread that posts to mHandler.
     * Without a session it answers native code at once through logoutCallback; otherwise sdkLogout
     * handles the logout.
     */
    public void logout() {
        Log.i("BaseAppActivity", "logout");
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        hideVirtualButton();
                    }
                });
            }

        }, 1000);
        Log.i("BaseAppActivity", "logout");
        if (!isSdkLogin()) {
            mLittleHelper.logoutCallback();
        } else {
            sdkLogout();
        }
    }

    public void statisCreateRole(final String roleId, final String roleName, final String level, final String serverId, final String serverName, final String userId, final String vip, final String createTime) {
        if (!isSdkLogin())
            return;
        sdkStatisCreateRole(roleId, roleName, level, serverId, serverName, userId, vip, createTime);
    }

    public void statisLogin(final String roleId, final String roleName, final String level, final String serverId, final String serverName, final String userId, final String vip, final String loginTime) {
        if (!isSdkLogin())
            return;
        sdkStatisLogin(roleId, roleName, level, serverId, serverName, userId, vip, loginTime);
    }

    /**
     * Unlike the other statistics calls, this one is not gated on login state.
     */
    public void statisCommon(final String eventJson) {
        sdkStatisCommon(eventJson);
    }

    public void statisLevelup(final String roleId, final String roleName, final String level, final String serverId, final String serverName, final String userId, final String vip, final String levelupTime) {
        if (!isSdkLogin())
            return;
        sdkStatisLevelup(roleId, roleName, level, serverId, serverName, userId, vip, levelupTime);
    }

    public int getSdkId() {
        return BuildConfig.SDK_ID;
    }

    public boolean isRealName() {
        return false;
    }

    /**
     * Does nothing here, so no watchRewardedVideoAdCallback is sent.
     */
    public void watchRewardedVideoAd(String adId, String userId, String extra) {

    }
    // protected method

    protected void sdkLogin() {};

    protected void sdkPay(String orderId, String productId, String productName, String price, String currency, String roleId, String roleName, String serverId, String serverName, String extra) {
    }

    protected void sdkPay(String json) {
    }

    protected void sdkLogout() {};

    /**
     * Builds and shows the confirm dialog on the handler's thread. Confirming finishes the
     * activity and kills the process; cancelling hides the system bars again.
     */
    protected void sdkGameExit(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new	AlertDialog.Builder(BaseAppActivity.this);
                builder.setTitle("提示！");
                builder.setMessage("你是否要退出游戏");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseAppActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideVirtualButton();
                    }
                });
                builder.create();
                builder.show();
            }
        });
    };

    protected void sdkStatisLogin(final String roleId, final String roleName, final String level, final String serverId, final String serverName, final String userId, final String vip, final String loginTime){};

    protected void sdkStatisCommon(final String eventJson){};

    protected void sdkStatisCreateRole(final String roleId, final String roleName, final String level, final String serverId, final String serverName, final String userId, final String vip, final String createTime){};

    protected void sdkStatisLevelup(final String roleId, final String roleName, final String level, final String serverId, final String serverName, final String userId, final String vip, final String levelupTime){};

    public void sendGameStage(int stage) {

    }

    /**
     * Schedules the same delayed hideVirtualButton as logout, then shows the exit confirmation
     * through sdkGameExit.
     */
    @Override
    public void gameExit() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideVirtualButton();
                    }
                });
            }
        }, 1000);
        sdkGameExit();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is null when onCreate returned early for an instance that is not the task
        // root, hence the check.
        if (null != mOrientationListener)
            mOrientationListener.disable();
    }

    /**
     * Stores level divided by scale in the helper, e.g. level 45 with scale 100 gives 0.45.
     * Missing extras default to 0 and 100, which gives 0.0.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断它是否是为电量变化的Broadcast Action
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                // 获取当前电量
                int level = intent.getIntExtra("level", 0);
                // 电量的总刻度
                int scale = intent.getIntExtra("scale", 100);

                // 把它转成百分比
                float data = ((float)level / scale);
                mLittleHelper.setBattleryPower(data);
            }
        }
    }

    /**
     * Battery-changed is a sticky broadcast, so registering delivers the current level right away
     * and the helper value is filled without waiting for a change.
     */
    private void batteryListener() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(new BatteryReceiver(), ifilter);
    }


    /**
     * The clipboard write is posted to the UI thread. The try covers only the posting, so errors
     * inside run are not caught here.
     */
    public void copyToClipboard(final String text) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clip = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
                    ClipData clipData = ClipData.newPlainText("Copied Text", text);
                    clip.setPrimaryClip(clipData);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return;
    }

    OrientationEventListener mOrientationListener;

    private void orientationListener() {
        // Maps the sensor angle to 1 for 260–280 degrees and to 2 for 80–100. Any other angle,
        // including the unknown value -1, gives 0 and leaves the stored orientation unchanged.
        // Example: 270 gives 1, 95 gives 2 and 180 is ignored. Native code is told only when the
        // value flips, on the GL thread.
        mOrientationListener = new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                int currentOrientation =0;
                //270代表landscape手机向左旋转，90代表landscape手机向右旋转
                if (orientation >=260 && orientation <=280) {
                    currentOrientation =1;
                } else if (orientation >=80 && orientation <=100) {
                    currentOrientation =2;
                }
                if (currentOrientation !=0 && currentOrientation != mStatusBarOrientation) {
                    Log.i("zwjzwj", "statusBarOrientation changed to "+currentOrientation);
                    mStatusBarOrientation = currentOrientation;

                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            mLittleHelper.statusBarOrientationChanged();
                        }
                    });
                }
            }
        };
        // Without a usable sensor the listener stays disabled, so getStatusBarOrientation keeps
        // returning its initial 1.
        if (mOrientationListener.canDetectOrientation()) {
            Log.v("zwjzwj", "Can detect orientation");
            mOrientationListener.enable();
        } else {
            Log.v("zwjzwj", "Cannot detect orientation");
            mOrientationListener.disable();
        }
    }

    /**
     * Starts at 1, the same value reported for the 260–280 degree range.
     */
    int mStatusBarOrientation = 1;
    public int getStatusBarOrientation() {
        return mStatusBarOrientation;
    }

    /**
     * NOTCH SUPPORT
     */
    private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
    /**
     * Lets content extend into the cutout, then requests cutout info asynchronously. hasNotch and
     * getNotchPadding report false and 0 until the callback arrives.
     */
    public void notchSupport() {
        // 允许内容显示在刘海区域
        notchScreenManager.setDisplayInNotch(this);

        // 获取刘海的坐标
        refreshNotchInfo();
    }

    private void refreshNotchInfo() {
        // 获取刘海屏信息
        notchScreenManager.getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                Log.i("zwjzwj", "Is this screen notch? " + notchScreenInfo.hasNotch);
                mHasNotch = notchScreenInfo.hasNotch;
                Log.i("zwjzwj", "set mHasNotch"+mHasNotch);
                // Padding is reset on each result. With several cutout rectangles, the width of
                // the last one wins, e.g. left 400 and right 680 give 280.
                mNotchPadding = 0;
                if (notchScreenInfo.hasNotch) {
                    for (Rect rect : notchScreenInfo.notchRects) {
                        Log.i("zwjzwj", String.format("notch screen Rect =  {l:%d,r:%d,b:%d,t:%d}", rect.left, rect.right, rect.bottom, rect.top));
                        mNotchPadding = Math.abs(rect.left - rect.right);
                        Log.i("zwjzwj", "set mNotchPadding:"+mNotchPadding);
                    }
                }
            }
        });
    }

    boolean mHasNotch = false;
    int mNotchPadding = 0;

    public boolean hasNotch() {
        Log.i("zwjzwj", "get mHasNotch"+mHasNotch);
        return mHasNotch;
    }

    public int getNotchPadding() {
        Log.i("zwjzwj", "get mNotchPadding"+mNotchPadding);
        return mNotchPadding;
    }
}
