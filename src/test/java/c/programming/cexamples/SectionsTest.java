/*
 * Robolectric tests of the four section screens: examples, tutorial, frequently asked and
 * interview. Offline they must list their bundled asset data. Online they must take a JSON reply,
 * or after 10 s with none show a retry/offline panel. Tapping an item must open Webview_Activity
 * on an asset page, and every third page opened must show an interstitial. The open counters in
 * AppConfig are static and would carry over between tests, so resetOpenCounters zeroes them before
 * each one.
 */
package c.programming.cexamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import c.programming.cexamples.utility.AppConfig;

import com.android.volley.NetworkDispatcher;

import java.time.Duration;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    private static final String ASSETS = "file:///android_asset/";

    @Before
    public void resetOpenCounters() {
        AppConfig.exampleOpenCount = 0;
        AppConfig.tutorialClickCount = 0;
        AppConfig.frequentlyClickCount = 0;
        AppConfig.interviewClickCount = 0;
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Moves the main looper's clock forward by this many seconds and runs whatever falls due,
     * which reaches the 10 s timeout without waiting in real time.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ExpandableListAdapter groupsOf(Activity screen) {
        return ((ExpandableListView) screen.findViewById(R.id.lvExp)).getExpandableListAdapter();
    }

    private static void waitForGroup(Activity screen, String first) throws InterruptedException {
        // Group 0 must equal the expected title, not merely exist, so a screen that first showed
        // other data is polled until the wanted list has replaced it.
        TestSupport.waitUntil(() -> groupsOf(screen).getGroupCount() > 0 && groupsOf(screen).getGroup(0).equals(first));
    }

    /** Expands the group, taps the item with this title and returns the intent it started. */
    private static Intent openPage(Activity screen, int group, String title) {
        ExpandableListView list = screen.findViewById(R.id.lvExp);
        // Idling the main looper after expanding lets the list lay out the child rows before the
        // title is looked up.
        list.expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        // the row around the title takes the tap
        ((View) TestSupport.findText(list, title).getParent()).performClick();
        // The tap is expected to be the only unread start, so the next started activity is the
        // page it opened.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps the item with this title in a frequently asked or interview list; they start from the application. */
    private static Intent openQuestion(Activity screen, String title) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Idling first lets the RecyclerView bind its rows; if the title is not bound yet,
        // findText returns null and click throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.click(list, title);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpensAssetPage(Intent page, String header, String file) throws Exception {
        assertEquals(Webview_Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(header, page.getStringExtra("header"));
        assertEquals(ASSETS + file, page.getStringExtra("file_path"));
        // Opening and closing the asset proves that the file named in the intent is bundled, since
        // open throws an IOException when it is missing.
        RuntimeEnvironment.getApplication().getAssets().open(file).close();
    }

    private static void assertRetryPanel(Activity screen, int visibility) {
        assertEquals(visibility, screen.findViewById(R.id.retry_offline).getVisibility());
    }

    /** Online, no load finishes within 10 s: the retry/offline panel shows, and Offline lists the asset. */
    private static void assertTimeoutOffersOffline(Activity screen, String firstGroup) throws InterruptedException {
        // Checked before any time has passed, so a panel shown too early fails here.
        assertRetryPanel(screen, View.GONE);
        idleFor(10);
        assertRetryPanel(screen, View.VISIBLE);
        // Offline hides the panel and loads the bundled asset, which is expected to have two
        // groups starting with firstGroup.
        screen.findViewById(R.id.Offline_).performClick();
        assertRetryPanel(screen, View.GONE);
        waitForGroup(screen, firstGroup);
        assertEquals(2, groupsOf(screen).getGroupCount());
    }

    @Test
    public void examplesOfflineListTheAssetAndOpenItsPages() throws Exception {
        TestSupport.goOffline();
        cprogrammingexamples screen = start(cprogrammingexamples.class);
        waitForGroup(screen, "basics");
        // The offline examples asset is expected to hold exactly two groups, basics and then
        // loops.
        assertEquals(2, groupsOf(screen).getGroupCount());
        assertEquals("loops", groupsOf(screen).getGroup(1));
        // getChild(1, 1) is the second item of the second group, loops.
        assertEquals("while loop", groupsOf(screen).getChild(1, 1));
        // Shown titles are capitalised while header extras and stored children are lower case; for
        // example, tapping Hello world sends the header hello world.
        assertOpensAssetPage(openPage(screen, 0, "Hello world"), "hello world", "hello_world.html");
        assertOpensAssetPage(openPage(screen, 1, "While loop"), "while loop", "while_loop.html");
    }

    @Test
    public void examplesOnlineTakeTheResponseOrOfferOfflineAfterTimeout() throws Exception {
        cprogrammingexamples screen = start(cprogrammingexamples.class);
        // loadJson takes a reply body directly; going by the assertions, each object becomes one
        // group named by subname, with its items as children.
        screen.loadJson("[{\"subname\":\"pointers\",\"items\":[\"swap\",\"arrays\"],"
                + "\"html\":[\"swap.html\",\"arrays.html\"]}]");
        waitForGroup(screen, "pointers");
        // Only the reply's single group is listed.
        assertEquals(1, groupsOf(screen).getGroupCount());
        assertEquals("arrays", groupsOf(screen).getChild(0, 1));

        // A second, fresh screen is given no reply at all, so it must time out and fall back to
        // the offline list that starts with basics.
        assertTimeoutOffersOffline(start(cprogrammingexamples.class), "basics");
    }

    @Test
    public void tutorialOfflineReadsHashAsCommaAndOpensItsPages() throws Exception {
        TestSupport.goOffline();
        cprogrammingtutorial screen = start(cprogrammingtutorial.class);
        waitForGroup(screen, "introduction");
        assertEquals(2, groupsOf(screen).getGroupCount());
        // Going by this test's name, the offline tutorial data holds '#' where the shown title has
        // a comma, and the child must read with the comma.
        assertEquals("variables, constants", groupsOf(screen).getChild(1, 0));
        assertOpensAssetPage(openPage(screen, 1, "Variables, constants"), "variables, constants",
                "tutorial_variables.html");
    }

    @Test
    public void tutorialOnlineTakesTheResponseAsItComesOrOffersOfflineAfterTimeout() throws Exception {
        cprogrammingtutorial screen = start(cprogrammingtutorial.class);
        screen.startJsonLoad("[{\"subname\":\"files\",\"items\":[\"open# close\"],\"html\":[\"files.html\"]}]");
        waitForGroup(screen, "files");
        // Online text is expected to keep its '#' as it came: open# close is shown unchanged,
        // unlike the offline data.
        assertEquals("open# close", groupsOf(screen).getChild(0, 0));

        assertTimeoutOffersOffline(start(cprogrammingtutorial.class), "introduction");
    }

    @Test
    public void tutorialOnlineOffersRetryWhenTheReplyDoesNotParse() throws Exception {
        cprogrammingtutorial screen = start(cprogrammingtutorial.class);
        screen.startJsonLoad("<html>Service Unavailable</html>");
        // The test waits for jsonTask to finish and then for the 10 s timeout, so either path may
        // show the panel; it only checks that the panel is visible by then.
        TestSupport.waitUntil(() -> screen.jsonTask.getStatus() == AsyncTask.Status.FINISHED);
        idleFor(10);
        assertRetryPanel(screen, View.VISIBLE);
    }

    private static long volleyDispatchers() {
        // Counts live Volley NetworkDispatcher threads. A started RequestQueue runs several of
        // them, so a count back at its starting value shows that the queue was stopped.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void tutorialKeepsOneRequestQueueThroughRetryAndStopsItWhenLeft() throws Exception {
        // The baseline is taken before the screen starts, so dispatcher threads already running
        // elsewhere do not count against this screen.
        long before = volleyDispatchers();
        ActivityController<cprogrammingtutorial> controller = Robolectric.buildActivity(cprogrammingtutorial.class).setup();
        cprogrammingtutorial screen = controller.get();
        // networkTask is the tutorial's online load; it must finish and time out before Retry is
        // pressed, and the same wait follows the retried load.
        TestSupport.waitUntil(() -> screen.networkTask.getStatus() == AsyncTask.Status.FINISHED);
        idleFor(10);
        screen.findViewById(R.id.retry_).performClick();
        TestSupport.waitUntil(() -> screen.networkTask.getStatus() == AsyncTask.Status.FINISHED);
        // The full teardown must stop every dispatcher the screen started, retry included,
        // bringing the count back to the baseline.
        controller.pause().stop().destroy();
        TestSupport.waitUntil(() -> volleyDispatchers() == before);
    }

    @Test
    public void frequentlyAskedOfflineListsTheAssetAndOpensItsPageUnderItsHeader() throws Exception {
        TestSupport.goOffline();
        frequetlyasked screen = start(frequetlyasked.class);
        // The offline frequently asked asset is expected to hold two questions; waiting on the
        // adapter covers a load that finishes on a background thread.
        TestSupport.waitUntil(() -> screen.adapter.getItemCount() == 2);
        // Both question screens send their section name as the header, not the tapped question's
        // title.
        assertOpensAssetPage(openQuestion(screen, "What is the difference between malloc and calloc?"),
                "Frequently Asked", "faq_malloc_calloc.html");
    }

    @Test
    public void interviewOfflineListsTheAssetAndOpensItsPageUnderItsHeader() throws Exception {
        TestSupport.goOffline();
        interviewasked screen = start(interviewasked.class);
        TestSupport.waitUntil(() -> screen.adapter.getItemCount() == 2);
        assertOpensAssetPage(openQuestion(screen, "What is a dangling pointer?"),
                "Interview Questions", "interview_dangling_pointer.html");
    }

    private static void assertInterstitialOnEveryThirdPage(Runnable openPage) {
        long before = TestSupport.interstitialsShown();
        for (int page = 1; page <= 6; page++) {
            openPage.run();
            // The expected count is before + page / 3: pages 1 and 2 add nothing, page 3 adds one,
            // pages 4 and 5 keep it and page 6 adds a second, so the third and sixth opens each
            // show one interstitial.
            assertEquals("page " + page, before + page / 3, TestSupport.interstitialsShown());
        }
    }

    @Test
    public void everyThirdPageOpenedInEachSectionShowsAnInterstitialAndTheCountStartsAgain() throws Exception {
        // Offline, each screen lists its bundled asset and no online load or timeout runs during
        // the opens.
        TestSupport.goOffline();
        cprogrammingexamples examples = start(cprogrammingexamples.class);
        waitForGroup(examples, "basics");
        assertInterstitialOnEveryThirdPage(() -> openPage(examples, 0, "Sum of two numbers"));
        // Each section gets the same six opens, so in all four sections in turn a show is expected
        // on its third and sixth open.
        cprogrammingtutorial tutorial = start(cprogrammingtutorial.class);
        waitForGroup(tutorial, "introduction");
        assertInterstitialOnEveryThirdPage(() -> openPage(tutorial, 0, "What is C"));
        frequetlyasked frequently = start(frequetlyasked.class);
        TestSupport.waitUntil(() -> frequently.adapter.getItemCount() == 2);
        assertInterstitialOnEveryThirdPage(() -> openQuestion(frequently, "What is a pointer?"));
        interviewasked interview = start(interviewasked.class);
        TestSupport.waitUntil(() -> interview.adapter.getItemCount() == 2);
        assertInterstitialOnEveryThirdPage(() -> openQuestion(interview, "What does the static keyword do?"));
    }

    /** After a timeout, Retry hides the panel and starts a new online load, which times out again. */
    private static <T extends Activity> void assertRetryStartsTheOnlineLoad(T screen, Function<T, AsyncTask<?, ?, ?>> onlineLoad) {
        idleFor(10);
        assertRetryPanel(screen, View.VISIBLE);
        AsyncTask<?, ?, ?> timedOut = onlineLoad.apply(screen);
        // The timed-out online task is expected to have been cancelled, not left running.
        assertTrue(timedOut.isCancelled());
        screen.findViewById(R.id.retry_).performClick();
        assertRetryPanel(screen, View.GONE);
        // Retry must create a new task object, because an AsyncTask can be executed only once and
        // a second execute throws.
        assertNotSame(timedOut, onlineLoad.apply(screen));
        idleFor(10);
        assertRetryPanel(screen, View.VISIBLE);
    }

    @Test
    public void retryStartsTheOnlineLoadAgainInEachSection() {
        // Each section keeps its online task in a differently named field; both question screens
        // use fetchTask.
        assertRetryStartsTheOnlineLoad(start(cprogrammingexamples.class), screen -> screen.onlineTask);
        assertRetryStartsTheOnlineLoad(start(cprogrammingtutorial.class), screen -> screen.networkTask);
        assertRetryStartsTheOnlineLoad(start(frequetlyasked.class), screen -> screen.fetchTask);
        assertRetryStartsTheOnlineLoad(start(interviewasked.class), screen -> screen.fetchTask);
    }
}
