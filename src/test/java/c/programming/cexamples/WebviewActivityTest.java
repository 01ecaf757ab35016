/*
 * Robolectric test of the page viewer. Built from an intent carrying file_path and header, it must
 * load that URL, show the header and request one banner. It must keep a wait dialog open until its
 * WebViewClient reports the page finished. It must stay open on a volume key and finish when its
 * Back button is tapped.
 */
package c.programming.cexamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void loadsTheGivenPageUnderItsHeadingUntilFinishedAndOnlyBackCloses() {
        String page = "file:///android_asset/for_loop.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Webview_Activity.class)
                .putExtra("file_path", page)
                .putExtra("header", "for loop");
        Webview_Activity viewer = Robolectric.buildActivity(Webview_Activity.class, intent).setup().get();

        WebView webView = viewer.findViewById(R.id.webview);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals("for loop", ((TextView) viewer.findViewById(R.id.heading_text)).getText().toString());
        // AdView.loadAd logs once per call, so a single entry means exactly one banner request.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());

        // getLatestDialog returns the wait dialog here because no other dialog was shown after
        // setup.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Robolectric's WebView does not really load pages, so the test calls onPageFinished
        // itself to end the wait.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        assertFalse(wait.isShowing());

        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(viewer.isFinishing());
        TestSupport.click(viewer.getWindow().getDecorView(), "Back");
        assertTrue(viewer.isFinishing());
    }
}
