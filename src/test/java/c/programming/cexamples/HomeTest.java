/*
 * Robolectric tests of the home screen's buttons, its back-to-exit dialog and its more-apps row,
 * each run on a fresh MainActivity built by startHome. Started activities are read back one at a
 * time from Robolectric's record of started intents, so each check takes the intent produced by
 * the click just before it.
 */
package c.programming.cexamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import c.programming.cexamples.utility.AdConfig;
import c.programming.cexamples.utility.PrivacyPolicyActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The store link that both the home screen's Rate Us and the exit dialog's Rate us are
     * expected to send.
     */
    private static final String MARKET = "market://details?id=c.programming.cexamples";

    private MainActivity activity;
    private View root;

    @Before
    public void startHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
    }

    /**
     * Removes and returns the oldest activity intent started from the home activity that has not
     * yet been read, or null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sectionButtonsOpenTheirScreensWithAnInterstitialOnTheFirstOfEveryInterval() {
        String[] buttons = {"C Examples", "C Tutorial", "Frequently Asked", "Interview Questions"};
        Class<?>[] screens = {cprogrammingexamples.class, cprogrammingtutorial.class,
                frequetlyasked.class, interviewasked.class};
        // each button's own copy of the counting takes every place in the interval at least once
        for (int tap = 0; tap <= 4 * AdConfig.adInterval; tap++) {
            // tap % 4 cycles the four buttons in order, so button and expected screen stay paired
            // by index.
            TestSupport.click(root, buttons[tap % 4]);
            assertEquals(screens[tap % 4].getName(), nextStarted().getComponent().getClassName());
            // The expected count is tap / adInterval + 1. With adInterval 3, taps 0 to 2 expect 1,
            // tap 3 expects 2 and tap 12 expects 5, so over all the buttons together a show is
            // expected on the 1st, 4th, 7th, 10th and 13th tap.
            assertEquals("after tap " + (tap + 1), tap / AdConfig.adInterval + 1, TestSupport.interstitialsShown());
        }
    }

    @Test
    public void privacyPolicyButtonOpensThePolicy() {
        TestSupport.click(root, "Privacy Policy");
        Intent intent = nextStarted();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        // The policy screen is built from the very intent the button sent, so a wrong extra or
        // target would show up here.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        assertNotNull(TestSupport.findText(policy.getWindow().getDecorView(),
                policy.getString(R.string.privacy_policy_text)));
    }

    @Test
    public void rateUsSendsTheMarketLinkAndShareSendsTheTellAFriendText() {
        TestSupport.click(root, "Rate Us");
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(MARKET, rate.getDataString());

        TestSupport.click(root, "Share");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share is expected to wrap its ACTION_SEND intent in a chooser, so the inner intent comes
        // from EXTRA_INTENT; its text is the tellafriend string followed by the package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.tellafriend) + "c.programming.cexamples",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backTwiceShowsTheExitDialogWhoseButtonsCloseRateOrFinish() {
        // The first back press only warns by toast: the activity neither finishes nor opens the
        // exit dialog yet.
        activity.onBackPressed();
        assertEquals("Press once more back to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(activity.exitDialog.isShowing());

        activity.onBackPressed();
        assertTrue(activity.exitDialog.isShowing());
        // This decor view is saved once and clicked again after a later back press, so the test
        // relies on exitDialog being the same dialog object each time it is shown.
        View dialog = activity.exitDialog.getWindow().getDecorView();
        TestSupport.click(dialog, "No");
        assertFalse(activity.exitDialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        TestSupport.click(dialog, "Rate us");
        assertEquals(MARKET, nextStarted().getDataString());

        // Yes is clicked on the same dialog after Rate us, with no back press in between; only
        // then is the activity expected to be finishing.
        TestSupport.click(dialog, "Yes");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsJsonFillsTheMoreAppsRowAndATapSendsTheStoreLink() throws Exception {
        // Feeds a two-app list straight to loadAds. Going by the assertions below, name becomes
        // the shown label and items becomes the package id in the store link.
        activity.loadAds("[{\"name\":\"Java Examples\",\"items\":\"com.example.java\"},"
                + "{\"name\":\"Python Examples\",\"items\":\"com.example.python\"}]");
        // HorizontalListView is a scroll view whose single child is the row holding one view per
        // app.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.hlvstickers)).getChildAt(0);
        // The row fills asynchronously, so the test keeps running the main looper until both apps
        // are shown.
        TestSupport.waitUntil(() -> row.getChildCount() == 2);
        assertNotNull(TestSupport.findText(row, "Java Examples"));

        TestSupport.click(row, "Python Examples");
        Application app = RuntimeEnvironment.getApplication();
        // The store intent is read from the application's record, not the activity's. The null
        // check after it proves that the tap started exactly one activity.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.python", store.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingHomeStopsPollingForTheMoreAppsList() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the home activity through its whole teardown, then moves the main looper clock 10 s
        // forward so any delayed fetch would have come due. adsFetchTask must be null by then.
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(home.get().adsFetchTask);
    }
}
