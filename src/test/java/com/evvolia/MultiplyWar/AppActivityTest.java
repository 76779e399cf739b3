/*
 * Runs AppActivity under Robolectric through its lifecycle, mHandler messages and public
 * callbacks, and checks what reaches the native layer, the peer broadcasts, ad log lines, toasts,
 * dialogs and started intents. ShadowAppActivity records done* calls and ShadowPeer records
 * broadcastMessage buffers, both in static lists. setUp clears those lists along with
 * AppActivity's static flags, so tests do not see each other's state. Calls made while the
 * activity is built are saved in launch and then cleared, so each test's calls() shows only what
 * that test caused. After every test, worker threads are told to end and are joined.
 */
package com.evvolia.MultiplyWar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.evvolia.payment.PaymentManager;

import host.ShadowAppActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering ShadowPeer, which extends ShadowAppActivity, routes both AppActivity's done* calls
 * and its broadcastMessage into the static lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.ShadowPeer.class)
public class AppActivityTest {
    /** Keeps what AppActivity hands to broadcastMessage, which this build leaves empty. */
    @Implements(AppActivity.class)
    public static class ShadowPeer extends ShadowAppActivity {
        /**
         * Static, so it outlives each activity and setUp must clear it; each entry is
         * Arrays.toString text such as [68, 0, 0, 0, 7].
         */
        static final List<String> broadcasts = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        public void broadcastMessage(byte[] buf) {
            // Kept as text so tests can check a whole message with contains.
            broadcasts.add(Arrays.toString(buf));
        }
    }

    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    /**
     * Native calls made while setUp built the activity, taken before the shared list was cleared.
     */
    private List<String> launch;

    @Before
    public void setUp() {
        // These statics survive between tests in one JVM, so they are reset before a new activity
        // is built.
        AppActivity.isSecondResume = false;
        AppActivity.waitDialog = null;
        AppActivity.mbThreadEnd = true;
        PaymentManager.bInitialized = false;
        ShadowAppActivity.calls.clear();
        ShadowPeer.broadcasts.clear();
        // setup runs create, start, postCreate, resume and visible, so launch holds everything the
        // first start sends.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        launch = calls();
        // Cleared so calls() in a test lists only that test's own traffic.
        ShadowAppActivity.calls.clear();
    }

    @After
    public void endWorkers() throws InterruptedException {
        // Workers are expected to end once this flag is true, which the stop test checks; join
        // then waits for each one so none runs into the next test's cleared lists.
        AppActivity.mbThreadEnd = true;
        for (Thread worker : workers()) {
            worker.join();
        }
    }

    private static List<Thread> workers() {
        List<Thread> workers = new ArrayList<>();
        // getAllStackTraces covers every live thread in the JVM, so workers left by any earlier
        // activity are counted too.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AppActivity.workThread && thread.isAlive()) {
                workers.add(thread);
            }
        }
        return workers;
    }

    /** Each call to the native layer as "name values", a byte array without its trailing zeros. */
    private static List<String> calls() {
        List<String> calls = new ArrayList<>();
        // Iterating a synchronizedList needs its lock held, or a worker adding a call meanwhile
        // could throw ConcurrentModificationException.
        synchronized (ShadowAppActivity.calls) {
            for (Object[] call : ShadowAppActivity.calls) {
                // call[0] is the method name; the rest are its arguments in order.
                StringBuilder text = new StringBuilder((String) call[0]);
                for (int i = 1; i < call.length; i++) {
                    Object value = call[i];
                    if (value instanceof byte[]) {
                        byte[] bytes = (byte[]) value;
                        // Trailing zeros are dropped so fixed-size buffers compare by content, but
                        // end > 1 keeps one byte. For example, [65, 1, 0, 0] becomes [65, 1] and
                        // [0, 0] becomes [0], not [].
                        int end = bytes.length;
                        while (end > 1 && bytes[end - 1] == 0) end--;
                        value = Arrays.toString(Arrays.copyOf(bytes, end));
                    }
                    text.append(' ').append(value);
                }
                calls.add(text.toString());
            }
        }
        return calls;
    }

    private void send(int what, int arg1, Object obj) {
        // idle runs the main looper until it is empty, so the message and anything it posts
        // without delay are handled before send returns; delayed posts wait for idleFor.
        activity.mHandler.sendMessage(Message.obtain(activity.mHandler, what, arg1, 0, obj));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> adLogs() {
        List<String> logs = new ArrayList<>();
        // The GameManager in this build logs each ad request under this tag, so the list is the ad
        // calls in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameManager")) {
            logs.add(item.msg);
        }
        return logs;
    }

    @Test
    public void launchSendsLanguageAndAdReadyAndFocusesGame() {
        // Exactly two native calls happen during launch, in this order.
        assertEquals(Arrays.asList("doneLangageCode 3", "doneGooPlayMessage [120]"), launch);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Another view takes focus, and a pause and resume must hand focus back to the GL surface
        // view.
        View other = new View(activity);
        other.setFocusableInTouchMode(true);
        activity.addContentView(other, new ViewGroup.LayoutParams(1, 1));
        other.requestFocus();
        controller.pause().resume();
        assertTrue(activity.getGLSurfaceView().isFocused());
        // The static mAct points at the newest activity.
        assertSame(activity, AppActivity.mAct);
    }

    @Test
    public void soundGoesOffOnPauseAndOnOnlyFromTheSecondResume() {
        // The launch resume in setUp sent no [65, 1], so only this second resume does; setUp
        // resets isSecondResume to restore that first-resume case for every test.
        controller.pause().resume();
        assertEquals(Arrays.asList("doneGooPlayMessage [65]", "doneGooPlayMessage [65, 1]"), calls());
    }

    @Test
    public void stopTellsGameAndPeerAndLeavesTheRoom() throws InterruptedException {
        // A match and a leaderboard request come first, so stop has a running worker and a wait
        // dialog to end.
        send(AppActivity.MSG_GAME_STARTREMATCH, 0, null);
        send(AppActivity.MSG_LEADERBOARD_VIEW, 0, null);
        ShadowAppActivity.calls.clear();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Pause and stop together give these three calls in this order.
        assertEquals(Arrays.asList("doneGooPlayMessage [65]", "doneGooPlayMessage [65]", "doneGooPlayMessage [116]"), calls());
        // The leaving message 75, padded to 13 bytes, goes to the peer on stop.
        assertTrue(ShadowPeer.broadcasts.contains("[75, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]"));
        assertTrue(AppActivity.mbThreadEnd);
        assertNull(AppActivity.waitDialog);
        // Workers end on their own after the flag is set; 300 ms is the time allowed.
        Thread.sleep(300);
        assertTrue(workers().isEmpty());
    }

    @Test
    public void destroyEndsPaymentOnlyWhenInitialized() {
        // Without bInitialized, destroy leaves the shared PaymentManager in place, so getInstance
        // returns the same object.
        PaymentManager payment = PaymentManager.getInstance(activity);
        controller.pause().stop().destroy();
        assertSame(payment, PaymentManager.getInstance(activity));

        PaymentManager.bInitialized = true;
        // With the flag set, a second activity's destroy ends the payment layer, clearing the flag
        // and the instance.
        Robolectric.buildActivity(AppActivity.class).setup().pause().stop().destroy();
        assertFalse(PaymentManager.bInitialized);
        assertNotSame(payment, PaymentManager.getInstance(activity));
    }

    @Test
    public void backKeyExitsAndIsConsumed() {
        // Back is consumed (true) and leads to finish rather than the default behaviour.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appNameAndVersionGoToTheGame() {
        send(AppActivity.MSG_APPNAME, 0, null);
        send(AppActivity.MSG_APPVERSION, 0, null);
        assertEquals(Arrays.asList("doneAppName MultiplyWar", "doneAppVersion 1.0"), calls());
    }

    @Test
    public void toastReplacesThePreviousOne() {
        // Each new toast cancels the one kept before it.
        send(AppActivity.MSG_TOAST, 0, "first");
        Toast first = ShadowToast.getLatestToast();
        send(AppActivity.MSG_TOAST, 0, "second");
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void quickToastIsCancelledAfterOneSecondButNotANewerToast() {
        send(AppActivity.MSG_QUICKTOAST, 0, "quick");
        Toast quick = ShadowToast.getLatestToast();
        assertEquals("quick", ShadowToast.getTextOfLatestToast());
        // The quick toast is cancelled by a callback about one second after it shows: it is still
        // up at 500 ms and cancelled by 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shadowOf(quick).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(quick).isCancelled());

        // A normal toast shown before that timer fires replaces the kept toast, so the timer does
        // not cancel the newer one.
        send(AppActivity.MSG_QUICKTOAST, 0, "quick");
        send(AppActivity.MSG_TOAST, 0, "long");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void storePagesOpenTheDeveloperPageAndTheGivenUrl() {
        // No com.android.vending is installed yet, so the web form of the developer page opens.
        send(AppActivity.MSG_MOREGAMES, 0, null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/search?q=pub:Evvolia", web.getDataString());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        send(AppActivity.MSG_MOREGAMES, 0, null);
        assertEquals("market://search?q=pub:Evvolia", shadowOf(activity).getNextStartedActivity().getDataString());

        // For REVIEW the message's obj is the address opened as given.
        send(AppActivity.MSG_REVIEW, 0, "https://example.org/x");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.org/x", page.getDataString());
    }

    @Test
    public void adRequestsReachTheAdSdk() {
        send(AppActivity.MSG_SHOWAD, 0, null);
        send(AppActivity.MSG_HIDEAD, 0, null);
        send(AppActivity.MSG_SHOWMIDAD, 0, null);
        send(AppActivity.MSG_REWARDAD, 0, null);
        send(AppActivity.MSG_CHARGE, 0, null);
        // Five requests give four ad log lines and one native call; SHOWMIDAD and REWARDAD both
        // use post_show_video, with kinds 1 and 2.
        assertEquals(Arrays.asList("post_show_banner 1 1", "post_hide_banner 1 1", "post_show_video 1", "post_show_video 2"), adLogs());
        assertEquals(Arrays.asList("doneGooPlayMessage [120]"), calls());
    }

    @Test
    public void analyticsEventAsksForAnInterstitialOnlyForStagesAndDropsBadJson() {
        // A shop event, a stage given as an object, and JSON that fails to parse all log no ad and
        // throw nothing out of the handler.
        send(AppActivity.MSG_FIREBASE_EVENT, 0, "{\"eventName\":\"Shop\",\"item\":\"gold\"}");
        send(AppActivity.MSG_FIREBASE_EVENT, 0, "{\"eventName\":\"Play\",\"stage\":{\"MiniGame\":1}}");
        send(AppActivity.MSG_FIREBASE_EVENT, 0, "{bad");
        assertTrue(adLogs().isEmpty());
        // Only this StageSuccess event with a numeric stage asks for an interstitial.
        send(AppActivity.MSG_FIREBASE_EVENT, 0, "{\"eventName\":\"StageSuccess\",\"stage\":3}");
        assertEquals(Arrays.asList("post_show_inter 1 1"), adLogs());
    }

    @Test
    public void rewardsAndPurchasesGoToTheGame() {
        // showReward only queues MSG_ADJUST_EVENT, and the looper is not idled, so the five calls
        // below come from onRewarded, onRewardedVideoAdLoaded and the two purchases.
        AppActivity.showReward();
        assertTrue(activity.mHandler.hasMessages(AppActivity.MSG_ADJUST_EVENT));
        activity.onRewarded(1);
        activity.onRewardedVideoAdLoaded();
        AppActivity.purchaseSuccess("multiplywar_gold_10000");
        // An unknown product id still reaches the game, as the last call, [121, 2].
        AppActivity.purchaseSuccess("unknown_item");
        assertEquals(Arrays.asList("doneGooPlayMessage [121]", "doneGooPlayMessage [120]", "doneGooPlayMessage [121]",
                "doneGooPlayMessage [120]", "doneGooPlayMessage [121, 2]"), calls());
    }

    @Test
    public void matchStartsOneWorkerAndBroadcastsTheGame() {
        send(AppActivity.MSG_GAME_STARTREMATCH, 0, null);
        // A second start while a worker is alive starts no other worker.
        send(AppActivity.MSG_GAME_STARTREMATCH, 0, null);
        assertEquals(1, workers().size());
        assertEquals(activity.THREAD_USERDATA_EXCHANGE, activity.mThreadType);

        // arg1 7 becomes the start index in doneGooPlayGameStart and, big-endian, bytes 1 to 4 of
        // the broadcast [68, 0, 0, 0, 7].
        send(AppActivity.MSG_MAPINDEX, 7, null);
        assertEquals(activity.THREAD_GAME_START, activity.mThreadType);
        assertEquals(Arrays.asList("doneGooPlayMessage [97]", "doneGooPlayMessage [97]",
                "doneGooPlayGameStart null|null|null|null 7 0"), calls());
        assertTrue(ShadowPeer.broadcasts.contains("[68, 0, 0, 0, 7]"));

        // arg1 5 likewise fills bytes 1 to 4 of a 13-byte message 70.
        send(AppActivity.MSG_GAME_REMAINBLOCK, 5, null);
        send(AppActivity.MSG_GAME_REMATCH, 0, null);
        send(AppActivity.MSG_PING, 0, null);
        assertTrue(ShadowPeer.broadcasts.contains("[70, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0]"));
        assertTrue(ShadowPeer.broadcasts.contains("[74, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]"));
        assertTrue(ShadowPeer.broadcasts.contains("[76, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]"));
        // Exiting the game broadcasts the same leaving message 75 as stop and ends the workers.
        send(AppActivity.MSG_GAME_EXIT, 0, null);
        assertTrue(ShadowPeer.broadcasts.contains("[75, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]"));
        assertTrue(AppActivity.mbThreadEnd);
    }

    @Test
    public void activityResultsGoBackStartOrLeave() {
        activity.onActivityResult(AppActivity.RC_SELECT_PLAYERS, 0, null);
        activity.onActivityResult(AppActivity.RC_WAITING_ROOM, Activity.RESULT_OK, null);
        // An OK from the waiting room leaves mbThreadEnd false; a cancel sets it.
        assertFalse(AppActivity.mbThreadEnd);
        activity.onActivityResult(AppActivity.RC_WAITING_ROOM, Activity.RESULT_CANCELED, null);
        assertTrue(AppActivity.mbThreadEnd);
        activity.onActivityResult(AppActivity.RC_REQUEST, AppActivity.RC_INVITATION_INBOX, null);
        assertEquals(Arrays.asList("doneGooPlayMessage [113]", "doneGooPlayMessage [97]", "doneGooPlayMessage [112]"), calls());
    }

    @Test
    public void signInKeepsTheRequestAndReplaysItOnce() {
        // Without sign-in, the request is kept in mSigninNextAction[0] and a wait dialog shows.
        send(AppActivity.MSG_LEADERBOARD_VIEW, 0, null);
        assertEquals(AppActivity.MSG_LEADERBOARD_VIEW, activity.mSigninNextAction[0]);
        assertTrue(AppActivity.waitDialog.isShowing());

        // On success the slot is cleared and the same message is posted again; running it now
        // sends [112, 1].
        activity.onSignInSucceeded();
        assertEquals(0, activity.mSigninNextAction[0]);
        assertTrue(activity.mHandler.hasMessages(AppActivity.MSG_LEADERBOARD_VIEW));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("doneGooPlayMessage [112, 1]"), calls());
    }

    @Test
    public void failedSignInOrSignOutForgetsTheRequest() {
        send(AppActivity.MSG_MULTIGAME, 0, null);
        // A multiplayer request is kept as well, but no wait dialog shows for it.
        assertEquals(AppActivity.MSG_MULTIGAME, activity.mSigninNextAction[0]);
        assertNull(AppActivity.waitDialog);
        // Failure drops the kept request without posting it, and sends [112].
        activity.onSignInFailed();
        assertEquals(0, activity.mSigninNextAction[0]);
        assertFalse(activity.mHandler.hasMessages(AppActivity.MSG_MULTIGAME));
        // Logging out sends the same [112] as the failed sign-in.
        send(AppActivity.MSG_GOOLOGOUT, 0, null);
        assertEquals(Arrays.asList("doneGooPlayMessage [112]", "doneGooPlayMessage [112]"), calls());
    }

    @Test
    public void savedGameLoadAsksForTheReadCheck() {
        send(AppActivity.MSG_SAVEDGAME_LOAD, 0, null);
        assertEquals(Arrays.asList("doneGooPlayMessage [70]"), calls());
    }

    @Test
    public void languageIsKeptAndInvitationAcceptedOnce() {
        send(AppActivity.MSG_HELP, 0, null);
        // Handling HELP stores the device's current language code.
        assertEquals(Locale.getDefault().getLanguage(), activity.m_strLanguage);
        activity.mIncomingInvitationId = "invitation";
        // Accepting clears the id, so a second accept has nothing left to use.
        send(AppActivity.MSG_ACCEPT_INVITE, 0, null);
        assertNull(activity.mIncomingInvitationId);
    }

    @Test
    public void bytesAreBigEndianAndSeedMessageHasFourteen() {
        // IntToBytes writes the high byte first: -2 is 0xFFFFFFFE, giving [-1, -1, -1, -2].
        assertArrayEquals(new byte[] {-1, -1, -1, -2}, AppActivity.IntToBytes(-2));
        assertEquals(-2, AppActivity.ByteToInt(AppActivity.IntToBytes(-2)));
        assertEquals(0x01020304, AppActivity.ByteToInt(new byte[] {1, 2, 3, 4}));
        // The type byte, then 1, 256 and -1 as four big-endian bytes each, then one zero byte: 1 +
        // 12 + 1 = 14 bytes.
        activity.SeedIntMessage((byte) 9, 1, 256, -1);
        assertEquals(Arrays.asList("[9, 0, 0, 0, 1, 0, 0, 1, 0, -1, -1, -1, -1, 0]"), ShadowPeer.broadcasts);
    }

    @Test
    public void consentIsAskedOnFirstStartOnly() {
        // The first activity's setup has already shown the consent dialog.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With Yes stored, a second activity shows no dialog, so the latest dialog is still the
        // same one.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());
    }
}
