/*
 * Stand-in for the host that starts the game: Android, run by Robolectric, with the game's native
 * layer replaced by ShadowAppActivity. It builds AppActivity as Android does, then reads standard
 * input one line at a time and does what the game layer or Android would do:
 *   WHAT [ARG1 [ARG2]] [TEXT]   a Message to mHandler
 *   pause | resume | stop | destroy | back | result REQUEST RESULT
 *   call METHOD [VALUES]        a public method of AppActivity
 *   wait MS                     MS milliseconds pass, on the clock and on the main looper
 * After each line it prints what reached the native layer, toasts, a showing dialog, started
 * pages and the activity finishing.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.evvolia.MultiplyWar.AppActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Host {
    private static final Pattern MESSAGE = Pattern.compile("(-?\\d+)(?:\\s+(-?\\d+))?(?:\\s+(-?\\d+))?(?:\\s+(.*))?");

    private AppActivity activity;
    private int printedCalls = 0;
    private int printedToasts = 0;
    private Dialog printedDialog = null;
    private boolean printedFinishing = false;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            String[] words = line.split("\\s+");
            Matcher message = MESSAGE.matcher(line);
            try {
                if (message.matches()) {
                    int arg1 = message.group(2) == null ? 0 : Integer.parseInt(message.group(2));
                    int arg2 = message.group(3) == null ? 0 : Integer.parseInt(message.group(3));
                    activity.mHandler.sendMessage(Message.obtain(activity.mHandler,
                            Integer.parseInt(message.group(1)), arg1, arg2, message.group(4)));
                } else if (words[0].equals("pause")) {
                    controller.pause();
                } else if (words[0].equals("resume")) {
                    controller.resume();
                } else if (words[0].equals("stop")) {
                    controller.stop();
                } else if (words[0].equals("destroy")) {
                    controller.destroy();
                } else if (words[0].equals("back")) {
                    // On a device the back key reaches onKeyDown through dispatchKeyEvent and is
                    // followed by a key-up event, whereas here onKeyDown is called directly with a
                    // down event only, so onKeyUp and any dispatchKeyEvent override never see it.
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } else if (words[0].equals("result")) {
                    // Android delivers a result only after a page started for it returns, pausing
                    // and then resuming the activity around the call, whereas here
                    // onActivityResult runs at once in whatever lifecycle state the activity is
                    // in, and its data Intent is always null.
                    activity.onActivityResult(Integer.parseInt(words[1]), Integer.parseInt(words[2]), null);
                } else if (words[0].equals("call")) {
                    call(Arrays.copyOfRange(words, 1, words.length));
                } else if (words[0].equals("wait")) {
                    for (long left = Long.parseLong(words[1]); left > 0; left -= 100) {
                        long step = Math.min(100, left);
                        Thread.sleep(step);
                        // Unlike a device, where the clock and the main looper move on together,
                        // each slice here first sleeps in real time and then advances
                        // Robolectric's paused main looper by the same amount; for example, "wait
                        // 250" runs slices of 100, 100 and 50 ms.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                    }
                } else if (!line.isEmpty()) {
                    System.out.println("unknown: " + line);
                }
            } catch (Exception e) {
                System.out.println("failed: " + line + ": " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    // Calls the public method of AppActivity with that name and as many values, ints or text.
    private void call(String[] words) throws Exception {
        for (Method method : AppActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
                }
                method.invoke(activity, values);
                return;
            }
        }
        System.out.println("no such method: " + String.join(" ", words));
    }

    private void report() {
        Object[][] calls;
        synchronized (ShadowAppActivity.calls) {
            calls = ShadowAppActivity.calls.toArray(new Object[0][]);
        }
        for (; printedCalls < calls.length; printedCalls++) {
            Object[] call = calls[printedCalls];
            StringBuilder text = new StringBuilder("native: ").append(call[0]);
            for (int i = 1; i < call.length; i++) {
                text.append(' ').append(call[i] instanceof byte[] ? Arrays.toString((byte[]) call[i]) : call[i]);
            }
            System.out.println(text);
        }
        if (ShadowToast.shownToastCount() > printedToasts) {
            printedToasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != printedDialog) {
            printedDialog = dialog;
            ShadowDialog shadow = Shadow.extract(dialog);
            System.out.println("dialog: " + (shadow instanceof ShadowAlertDialog ? ((ShadowAlertDialog) shadow).getMessage() : shadow.getTitle()));
        }
        for (Intent page; (page = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + page.getAction() + " " + page.getData());
        }
        if (activity.isFinishing() && !printedFinishing) {
            printedFinishing = true;
            System.out.println("finishing");
        }
    }
}
