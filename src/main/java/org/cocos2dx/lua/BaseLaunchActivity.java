/*
 * Launch activity that loads the native libraries and then, through sdkprepare, starts
 * BaseAppActivity and finishes itself. It also carries the same manifest meta-data reader as
 * BaseAppActivity and its own hideVirtualButton, which is applied on every resume.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;
import org.cocos2dx.lib.LittleHelper;

public class BaseLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("zwjzwj", "BaseLaunchActivity onCreate");
        super.onCreate(savedInstanceState);
        // The libraries are loaded before sdkprepare starts the game activity. Once loaded they
        // stay available to the process, so LittleHelper's native methods can bind later.
        onLoadNativeLibraries();
        sdkprepare();
    }

    /**
     * Same reader as BaseAppActivity.getMetaData; returns "" when the package lookup fails.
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

    private boolean initOk = false;

    LittleHelper mLittleHelper = (LittleHelper)LittleHelper.getActivityInstance();

    /**
     * Default launch path: starts BaseAppActivity directly and finishes this activity, so pressing
     * back does not return to the launcher.
     */
    protected void sdkprepare() {
        startActivity(new Intent(this, BaseAppActivity.class));
        finish();
    };

    protected void onLoadNativeLibraries() {

        System.getProperty("java.library.path");

        System.loadLibrary("ogg");
        System.loadLibrary("cocos2dlua");
    }

    /**
     * From KitKat on, six View flags are read by reflection and OR'ed into one value for
     * setSystemUiVisibility, giving full-screen immersive sticky mode. Above Honeycomb and below
     * KitKat, View.GONE is passed as the flag word, and older versions are left alone.
     */
    protected void hideVirtualButton() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // use reflection to remove dependence of API level

            try {
                int kSYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int kSYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int kSYSTEM_UI_FLAG_HIDE_NAVIGATION = Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int kSYSTEM_UI_FLAG_FULLSCREEN = Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
                int kSYSTEM_UI_FLAG_IMMERSIVE_STICKY = Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int kSYSTEM_UI_FLAG_LAYOUT_STABLE = Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

                int newUiOptions = kSYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | kSYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | kSYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | kSYSTEM_UI_FLAG_FULLSCREEN
                        | kSYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | kSYSTEM_UI_FLAG_LAYOUT_STABLE;

                Object[] uiOptionParam = {newUiOptions};

                Cocos2dxReflectionHelper.invokeInstanceMethod(getWindow().getDecorView(), "setSystemUiVisibility", new Class[]{int.class}, uiOptionParam);

            } catch (NullPointerException e) {
                // Only NullPointerException is caught; it is logged and the bars are left as they
                // are.
                Log.e("zwjzwj", "hideVirtualButton", e);
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            // lower api

            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

        } else {

            // do nothing
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Re-applied on every resume so that returning to the activity hides the bars again.
        hideVirtualButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
