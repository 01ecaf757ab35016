/*
 * Robolectric tests of app start. Online, the application class must have set up push
 * notifications with the expected options. The home screen must show every section button, the
 * banner and the more-apps row. Offline, the banner and more-apps areas must be gone and no banner
 * load may be requested.
 */
package c.programming.cexamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpPushAndShowsHomeWithBannerAndMoreAppsOnline() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YourAppClass);
        // OneSignal's Builder.init logs the options it was given under the tag OneSignal, so entry
        // 0 holds the options chosen when the application started.
        assertEquals("init inFocusDisplaying=Notification unsubscribeWhenNotificationsAreDisabled=true",
                ShadowLog.getLogsForTag("OneSignal").get(0).msg);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        for (String button : new String[] {"C Examples", "C Tutorial", "Frequently Asked",
                "Interview Questions", "Privacy Policy", "Rate Us", "Share"}) {
            assertNotNull(button, TestSupport.findText(root, button));
        }
        // ads_rect, horizontal_card and hlvstickers are the banner and more-apps areas, which are
        // expected visible because no network switch was made.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ads_rect).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontal_card).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hlvstickers).getVisibility());
        // AdView.loadAd logs one entry per call, so exactly one banner load was requested during
        // setup.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
    }

    @Test
    public void offlineHomeHidesBannerAndMoreApps() {
        // goOffline clears the active network before the activity is built, so the home screen
        // starts out already offline.
        TestSupport.goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ads_rect).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.horizontal_card).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.horizontal_ads).getVisibility());
        assertEquals(0, ShadowLog.getLogsForTag("AdView").size());
    }
}
