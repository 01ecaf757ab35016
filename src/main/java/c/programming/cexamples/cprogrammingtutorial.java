/*
 * Shows a C tutorial as an expandable list of groups whose children open HTML pages. onCreate
 * checks the network and either starts NetworkLoadTask, which queues a Volley request whose reply
 * goes through startJsonLoad to JsonLoadTask, or starts OfflineLoadTask, which reads a bundled
 * asset. Each load task swaps the three shared collections for fresh ones in onPreExecute, fills
 * them in the background, and then hands them to TutorialAdapter.updateData on the UI thread. A
 * ten-second timeout either just dismisses the progress dialog or cancels the pending online work
 * and shows retry and offline buttons. Tapping a child opens Webview_Activity and counts clicks
 * toward an interstitial ad.
 */
package c.programming.cexamples;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import c.programming.cexamples.utility.AdManager;
import c.programming.cexamples.utility.AppConfig;
import c.programming.cexamples.utility.NetworkChecker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class cprogrammingtutorial extends AppCompatActivity {
    /**
     * Appended after AppConfig.serverPath to form the path of the online tutorial JSON.
     */
    private static String jsonPath = "/c/online_ctutorial.json";
    ExpandableListView expandableList;
    int pageIndex = 0;
    ProgressDialog progressDialog;
    ArrayList<String> subnames = new ArrayList<>();
    /**
     * Keyed by group name. TutorialAdapter pairs a child's title here with the HTML path at the
     * same index in htmlByName.
     */
    HashMap<String, ArrayList<String>> itemsByName = new HashMap<String, ArrayList<String>>();
    HashMap<String, ArrayList<String>> htmlByName = new HashMap<String, ArrayList<String>>();
    RelativeLayout offlineLayout;
    Context context;
    NetworkLoadTask networkTask;
    JsonLoadTask jsonTask;
    TextView retryButton, offlineButton;
    /**
     * True while an online load is still pending. Every load task that completes sets it to
     * false, which turns the timeout into a plain dismiss.
     */
    private boolean isOnline = true;
    private Runnable timeoutRunnable;
    private Handler timeoutHandler;
    RequestQueue requestQueue;
    AdManager adManager;
    TutorialAdapter adapter;

    /**
     * Sizes the buffer from available() and fills it with one read call. The bytes are decoded
     * with the platform default charset.
     */
    public static String readAsset(String assetName, Context context) throws IOException {
        InputStream is = context.getAssets().open(assetName);
        byte[] buffer = new byte[is.available()];
        is.read(buffer);
        is.close();
        return new String(buffer);
    }

    /**
     * Does the same as onBackPressed. Its public void (View) signature lets a layout bind it as a
     * click handler.
     */
    public void BackPressed(View v) {
        // The dialog is dismissed before finishing so its window does not outlive the activity.
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();
        finish();
        super.onBackPressed();
    }

    /**
     * Called from the Volley success listener with the raw reply. From Honeycomb on, the parse
     * runs on the thread pool rather than the serial executor; both branches keep the task in
     * jsonTask so the timeout can cancel it.
     */
    public void startJsonLoad(String s) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            jsonTask = new JsonLoadTask(s);
            jsonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            jsonTask = new JsonLoadTask(s);
            jsonTask.execute();
        }
    }

    public String fetchOnlineData() {
        StringRequest simpleRequest = new StringRequest(
                "https://" + getResources().getString(R.string.Main_Body) + "/" + AppConfig.serverPath + jsonPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        startJsonLoad(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                    }
                });
// Add the request to the RequestQueue.
        requestQueue.add(simpleRequest.setTag(context));
        return "";
    }

    @Override
    public void onBackPressed() {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending timeout keeps it from touching views of a destroyed activity.
        // Stopping the queue halts request dispatch.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_cprogrammingtutorial);
        context = this;
        adManager = new AdManager();
        adManager.initialize(context);
        adManager.loadBanner(findViewById(R.id.adView));
        expandableList = findViewById(R.id.lvExp);
        offlineLayout = findViewById(R.id.retry_offline);
        offlineLayout.setVisibility(View.GONE);
        retryButton = findViewById(R.id.retry_);
        offlineButton = findViewById(R.id.Offline_);
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // One dialog instance is shared by the initial load, retry and offline loads, and every
        // completion path dismisses it.
        progressDialog.setMessage("Please Wait...");

        // Created on the main thread in onCreate, so the timeout runs on the UI thread and may
        // change views directly.
        timeoutHandler = new Handler();
        requestQueue = Volley.newRequestQueue(this);
        // Reads isOnline at fire time. A finished load or an offline start only closes the dialog,
        // while a still-pending online load is abandoned in favour of the retry and offline
        // choices.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isOnline) { // Only dismiss when offline
                    progressDialog.dismiss();
                    offlineLayout.setVisibility(View.GONE);
                } else {
                    // A reply that comes after the timeout is dropped, so it cannot load beside a
                    // retry or the offline list.
                    requestQueue.cancelAll(context);
                    // cancel(true) interrupts a JsonLoadTask sleeping after its parse, so its
                    // onPostExecute never runs and the old reply cannot replace what a later load
                    // shows.
                    if (networkTask != null) networkTask.cancel(true);
                    if (jsonTask != null) jsonTask.cancel(true);
                    offlineLayout.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }
        };

        // Posted for every start, online or offline. With offline, isOnline is already false, so
        // firing only dismisses the dialog.
        timeoutHandler.postDelayed(timeoutRunnable, 10000);

        // Retry hides the panel, shows the dialog again, re-arms the ten-second timeout and queues
        // a new request. isOnline is still true here, so a second timeout shows the panel again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        // show() can throw BadTokenException when the activity window is no longer
                        // valid; the load continues without the dialog.
                        progressDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                    timeoutHandler.postDelayed(timeoutRunnable, 10000);
                    networkTask = new NetworkLoadTask();
                    networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    try {
                        progressDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                    timeoutHandler.postDelayed(timeoutRunnable, 10000);
                    networkTask = new NetworkLoadTask();
                    networkTask.execute();
                }
            }
        });
        // The offline choice posts no timeout, because the asset read has no network wait to
        // abandon.
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        progressDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                    new OfflineLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    try {
                        progressDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                    new OfflineLoadTask().execute();
                }
            }
        });
        // The adapter starts on the initial empty collections. Each load later replaces the fields
        // with new objects, so results reach the list only through updateData.
        adapter = new TutorialAdapter(getApplicationContext(), subnames, itemsByName, htmlByName);
        expandableList.setAdapter(adapter);
        // The result decides the path once: online starts the Volley flow, and offline goes
        // straight to the bundled asset.
        if (NetworkChecker.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())) {
            isOnline = true; // Mark as online
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    progressDialog.show();
                } catch (WindowManager.BadTokenException e) {
                }
                networkTask = new NetworkLoadTask();
                networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                try {
                    progressDialog.show();
                } catch (WindowManager.BadTokenException e) {
                }
                networkTask = new NetworkLoadTask();
                networkTask.execute();
            }

        } else {
            isOnline = false; // Mark as offline
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    progressDialog.show();
                } catch (WindowManager.BadTokenException e) {
                }
                new OfflineLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                try {
                    progressDialog.show();
                } catch (WindowManager.BadTokenException e) {
                }
                new OfflineLoadTask().execute();
            }
        }
    }

    /**
     * Its background step only queues the Volley request, and Volley does the network work on its
     * own threads. The reply is parsed later by JsonLoadTask, so this task's completion changes
     * nothing on screen.
     */
    public class NetworkLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void loadOnline(Void... params) {
            try {
                fetchOnlineData();
            } catch (Exception e) {
                Log.v("Exception :", e.getMessage());
            }
            return null;
        }

        /**
         * Left without UI work because completion here only means the request was queued, not that
         * data arrived.
         */
        protected void handleResult(Void dummy) {
            // No UI updates here; JsonLoadTask will handle them
            super.onPostExecute(dummy);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadOnline(params);
        }

        @Override
        protected void onPostExecute(Void Res) {
            handleResult(Res);
        }
    }

    /**
     * Loads groups from the bundled offline_ctutorial.json. Each array element needs "subname",
     * "items" and "html" strings.
     */
    public class OfflineLoadTask extends AsyncTask<Void, Void, Void> {
        protected Void parseOfflineJson(Void... params) {
            JSONArray jArray;
            try {
                jArray = new JSONArray(readAsset("offline_ctutorial.json", getApplicationContext()));
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    String subname = jObject.getString("subname");
                    String itemsStr = jObject.getString("items");
                    String htmlStr = jObject.getString("html");
                    // Both strings are split on commas before brackets and quotes are stripped.
                    // For items, "#" then turns back into a comma. Example: ["if#else","loops"]
                    // splits into ["if#else" and "loops"], giving if,else and loops.
                    String[] itemsarr = itemsStr.split(",");
                    String[] htmlarr = htmlStr.split(",");
                    ArrayList<String> itemsList = new ArrayList<>();
                    ArrayList<String> htmlList = new ArrayList<>();

                    for (int j = 0; j < itemsarr.length; j++) {
                        itemsList.add(itemsarr[j].replace("[", "").replace("]", "").replace("#", ",").replace("\"", ""));
                    }
                    for (int j = 0; j < htmlarr.length; j++) {
                        String cur = htmlarr[j].replace("[", "").replace("]", "");
                        // Drops the first character and everything from the last quote on, then
                        // every "/", and puts the asset base before the name. Example: "intro.html"
                        // becomes file:///android_asset/intro.html. An entry
                        // with no quote makes lastIndexOf return -1 and substring throw, which
                        // ends the loop; groups added before it are kept.
                        htmlList.add(AppConfig.getInstance().assetBase + cur.substring(1, cur.lastIndexOf("\"")).replace("/", ""));
                    }
                    // A repeated subname appends a second group, while put replaces that name's
                    // lists, so both groups show the later entry's children.
                    subnames.add(subname);
                    itemsByName.put(subname, itemsList);
                    htmlByName.put(subname, htmlList);
                }
            } catch (Exception e) {
                Log.v("Exception :", e.getMessage());
            }
            return null;
        }

        /**
         * Runs on the UI thread after the parse. It passes the newly filled collections to the
         * adapter and clears isOnline so a later timeout only dismisses the dialog.
         */
        protected void handleResult(Void dummy) {
            adapter.updateData(subnames, itemsByName, htmlByName);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            isOnline = false; // Mark as offline
            super.onPostExecute(dummy);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return parseOfflineJson(params);
        }

        @Override
        protected void onPostExecute(Void Res) {
            handleResult(Res);
        }

        /**
         * Runs on the UI thread before the background parse. It gives the parse fresh collections,
         * so a reload does not append to earlier groups. The adapter keeps showing the old ones
         * until updateData.
         */
        @Override
        protected void onPreExecute() {
            itemsByName = new HashMap<String, ArrayList<String>>();
            htmlByName = new HashMap<String, ArrayList<String>>();
            subnames = new ArrayList<String>();
            super.onPreExecute();
        }
    }

    /**
     * Parses the server reply passed to its constructor into the shared collections and shows
     * them. A timeout's cancel(true) stops it before it reaches the screen.
     */
    public class JsonLoadTask extends AsyncTask<Void, Void, Void> {
        String json;

        JsonLoadTask(String json) {
            this.json = json;
        }

        protected Void parseJson(Void... params) {
            JSONArray jArray;
            try {
                jArray = new JSONArray(json);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    String subname = jObject.getString("subname");
                    String itemsStr = jObject.getString("items");
                    String htmlStr = jObject.getString("html");
                    String[] itemsarr = itemsStr.split(",");
                    String[] htmlarr = htmlStr.split(",");
                    ArrayList<String> itemsList = new ArrayList<>();
                    ArrayList<String> htmlList = new ArrayList<>();
                    for (int j = 0; j < itemsarr.length; j++) {
                        // Unlike the asset path, "#" is left as is. Each html entry is also kept
                        // after stripping brackets and quotes, with no asset base added:
                        // ["ptr/a.html"] gives ptr/a.html.
                        itemsList.add(itemsarr[j].replace("[", "").replace("]", "").replace("\"", ""));
                    }
                    for (int j = 0; j < htmlarr.length; j++) {
                        htmlList.add(htmlarr[j].replace("[", "").replace("]", "").replace("\"", ""));
                    }
                    subnames.add(subname);
                    itemsByName.put(subname, itemsList);
                    htmlByName.put(subname, htmlList);
                }
                // Holds the result for one second before onPostExecute. This sleep is where a
                // timeout's cancel(true) interrupt lands.
                Thread.sleep(1000);
            } catch (Exception e) {
                // An interrupt has no message, and Log rejects a null one. A reply that does not
                // parse is no load: cancelled, the task skips onPostExecute and the timeout
                // offers retry.
                Log.v("Exception :", e.toString());
                cancel(false);
            }
            return null;
        }

        /**
         * Same hand-off as the offline task. Clearing isOnline marks the online load as done, so
         * the pending timeout only dismisses the dialog.
         */
        protected void handleResult(Void dummy) {
            adapter.updateData(subnames, itemsByName, htmlByName);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            isOnline = false;
            super.onPostExecute(dummy);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return parseJson(params);
        }

        @Override
        protected void onPostExecute(Void Res) {
            handleResult(Res);
        }

        @Override
        protected void onPreExecute() {
            itemsByName = new HashMap<String, ArrayList<String>>();
            htmlByName = new HashMap<String, ArrayList<String>>();
            subnames = new ArrayList<String>();
            super.onPreExecute();
        }
    }

    /**
     * Groups come from groupNames by position. Each group's children are looked up by name in
     * childItems for titles and in childHtml for page paths, with the two lists matched by index.
     */
    public class TutorialAdapter extends BaseExpandableListAdapter {
        private Context context;
        private ArrayList<String> groupNames;
        private HashMap<String, ArrayList<String>> childItems;
        private HashMap<String, ArrayList<String>> childHtml;
        String currentChildText;

        public TutorialAdapter(Context context, ArrayList<String> groupNames,
                               HashMap<String, ArrayList<String>> childItems, HashMap<String, ArrayList<String>> childHtml) {
            this.context = context;
            this.groupNames = groupNames;
            this.childItems = childItems;
            this.childHtml = childHtml;
        }

        /**
         * Returns the HTML path for a child, which getChildView's click handler sends as
         * file_path. It throws if the group's html list is shorter than its items list.
         */
        public Object getChildAt(int groupPosition, int childPosition) {
            String groupName = groupNames.get(groupPosition);
            return childHtml.get(groupName).get(childPosition);
        }

        /**
         * Swaps in the caller's collections by reference and redraws. Later changes to those
         * objects show only after another notify.
         */
        public void updateData(ArrayList<String> subnames,
                               HashMap<String, ArrayList<String>> items, HashMap<String, ArrayList<String>> html) {
            this.groupNames = subnames;
            childItems = items;
            childHtml = html;
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String groupName = groupNames.get(groupPosition);
            return childItems.get(groupName).get(childPosition);
        }

        /**
         * Positions serve as ids, which fits hasStableIds returning false.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final String childText = (String) getChild(groupPosition, childPosition);
            this.currentChildText = childText;
            // A recycled row is reused, and only its text and click handler are rebound below.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.cprogramming_tutorial_item, null);
            }
            TextView txtListChild = convertView.findViewById(R.id.cprogramming_tutorial_child);
            LinearLayout child = convertView.findViewById(R.id.cprogramming_tutorial_childp);
            // Capitalize first letter
            String displayText = childText.substring(0, 1).toUpperCase() + childText.substring(1);
            // The shown text is the capitalized title: "loops" shows as "Loops". An empty title
            // would already have thrown in substring(0, 1).
            this.currentChildText = displayText;
            txtListChild.setText(displayText);

            // Set OnClickListener
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), Webview_Activity.class);
                    // file_path is the HTML path and header is the raw title, not the capitalized
                    // one.
                    intent.putExtra("file_path", getChildAt(groupPosition, childPosition).toString());
                    intent.putExtra("header", getChild(groupPosition, childPosition).toString());
                    // NEW_TASK is added because the adapter's context is the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // AppConfig.tutorialClickCount is static, so the count carries over between activity
                    // instances. Every third click shows an interstitial and resets it to 0.
                    AppConfig.tutorialClickCount++;
                    if (AppConfig.tutorialClickCount >= 3) {
                        AppConfig.tutorialClickCount = 0;
                        adManager.showInterstitial(cprogrammingtutorial.this.context);
                    }
                }
            });

            return convertView;
        }

        /**
         * The count comes from the titles list, so childHtml must hold at least as many entries
         * for taps to work.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            String groupName = groupNames.get(groupPosition);
            return childItems.get(groupName).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupNames.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupNames.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            String groupName = (String) getGroup(groupPosition);
            // The same reuse applies to group rows. Only the indicator and header are rebound.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.cprogramming_tutorial_group, null);
            }
            // Update ImageView based on expanded state
            ImageView indicator = convertView.findViewById(R.id.tutorial_indicator);
            // Shows the up arrow while the group is expanded and the down arrow while it is
            // collapsed.
            indicator.setImageResource(isExpanded ? R.drawable.up : R.drawable.down);

            TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            // Capitalize first letter
            String displayName = groupName.substring(0, 1).toUpperCase() + groupName.substring(1);
            // An empty group name would throw in the substring above. Otherwise "pointers" shows
            // as "Pointers".
            lblListHeader.setText(displayName);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returns true so child rows take touches and their click handlers can open the page.
            return true;
        }
    }

}
