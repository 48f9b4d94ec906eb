/*
 * Robolectric tests drive the app's launch chain and the LittleHelper bridge that native game code
 * calls, checking what each bridge call does to the game activity, the log, the clipboard or the
 * process. Each test builds BaseLaunchActivity from the manifest's launch intent, then builds
 * BaseAppActivity from the intent the launcher starts, so every check runs against a freshly
 * created game activity. Hooks on the game are seen by binding a Mockito spy of the activity into
 * LittleHelper. Work that other threads post back to the main thread is flushed by idling the main
 * looper, often inside a polling wait.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.IntSupplier;

import org.cocos2dx.lib.LittleHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The application Robolectric builds from the manifest, shared by every helper below for
     * package, settings and broadcast access.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch() so tests can inspect the launcher after it has handed on.
     */
    private ActivityController<BaseLaunchActivity> launcher;

    @Before
    public void freshHelper() {
        // LittleHelper keeps the activity in a static field, so it is cleared before each test so
        // that no test sees the previous test's activity.
        LittleHelper.mActivity = null;
    }

    /** Starts the launcher that the manifest names; gives the intent it hands on. */
    private Intent launch() {
        // Asserting the component first makes a manifest change fail here rather than as a
        // confusing failure later.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BaseLaunchActivity.class.getName(), intent.getComponent().getClassName());
        launcher = Robolectric.buildActivity(BaseLaunchActivity.class, intent).setup();
        // Returns the intent the launcher's start-up fired, which start() feeds to the game
        // activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private BaseAppActivity start() {
        return Robolectric.buildActivity(BaseAppActivity.class, launch()).setup().get();
    }

    private static LittleHelper helper() {
        // The cast assumes the activity instance LittleHelper holds is a LittleHelper, which holds
        // once the game activity has been created.
        return (LittleHelper) LittleHelper.getActivityInstance();
    }

    /** The game activity as a spy, bound to LittleHelper in its place, so that its hooks can be seen. */
    private BaseAppActivity startWatched() {
        BaseAppActivity game = spy(start());
        // Without rebinding, LittleHelper would keep calling the real activity and verify() on the
        // spy would see nothing.
        helper().setBaseAppActivity(game);
        return game;
    }

    /** Waits up to five seconds, running what other threads post to the main thread, until count reaches times. */
    private static void await(IntSupplier count, int times) throws InterruptedException {
        // Polls every 50 ms for at most 5000 ms and never fails by itself; callers assert the
        // count afterwards, so a timeout surfaces as a normal assertion failure.
        for (int waited = 0; count.getAsInt() < times && waited < 5000; waited += 50) {
            Thread.sleep(50);
            // Idling runs the tasks posted from timer or GL threads, which would otherwise sit in
            // the main queue and never change the count.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the game's timers, which hide the virtual buttons again on the main thread. */
    private static void awaitHidden(BaseAppActivity game, int times) throws InterruptedException {
        // Counts calls through mockingDetails instead of verify(), so polling does not throw
        // before the timers have fired.
        await(() -> (int) mockingDetails(game).getInvocations().stream()
                .filter(call -> call.getMethod().getName().equals("hideVirtualButton")).count(), times);
        verify(game, times(times)).hideVirtualButton();
    }

    private static int told(String nativeCall) {
        // Native callbacks show up as log lines under the cocos2dlua tag whose message is the
        // callback's name, so the count is how often the game was told.
        return (int) ShadowLog.getLogsForTag("cocos2dlua").stream().filter(l -> l.msg.equals(nativeCall)).count();
    }

    @Test
    public void startsFromTheLauncher() {
        assertTrue(app instanceof AppApplication);
        BaseAppActivity game = start();
        assertTrue(launcher.get().isFinishing());
        assertSame(game, BaseAppActivity.instance);
        assertSame(game, LittleHelper.mActivityInstance);
        assertSame(game, LittleHelper.getContext());
        assertEquals(201, helper().getSdkId());
        // The game must have registered a receiver for battery broadcasts during creation, which
        // batteryPowerFromBroadcast relies on.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
        assertNotNull(game.mOrientationListener);
    }

    @Test
    public void launcherGoesImmersiveOnEveryResume() {
        launch();
        // The launcher must set this exact visibility both at start and again after pause/resume,
        // since the reset to 0 would otherwise persist.
        assertEquals(5894, launcher.get().getWindow().getDecorView().getSystemUiVisibility());
        launcher.get().getWindow().getDecorView().setSystemUiVisibility(0);
        launcher.pause().resume();
        assertEquals(5894, launcher.get().getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void loginFollowsTheSdkState() {
        BaseAppActivity game = startWatched();
        // With sdk_init 0, login starts SDK init and only marks sign-in as pending.
        game.sdk_init = 0;
        assertTrue(helper().login());
        verify(game).sdkInit();
        assertTrue(game.sdk_needlogin);

        // With sdk_init 1, login still only marks sign-in as pending and leaves sdk_login at 0.
        game.sdk_init = 1;
        game.sdk_needlogin = false;
        assertTrue(helper().login());
        assertTrue(game.sdk_needlogin);
        assertEquals(0, game.sdk_login);

        // With sdk_init 2, the first login calls sdkLogin and sets sdk_login to 1, so the second
        // call does not call it again; times(1) checks that.
        game.sdk_init = 2;
        assertTrue(helper().login());
        assertTrue(helper().login());
        assertFalse(game.sdk_needlogin);
        assertEquals(1, game.sdk_login);
        verify(game, times(1)).sdkLogin();
    }

    @Test
    public void paymentNeedsSignIn() {
        BaseAppActivity game = startWatched();
        helper().pay("o", "p", "n", "6", "CNY", "r", "rn", "s", "sn", "x");
        helper().payJson("{}");
        // While sdk_login is 0, neither pay form may reach the SDK.
        verify(game, never()).sdkPay(anyString());
        verify(game, never()).sdkPay(any(), any(), any(), any(), any(), any(), any(), any(), any(), any());

        // Only sdk_login 2 counts as signed in for payment; both forms then pass their arguments
        // through unchanged.
        game.sdk_login = 2;
        helper().pay("o", "p", "n", "6", "CNY", "r", "rn", "s", "sn", "x");
        helper().payJson("{}");
        verify(game).sdkPay("o", "p", "n", "6", "CNY", "r", "rn", "s", "sn", "x");
        verify(game).sdkPay("{}");
    }

    @Test
    public void logoutTellsTheGameOrTheSdk() throws InterruptedException {
        BaseAppActivity game = startWatched();
        helper().logout();
        // When not signed in, logout goes back to the game as a logoutCallback instead of to the
        // SDK.
        assertEquals(1, told("logoutCallback"));
        verify(game, never()).sdkLogout();

        game.sdk_login = 2;
        helper().logout();
        // Signed in, logout goes to the SDK and the game is not told again, so the count stays at
        // 1.
        assertEquals(1, told("logoutCallback"));
        verify(game).sdkLogout();

        // Each of the two logouts is expected to schedule one hideVirtualButton call on the main
        // thread.
        awaitHidden(game, 2);
    }

    @Test
    public void roleStatisticsNeedSignInButCommon() {
        BaseAppActivity game = startWatched();
        // Runs once with sdk_login 0 and once with 2; the last argument "t0" or "t2" tags which
        // pass each SDK call came from.
        for (int signedIn = 0; signedIn <= 2; signedIn += 2) {
            game.sdk_login = signedIn;
            helper().statisCreateRole("r", "rn", "1", "s", "sn", "u", "0", "t" + signedIn);
            helper().statisLogin("r", "rn", "1", "s", "sn", "u", "0", "t" + signedIn);
            helper().statisLevelup("r", "rn", "2", "s", "sn", "u", "0", "t" + signedIn);
            helper().statisCommon("{}");
        }
        verify(game).sdkStatisCreateRole("r", "rn", "1", "s", "sn", "u", "0", "t2");
        verify(game).sdkStatisLogin("r", "rn", "1", "s", "sn", "u", "0", "t2");
        verify(game).sdkStatisLevelup("r", "rn", "2", "s", "sn", "u", "0", "t2");
        verify(game, never()).sdkStatisCreateRole(any(), any(), any(), any(), any(), any(), any(), eq("t0"));
        verify(game, never()).sdkStatisLogin(any(), any(), any(), any(), any(), any(), any(), eq("t0"));
        verify(game, never()).sdkStatisLevelup(any(), any(), any(), any(), any(), any(), any(), eq("t0"));
        // statisCommon is not gated on sign-in, so it reaches the SDK on both passes.
        verify(game, times(2)).sdkStatisCommon("{}");
    }

    @Test
    public void accountAndAdQueries() {
        Intent game = launch();
        // Before the game activity exists the SDK id reads 0; creating it sets 201.
        assertEquals(0, helper().getSdkId());
        Robolectric.buildActivity(BaseAppActivity.class, game).setup();
        assertEquals(201, helper().getSdkId());
        assertFalse(helper().isRealName());
        // These calls are only required not to throw.
        helper().watchRewardedVideoAd("ad", "u", "x");
        helper().sendGameStage(3);
    }

    @Test
    public void deviceIdFromAndroidIdOrBuild() {
        start();
        String name = Settings.Secure.ANDROID_ID;
        Settings.Secure.putString(app.getContentResolver(), name, "1234abcd");
        // A set Android ID gives the name-based UUID of its UTF-8 bytes.
        assertEquals(UUID.nameUUIDFromBytes("1234abcd".getBytes(StandardCharsets.UTF_8)).toString(), LittleHelper.getDeviceId_2());

        Settings.Secure.putString(app.getContentResolver(), name, null);
        String fromBuild = LittleHelper.getDeviceId_2();
        // With no Android ID, the id is a UUID whose low 64 bits equal Build.SERIAL's hash code.
        assertEquals(Build.SERIAL.hashCode(), UUID.fromString(fromBuild).getLeastSignificantBits());
        Settings.Secure.putString(app.getContentResolver(), name, "");
        // An empty Android ID and the value below both fall back to the same Build-derived id, via
        // getDeviceId_2 and getUniqueID alike.
        assertEquals(fromBuild, LittleHelper.getDeviceId_2());
        Settings.Secure.putString(app.getContentResolver(), name, "9774d56d682e549c");
        assertEquals(fromBuild, LittleHelper.getUniqueID(app));
    }

    @Test
    public void appFacts() {
        start();
        String pkg = "com.talneto.sanguo.qctx_ht";
        assertEquals(pkg, LittleHelper.getAppName());
        assertEquals("1.0.14", LittleHelper.getAppVersion());
        assertEquals("31", LittleHelper.getAppBuild());
        // The path is the main expansion file under shared storage: main.<build>.<package>.obb,
        // here main.31.com.talneto.sanguo.qctx_ht.obb.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + pkg + "/main.31." + pkg + ".obb",
                LittleHelper.getPath());
    }

    @Test
    public void batteryPowerFromBroadcast() {
        start();
        // Level 30 of scale 60 gives 0.5.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 60));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, helper().getBatteryPower(), 1e-6);
        // Without a scale extra the level is read as a share of 100: 42 gives 0.42.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.42f, helper().getBatteryPower(), 1e-6);
    }

    @Test
    public void copiesToClipboardOnTheUiThread() throws InterruptedException {
        start();
        // The copy is made from a non-main thread, as native code would; the clipboard is only
        // checked after the main looper has run what that thread posted.
        Thread gameThread = new Thread(() -> helper().copyToClipboard("邀请码 42"));
        gameThread.start();
        gameThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void statusBarOrientationTellsTheGameOnChange() throws InterruptedException {
        BaseAppActivity game = start();
        assertEquals(1, helper().getStatusBarOrientation());
        // Starting at 1, the trace is 270→1, 80→2, 100→2, 180→2, 260→1, 280→1, 79→1, 281→1, so
        // 80–260 reads as 2 and the value changes exactly twice.
        int[] angles = {270, 80, 100, 180, 260, 280, 79, 281};
        int[] expected = {1, 2, 2, 2, 1, 1, 1, 1};
        for (int i = 0; i < angles.length; i++) {
            game.mOrientationListener.onOrientationChanged(angles[i]);
            assertEquals("angle " + angles[i], expected[i], helper().getStatusBarOrientation());
        }
        // The game is told only on change, so two notifications are expected; the sleep then
        // proves no third one arrives late.
        await(() -> told("statusBarOrientationChanged"), 2);
        Thread.sleep(200);
        assertEquals(2, told("statusBarOrientationChanged"));
    }

    @Test
    public void notchFromTheDisplayCutout() {
        BaseAppActivity game = start();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertFalse(helper().hasNotch());
        assertEquals(0, helper().getNotchPadding());

        // A cutout rectangle from x 500 to 620 is 120 wide, which is the padding expected; start()
        // is called again so the new activity reads this display.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(500, 0, 620, 80), null, null));
        start();
        assertTrue(helper().hasNotch());
        assertEquals(120, helper().getNotchPadding());
    }

    @Test
    public void gameExitAsksFirst() throws InterruptedException {
        BaseAppActivity game = startWatched();
        game.gameExit();
        // Opening the exit dialog is expected to hide the virtual buttons once; clearing
        // invocations lets the next verify count only the dismiss.
        awaitHidden(game, 1);
        clearInvocations(game);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示！", shadowOf(dialog).getTitle());
        assertEquals("你是否要退出游戏", shadowOf(dialog).getMessage());
        // Declining hides the buttons again and leaves the activity and process running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        verify(game).hideVirtualButton();
        assertFalse(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        game.gameExit();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
