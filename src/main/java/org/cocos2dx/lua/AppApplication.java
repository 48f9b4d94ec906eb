/*
 * Application class that only runs QuickSdkApplication's own startup; onCreate adds nothing to it.
 */
package org.cocos2dx.lua;

import com.quicksdk.QuickSdkApplication;

public class AppApplication extends QuickSdkApplication {
	private static final String TAG = "AppApplication";
	
	@Override
    public void onCreate() {        
        super.onCreate();
    }
}
