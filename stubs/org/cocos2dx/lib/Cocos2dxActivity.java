// Stand-in for the cocos2d-x engine's Cocos2dxActivity, which is not rebuilt here: only the members
// that this project calls. getContext() gives the activity last created; runOnGLThread runs the task
// on a thread of its own standing for the GL thread; the virtual-button members and gameExit are plain.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void setEnableVirtualButton(boolean value) {
    }

    public void hideVirtualButton() {
    }

    public void runOnGLThread(Runnable task) {
        // A new thread per task: tasks may overlap and run out of order, unlike cocos2d-x, which
        // queues them on its one GL thread.
        new Thread(task, "GLThread").start();
    }

    public void gameExit() {
    }
}
