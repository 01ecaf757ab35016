/*
 * Shows one web page in a WebView under a heading, with a banner ad and a progress dialog while
 * pages load. The caller supplies the page URL in the extra file_path and the heading in header;
 * the extras must be present or onCreate fails. PageClient keeps link navigation inside the
 * WebView: it shows the dialog when a load starts and dismisses it when the page finishes. The
 * back key closes the activity rather than going back in page history.
 */
package c.programming.cexamples;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import c.programming.cexamples.utility.AdManager;


public class Webview_Activity extends Activity {
    WebView webView;
    TextView heading;
    AdManager adManager;
    ProgressDialog progressDialog;
    public void BackPressed(View view)
    {
        finish();
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        adManager = new AdManager();
        adManager.loadBanner(findViewById(R.id.adView));
        webView = findViewById(R.id.webview);
        heading = findViewById(R.id.heading_text);


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

//zoomable html using webview
        webSettings.setBuiltInZoomControls(true);

        webSettings.setSupportZoom(true);
        // A scale of 0 means default scaling. Together with overview mode and the wide viewport,
        // the page is zoomed out to fit the screen width.
        webView.setInitialScale(0);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setUseWideViewPort(true);



        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);



        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        webView.setScrollbarFadingEnabled(false);


        // Pinch zoom stays on through the built-in controls, while the on-screen zoom buttons are
        // hidden.
        webView.getSettings().setDisplayZoomControls(false);





        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait Loading...");
        progressDialog.show();
        webView.setWebViewClient(new PageClient());
        webView.loadUrl(getIntent().getExtras().getString("file_path"));
        heading.setText(getIntent().getExtras().getString("header"));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);


    }


    private class PageClient extends WebViewClient

    {

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Returning true after loading the URL itself keeps links from opening in another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            return true;
        }
    }


}
