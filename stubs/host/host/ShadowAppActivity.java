/*
 * Stand-in for the game's native layer, libMyGame, which does not exist here. Under Robolectric
 * (robolectric.properties: instrumentedPackages, shadows) each done* call of AppActivity lands
 * here and is kept, its name first, then its values, so the host can print it and tests read it.
 */
package host;

import com.evvolia.MultiplyWar.AppActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    @Implementation
    public static void doneAppName(String text) {
        calls.add(new Object[] {"doneAppName", text});
    }

    @Implementation
    public static void doneAppVersion(String text) {
        calls.add(new Object[] {"doneAppVersion", text});
    }

    @Implementation
    public static void doneGooPlayGameStart(String pName, int seedRand, int nStartIDX) {
        calls.add(new Object[] {"doneGooPlayGameStart", pName, seedRand, nStartIDX});
    }

    // The array is copied: AppActivity reuses its buffers.
    @Implementation
    public static void doneGooPlayMessage(byte[] goo) {
        calls.add(new Object[] {"doneGooPlayMessage", goo.clone()});
    }

    @Implementation
    public static void doneLangageCode(int code) {
        calls.add(new Object[] {"doneLangageCode", code});
    }
}
