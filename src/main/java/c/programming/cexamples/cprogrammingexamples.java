/*
 * Shows grouped C example titles in an expandable list and opens the tapped one in
 * Webview_Activity. The list comes from a JSON array fetched with Volley when the network is up,
 * or else from the bundled asset offline_cexample.json. Either way the JSON is parsed on a
 * background AsyncTask into the three shared collections below, and onPostExecute hands them to
 * ExampleListAdapter. A 10-second timeout runnable either just closes the progress dialog or
 * cancels the online load and offers retry or offline loading. The isOnline flag decides which of
 * the two it does.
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import c.programming.cexamples.utility.AdManager;
import c.programming.cexamples.utility.AppConfig;
import c.programming.cexamples.utility.NetworkChecker;

public class cprogrammingexamples extends AppCompatActivity
{

    /**
     * Group titles in display order; the adapter finds each group's entries by looking these
     * strings up in the two maps below.
     */
    ArrayList<String> groupNames=new ArrayList<>();
    /**
     * Per group title, the display titles of its examples; the index of a title matches the index
     * of its page in htmlByGroup.
     */
    HashMap<String, ArrayList<String>> itemsByGroup =new HashMap<>();
    /**
     * Per group title, the page paths passed as "file_path" when a child row is tapped. Parallel
     * by index to itemsByGroup.
     */
    HashMap<String, ArrayList<String>> htmlByGroup =new HashMap<>();

    ExpandableListView expandableListView;
    ExampleListAdapter adapter;
    ProgressDialog progressDialog;
    OnlineLoadTask onlineTask;
    RelativeLayout retryOfflineLayout;
     TextView retryButton;
     TextView offlineButton;
    JsonParseTask parseTask;
   /**
    * Appended after the host and AppConfig.serverPath to form the online JSON URL.
    */
   private static String onlineJsonPath="/c/online_cexample.json";
    /**
     * Set from the network check in onCreate and cleared by both parse tasks when they finish. The
     * timeout shows the retry/offline panel only while it is still true.
     */
    private boolean isOnline = true;
    AdManager adManager;
    Context context;
    private Handler timeoutHandler;
    RequestQueue requestQueue;
    private Runnable timeoutRunnable;
    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes the bytes
     * with the platform default charset.
     */
    public static  String readAssetFile(String fileName,Context context) throws IOException {

        InputStream is = context.getAssets().open(fileName);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        return new String(buffer);
    }

    /**
     * Same steps as onBackPressed, for a view that calls this directly. The dialog is dismissed
     * before finish() so it is not left attached to a closing window.
     */
    public   void BackPressed(View v)
    {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
        }
        finish();
        super.onBackPressed();

    }

    /**
     * Runs on the main thread from the Volley response. It starts a JsonParseTask on the response
     * body; on API 11 and up it uses the thread pool, so parsing need not wait behind other
     * AsyncTasks.
     */
    public void loadJson(String js)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            parseTask = new JsonParseTask(js);
            parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            parseTask = new JsonParseTask(js);
            parseTask.execute();
        }

    }

    /**
     * Only queues the request and returns "" at once; the data arrives later through onResponse
     * and then loadJson. On error the stack trace is printed and nothing else happens, so the
     * pending timeout is what shows the retry panel.
     */
    public  String fetchOnlineJson()
    {

        StringRequest stringRequest = new StringRequest("https://" + getResources().getString(R.string.Main_Body) + "/" + AppConfig.serverPath+onlineJsonPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                loadJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        });
        // The context tag lets the timeout runnable cancel exactly this activity's requests with
        // cancelAll(context).
        requestQueue.add(stringRequest.setTag(context));
        return "";
    }

    @Override
    public void onBackPressed() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Removing the pending timeout keeps it from touching the dialog and layouts after the
     * activity is gone. Stopping the queue halts its dispatchers.
     */
    @Override
    protected void onDestroy() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cprogrammingexamples);

        context = this;

        adManager = new AdManager();
        adManager.initialize(context);
        adManager.loadBanner(findViewById(R.id.adView));

        expandableListView = findViewById(R.id.lvExp);
        retryOfflineLayout = findViewById(R.id.retry_offline);
        retryOfflineLayout.setVisibility(View.GONE);
        retryButton= findViewById(R.id.retry_);
        offlineButton= findViewById(R.id.Offline_);
        // One dialog is shared by every load path; each path shows it and the parse tasks or the
        // timeout dismiss it.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please Wait...");
        adapter = new ExampleListAdapter(getApplicationContext(), groupNames, itemsByGroup, htmlByGroup);
        expandableListView.setAdapter(adapter);

        // After 10 seconds, a still pending load is cancelled and the retry/offline choice is shown
        timeoutHandler = new Handler();
        requestQueue = Volley.newRequestQueue(this);
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // isOnline is false here after a parse task has finished or when the device
                // started offline. In that case only the dialog is closed.
                if (!isOnline) {
                    progressDialog.dismiss();
                    retryOfflineLayout.setVisibility(View.GONE);
                } else {
                    // A load still pending: drop queued requests and cancel both tasks. A
                    // cancelled JsonParseTask skips onPostExecute, so the adapter keeps its old
                    // data.
                    requestQueue.cancelAll(context);
                    if (onlineTask != null) {
                        onlineTask.cancel(true);
                    }
                    if (parseTask != null)
                        parseTask.cancel(true);
                    retryOfflineLayout.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }
        };
        // The timer starts together with the first load. For an offline start it only closes the
        // dialog when it fires.
        timeoutHandler.postDelayed(timeoutRunnable, 10000);

        // Retry shows the dialog again and arms a fresh 10-second timeout before restarting the
        // online load. isOnline is still true here, so a second failure brings the panel back.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryOfflineLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        progressDialog.show();
                    }
                    catch(WindowManager.BadTokenException e)
                    {

                    }
                    timeoutHandler.postDelayed(timeoutRunnable, 10000);
                    onlineTask = new OnlineLoadTask();
                    onlineTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    try {
                        progressDialog.show();
                    }
                    catch(WindowManager.BadTokenException e)
                    {

                    }
                    timeoutHandler.postDelayed(timeoutRunnable, 10000);
                    onlineTask = new OnlineLoadTask();
                    onlineTask.execute();
                }
            }
        });


        // Offline loading arms no new timeout. OfflineLoadTask closes the dialog itself in
        // onPostExecute.
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               retryOfflineLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        progressDialog.show();
                    }
                    catch(WindowManager.BadTokenException e)
                    {

                    }
                    new OfflineLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
                else
                {
                    try {
                        progressDialog.show();
                    }
                    catch(WindowManager.BadTokenException e)
                    {

                    }
                    new OfflineLoadTask().execute();
                }
            }
        });

        // Chooses the first source. A reachable network means the Volley path; otherwise the asset
        // file is read straight away.
        if (NetworkChecker.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext()))
        {
            isOnline=true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // show() can throw BadTokenException when the window token is no longer valid. It
                // is swallowed so the load still starts.
                try {
                    progressDialog.show();
                }
                catch(WindowManager.BadTokenException e)
                {

                }
                onlineTask = new OnlineLoadTask();
                onlineTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                try {
                    progressDialog.show();
                }
                catch(WindowManager.BadTokenException e)
                {

                }
                onlineTask = new OnlineLoadTask();
                onlineTask.execute();
            }
        }
        else {
            isOnline = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    progressDialog.show();
                }
                catch(WindowManager.BadTokenException e)
                {

                }
                new OfflineLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                try {
                    progressDialog.show();
                }
                catch(WindowManager.BadTokenException e)
                {

                }
                new OfflineLoadTask().execute();
            }
        }



    }

    /**
     * Its background step only enqueues the Volley request, so the task finishes almost at once.
     * The real data path continues in onResponse.
     */
    public class OnlineLoadTask extends AsyncTask<Void, Void, Void> {
        protected Void fetchOnlineInBackground(Void... voids) {
            try {
                // Any exception from building or queueing the request is only logged; the timeout
                // then handles the missing data.
                fetchOnlineJson();
            } catch (Exception e) {
                Log.v("Exception :", e.getMessage());
            }

            return null;
        }

        protected void applyResult(Void voids) {
            super.onPostExecute(voids);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return fetchOnlineInBackground(params);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            applyResult(aVoid);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }
    }

    /**
     * Parses the online JSON string into fresh collections and pushes them to the adapter. If
     * parsing fails, the task is cancelled so the old list stays.
     */
    public class JsonParseTask extends AsyncTask<Void, Void, Void> {

        String json;
        JsonParseTask(String js)
        {
            json=js;
        }

        /**
         * Each array element needs "subname", "items" and "html". For an array value, getString
         * yields its JSON text, which is then split by hand.
         */
        protected Void parseJsonInBackground(Void... voids) {


            try {

                JSONArray jsonArray = new JSONArray(json);
                for(int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String subName = jsonObject.getString("subname");
                    String items = jsonObject.getString("items");
                    String html = jsonObject.getString("html");
                    // Splitting on commas, then removing brackets and quotes, turns ["Hello
                    // world","Sum"] into "Hello world" and "Sum". So a title or path must not
                    // contain a comma, or it would become two entries.
                    String[] itemEntries=items.split(",");
                    String[] htmlEntries=html.split(",");
                    ArrayList<String> itemList=new ArrayList<>();
                    ArrayList<String> htmlList=new ArrayList<>();
                    for (String entry:itemEntries)
                    {
                        String text=entry.replace("[","");
                        text=text.replace("]","");
                        text=text.replace("\"","");
                        itemList.add(text);
                    }
                    for (String entry:htmlEntries)
                    {
                        String text=entry.replace("[","");
                        text=text.replace("]","");
                        text=text.replace("\"","");
                        htmlList.add(text);
                    }
                    // A repeated subname is added to groupNames twice, but the map entry is
                    // overwritten. Both groups then show the later lists.
                    groupNames.add(subName);
                    itemsByGroup.put(subName,itemList);
                    htmlByGroup.put(subName,htmlList);
                }

                // Keeps the background thread busy one more second before onPostExecute. That time
                // counts inside the 10-second timeout window.
                Thread.sleep(1000);

            } catch (Exception e) {
                Log.v("Exception :", e.toString());
                // Cancelling means onPostExecute, and with it applyResult, is skipped. The dialog
                // stays open until the timeout shows the retry panel, because isOnline is still
                // true.
                cancel(false);
            }

            return null;
        }

        /**
         * Runs on the main thread with fully filled collections. It swaps them into the adapter,
         * closes the dialog and clears isOnline so a later timeout does not offer retry.
         */
        protected void applyResult(Void voids) {

            adapter.updateData(groupNames,itemsByGroup,htmlByGroup);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            isOnline=false;
            super.onPostExecute(voids);
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog.show();
            }
            catch(WindowManager.BadTokenException e)
            {

            }
            // New objects are assigned on the main thread before doInBackground runs. The adapter
            // keeps its old references and is not changed while the background thread fills these.
            itemsByGroup = new HashMap<>();
            htmlByGroup = new HashMap<>();
            groupNames = new ArrayList<>();
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            return parseJsonInBackground(params);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            applyResult(aVoid);
        }
    }


    /**
     * Same flow as JsonParseTask, but it reads the asset file and turns each html entry into a
     * path under AppConfig's asset base.
     */
    public class OfflineLoadTask extends AsyncTask<Void, Void, Void> {
        protected Void parseOfflineJsonInBackground(Void... voids)
        {
            try {

                // A failure inside the loop leaves the groups parsed so far. The catch only logs,
                // so onPostExecute still shows that partial list.
                JSONArray jsonArray = new JSONArray(readAssetFile("offline_cexample.json", getApplicationContext()));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String subName = jsonObject.getString("subname");
                    String items = jsonObject.getString("items");
                    String html = jsonObject.getString("html");
                    String[] itemEntries=items.split(",");
                    String[] htmlEntries=html.split(",");
                    ArrayList<String> itemList=new ArrayList<>();
                    ArrayList<String> htmlList=new ArrayList<>();
                    for (String entry:itemEntries)
                    {
                        String text=entry.replace("[","");
                        text=text.replace("]","");
                        text=text.replace("\"","");
                        itemList.add(text);
                    }
                    for (String entry:htmlEntries)
                    {
                        // Keep the text between the quotes, drop any slashes and put the asset base before it
                        String text=entry.replace("[","");
                        text=text.replace("]","");
                        // Example: the entry ["intro.html" loses its bracket to give "intro.html",
                        // and substring from index 1 to the last quote gives intro.html. Removing
                        // slashes and adding assetBase in front gives the final path.
                        htmlList.add(AppConfig.getInstance().assetBase + text.substring(1,text.lastIndexOf("\"")).replace("/", ""));
                    }
                    groupNames.add(subName);
                    itemsByGroup.put(subName,itemList);
                    htmlByGroup.put(subName,htmlList);
                }

            } catch (Exception e) {
                Log.v("Exception :", e.getMessage());
            }
            return null;
        }

        /**
         * Unlike the online task there is no cancel path, so this always runs and clears isOnline.
         */
        protected void applyResult(Void voids) {

            adapter.updateData(groupNames,itemsByGroup,htmlByGroup);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            isOnline=false;
            super.onPostExecute(voids);
        }

        @Override
        protected void onPreExecute()
        {

            // These are new objects, so the parse fills them while the adapter keeps showing its
            // previous data until updateData.
            itemsByGroup = new HashMap<>();
            htmlByGroup = new HashMap<>();
            groupNames = new ArrayList<>();
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            return parseOfflineJsonInBackground(params);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            applyResult(aVoid);
        }
    }


    /**
     * Holds references to the activity's collections, not copies, and replaces them only through
     * updateData. Each position is resolved by taking the group title and then looking up its
     * lists.
     */
    public class ExampleListAdapter extends BaseExpandableListAdapter {

        private Context context;
        private ArrayList<String> groupNames;
        private HashMap<String, ArrayList<String>> itemsByGroup;
        private HashMap<String, ArrayList<String>> htmlByGroup;

        public ExampleListAdapter(Context context, ArrayList<String> groupNames, HashMap<String, ArrayList<String>> itemsByGroup,HashMap<String, ArrayList<String>> htmlByGroup) {

            this.context = context;
            this.groupNames = groupNames;
            this.itemsByGroup = itemsByGroup;
            this.htmlByGroup = htmlByGroup;

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Assumes every name in groupNames has an entry in itemsByGroup, which both parse
            // tasks add together.
            return this.itemsByGroup.get(this.groupNames.get(groupPosition)).get(childPosition);
        }

        /**
         * Same lookup in htmlByGroup. The result is the page path opened for this child, at the
         * same index as its title.
         */
        public  Object getOfflineChild(int groupPosition, int childPosition)
        {
            return this.htmlByGroup.get(this.groupNames.get(groupPosition)).get(childPosition);
        }

        String selectedChildText;

        /**
         * Must be called on the main thread with collections no longer being written.
         * notifyDataSetChanged makes the list query the counts and views again.
         */
        public void updateData(ArrayList<String> groupNames, HashMap<String, ArrayList<String>> itemsByGroup,HashMap<String, ArrayList<String>> htmlByGroup)
        {
            this.groupNames = groupNames;
            this.itemsByGroup = itemsByGroup;
            this.htmlByGroup = htmlByGroup;
            notifyDataSetChanged();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

            selectedChildText = (String) getChild(groupPosition, childPosition);

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.cprogramming_example_item, null);
            }

            TextView child = view.findViewById(R.id.cprogramming_example_child);
            LinearLayout childRow = view.findViewById(R.id.cprogramming_example_childp);
            // Capitalizes only the first character, for example "hello world" becomes "Hello
            // world". It needs a non-empty title, since substring(0, 1) requires one character.
            selectedChildText = selectedChildText.substring(0, 1).toUpperCase() + selectedChildText.substring(1);

            child.setText(selectedChildText);

            childRow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(v.getContext(), Webview_Activity.class);
                    // The page path and the original, not capitalized, title are both read again
                    // at click time from the adapter's current data.
                    String filename  = getOfflineChild(groupPosition,childPosition).toString();
                    intent.putExtra("file_path",filename);
                    String header  = getChild(groupPosition,childPosition).toString();
                    intent.putExtra("header",header);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Every third opened example shows an interstitial ad
                    AppConfig.exampleOpenCount=AppConfig.exampleOpenCount+1;
                    // The counter is a static field in AppConfig, so it persists across instances
                    // of this activity. For example, three taps from any mix of screens reach 3,
                    // reset it to 0 and show one interstitial.
                    if(AppConfig.exampleOpenCount>=3)
                    {
                        AppConfig.exampleOpenCount=0;
                        adManager.showInterstitial(cprogrammingexamples.this.context);
                    }

                }
            });
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count comes from the title list. htmlByGroup must be at least as long, or
            // getOfflineChild fails on the last rows.
            return this.itemsByGroup.get(this.groupNames.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupNames.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.groupNames.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

            String groupTitle = (String) getGroup(groupPosition);

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.cprogramming_example_group, null);
            }
            ImageView imageViewIndicator = view.findViewById(R.id.example_indicator);

            if (isExpanded)
                imageViewIndicator.setImageResource(R.drawable.up);
            else
                imageViewIndicator.setImageResource(R.drawable.down);
            TextView group = view.findViewById(R.id.lblListHeader);
            group.setTypeface(null, Typeface.BOLD);
            // Same first-letter capitalization as the child rows, so group names must be non-empty
            // too.
            groupTitle = groupTitle.substring(0, 1).toUpperCase() + groupTitle.substring(1);
            group.setText(groupTitle);

            return view;
        }

        /**
         * Ids are plain positions, which change whenever updateData replaces the data, so they are
         * reported as not stable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
