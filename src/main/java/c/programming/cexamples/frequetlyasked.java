/*
 * Shows a one-column list of titles read from a JSON array, loaded over HTTP when a network is
 * available and from a bundled asset otherwise. Tapping a title opens Webview_Activity for that
 * entry. In the online path, FetchTask queues a Volley request and its response starts
 * OnlineLoadTask; OfflineLoadTask reads the asset instead. Both loaders fill the index-aligned
 * names and paths lists and hand names to ItemAdapter on the main thread. A 10-second handler
 * timeout reads the shared online flag and, if the online load is still pending, cancels it and
 * shows a retry layout whose buttons restart either load.
 */
package c.programming.cexamples;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.programming.cexamples.utility.AdManager;
import c.programming.cexamples.utility.AppConfig;
import c.programming.cexamples.utility.NetworkChecker;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class frequetlyasked extends AppCompatActivity {

    RecyclerView recyclerView;
    ItemAdapter adapter;
    ProgressDialog progressDialog;
    Context context;
    AdManager adManager;
    OnlineLoadTask onlineTask;
    FetchTask fetchTask;
    RelativeLayout retryLayout;
    TextView retryText, offlineText;
    AppConfig appConfig = AppConfig.getInstance();
    /**
     * Parallel lists where entry i of names is the title in row i and entry i of paths is sent as
     * "file_path" when that row is tapped. Both loaders add one name and one path per JSON
     * element, which keeps the indexes aligned. Each load replaces both lists with new instances
     * instead of clearing them.
     */
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<String> paths = new ArrayList<String>();
    int index = 0;


    /**
     * Reads the whole asset with one read into a buffer sized by available() and decodes it with
     * the platform default charset. An IOException from open or read reaches the caller, here the
     * catch in OfflineLoadTask.
     */
    public static String readAsset(String filename, Context context) throws IOException {
        InputStream is = context.getAssets().open(filename);
        byte[] buffer = new byte[is.available()];
        is.read(buffer);
        is.close();
        return new String(buffer);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerview);
    }

    /**
     * Dismissing a showing dialog before finishing keeps its window from staying attached to an
     * activity that is going away.
     */
    public void BackPressed(View view) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        finish();
        super.onBackPressed();

    }

    /**
     * Called from the Volley response listener with the response body. On API 11 and later the
     * thread pool executor lets the task run without queuing behind other AsyncTasks on the
     * default serial executor. The task is kept in onlineTask so the timeout can cancel it.
     */
    public void startOnlineLoad(String data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            onlineTask = new OnlineLoadTask(data);
            onlineTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            onlineTask = new OnlineLoadTask(data);
            onlineTask.execute();
        }
    }

    public String fetchJson() {


        StringRequest strReq = new StringRequest(

                "https://"
                        + getResources().getString(R.string.Main_Body)+"/"+ AppConfig.serverPath+"/c/online_frequently.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                startOnlineLoad(response);
            }
        }, new Response.ErrorListener() {

            // A failed request does nothing here, so online stays true and the pending timeout
            // later offers retry.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Tagging the request with this activity lets the timeout drop it through
        // requestQueue.cancelAll(context).
        requestQueue.add(strReq.setTag(context));

        return "";
    }

    public class OnlineLoadTask extends AsyncTask<Void, Void, Void> {

        String json;

        OnlineLoadTask(String json) {
            this.json = json;
        }

        /**
         * Each element needs string fields "name" and "items"; a missing field or malformed JSON
         * jumps to the catch, keeping the pairs added so far. After cancel(false), AsyncTask calls
         * onCancelled instead of onPostExecute, so the adapter is not updated and online stays
         * true for the timeout. Example: [{"name":"A","items":"a"}] gives names [A] and paths [a].
         */
        protected Void parseJson(Void... arg0) {

            try {
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String name = obj.getString("name");
                    String path = obj.getString("items");

                    names.add(name);
                    paths.add(path);


                }
                // Holds the worker for one more second before onPostExecute; that second counts
                // toward the 10-second timeout started in onCreate.
                Thread.sleep(1000);

            } catch (Exception ex) {
                Log.v("Exception :",ex.toString());
                cancel(false);
            }
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute. Clearing online marks the load as
         * finished, so when the still-pending timeout fires it only dismisses the dialog and keeps
         * retry hidden.
         */
        protected void showResult(Void result) {

            adapter.setItems(names);

            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            online = false;
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return parseJson(arg0);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        /**
         * New lists are made on the main thread before parsing begins. The adapter keeps drawing
         * the previous list until showResult passes it the new names, while parseJson appends
         * through the outer fields.
         */
        @Override
        protected void onPreExecute() {
            names = new ArrayList<String>();
            paths = new ArrayList<String>();

            super.onPreExecute();
        }
    }

    /**
     * Queues the network request from a worker thread; the task ends as soon as the request is
     * queued, well before any response arrives.
     */
    public class FetchTask extends AsyncTask<Void, Void, Void> {



        /**
         * Exceptions from building or queuing the request are only logged, and the timeout then
         * deals with the missing data.
         */
        protected Void fetchData(Void... arg0) {
            try {
                fetchJson();
            } catch (Exception e) {
                Log.v("Exception :",e.getMessage());
            }
            return null;
        }

        protected void onFetchDone(Void result) {

            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return fetchData(arg0);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFetchDone(result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }
    }

    /**
     * Created in onCreate on the main thread, so timeoutRunnable runs there and may touch views.
     */
    private Handler handler;
    RequestQueue requestQueue;
    private Runnable timeoutRunnable;
    /**
     * True while an online load is pending. It is set from the network check in onCreate and
     * cleared by either loader's showResult, and the timeout reads it to choose between closing
     * quietly and offering retry.
     */
    private boolean online = true;

    public class OfflineLoadTask extends AsyncTask<Void, Void, Void> {


        /**
         * Unlike the online path, the lists are replaced on the worker thread, and a failure is
         * only logged without cancelling. onPostExecute therefore still runs and shows whatever
         * pairs were parsed before the error, possibly none.
         */
        protected Void loadOffline(Void... arg0) {

            try {

                names = new ArrayList<String>();
                paths = new ArrayList<String>();

                JSONArray jsonArray = new JSONArray(readAsset("offline_frequently.json",getApplicationContext()));

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String name = obj.getString("name");
                    String path = obj.getString("items");

                    names.add(name);
                    paths.add(path);


                }

            } catch (Exception ex) {
                Log.v("Exception :",ex.getMessage());
            }
            return null;
        }

        /**
         * Clears online too, so a timeout firing after the offline list appears just closes the
         * dialog.
         */
        protected void showResult(Void result) {

            adapter.setItems(names);

            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            online = false;
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return loadOffline(arg0);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {



            super.onPreExecute();
        }
    }

    @Override
    public void onBackPressed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending timeout stops it from running against the views of a destroyed
        // activity; stopping the queue halts Volley's dispatchers.
        handler.removeCallbacks(timeoutRunnable);
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_frequetlyasked);
        context = this;
        adManager = new AdManager();
        adManager.initialize(context);
        adManager.loadBanner(findViewById(R.id.adView));
        retryLayout = findViewById(R.id.retry_offline);
        retryLayout.setVisibility(View.GONE);
        retryText = findViewById(R.id.retry_);
        offlineText = findViewById(R.id.Offline_);
        initRecyclerView();
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please Wait...");
        recyclerView.setHasFixedSize(true);
        // A span count of 1 lays the rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        handler = new Handler();
        requestQueue = Volley.newRequestQueue(this);
        // Shows the retry layout if the online load has not finished in time.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {

                // When a load has already finished, only the dialog is closed. Otherwise the
                // tagged request and both tasks are cancelled before the retry layout appears.
                if (!online){
                    progressDialog.dismiss();
                    retryLayout.setVisibility(View.GONE);
                }
                else {
                    requestQueue.cancelAll(context);
                    if(fetchTask != null)
                        fetchTask.cancel(true);
                    if(onlineTask != null)
                        onlineTask.cancel(true);


                    retryLayout.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();

                }

            }
        };
        // 1000 * 10 ms is 10 seconds, measured from onCreate across the request, the parsing and
        // its one-second sleep.
        handler.postDelayed(timeoutRunnable, 1000 * 10);
        // The adapter starts on the current, empty names list; each loader later gives it its new
        // list through setItems.
        adapter = new ItemAdapter(getApplicationContext(), names);
        recyclerView.setAdapter(adapter);
        // Retry posts a fresh 10-second timeout because the earlier one has already run. online is
        // still true here, since the timeout path never clears it.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // BadTokenException arises when the dialog's window cannot be attached, for
                    // example once the activity has finished; ignoring it lets the load still
                    // start.
                    try {
                        progressDialog.show();
                    }catch (WindowManager.BadTokenException e){
                    }
                    handler.postDelayed(timeoutRunnable, 1000 * 10); // set
                    // timeout
                    // to 10
                    // seconds
                    fetchTask = new FetchTask();
                    fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    try {
                        progressDialog.show();
                    }catch (WindowManager.BadTokenException e){
                    }
                    handler.postDelayed(timeoutRunnable, 1000 * 10); // set
                    // timeout
                    // to 10
                    // seconds
                    fetchTask = new FetchTask();
                    fetchTask.execute();

                }
            }
        });
        // No timeout is posted for the offline choice, because OfflineLoadTask's showResult closes
        // the dialog itself.
        offlineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        progressDialog.show();
                    }catch (WindowManager.BadTokenException e){
                    }

                    new OfflineLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    try {
                        progressDialog.show();
                    }catch (WindowManager.BadTokenException e){
                    }

                    new OfflineLoadTask().execute();

                }
            }
        });
        // The network check picks the first source, and online is set to match so the timeout
        // knows whether an online load is pending.
        if(NetworkChecker.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())){
            online = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    progressDialog.show();
                }catch (WindowManager.BadTokenException e){
                }
                fetchTask = new FetchTask();
                fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                try {
                    progressDialog.show();
                }catch (WindowManager.BadTokenException e){
                }
                fetchTask = new FetchTask();
                fetchTask.execute();

            }
        }
        else {
           // With online false, the timeout posted above only closes the dialog when it fires.
           online = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    progressDialog.show();
                }catch (WindowManager.BadTokenException e){
                }

                new OfflineLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                try {
                    progressDialog.show();
                }catch (WindowManager.BadTokenException e){
                }

                new OfflineLoadTask().execute();

            }

        }
    }

    /**
     * Shares the activity's names list rather than a copy. Its context is the application context
     * passed from onCreate.
     */
    public class ItemAdapter extends
            RecyclerView.Adapter<ItemAdapter.ItemHolder> {
        private ArrayList<String> items = new ArrayList<String>();
        private Context context;

        public ItemAdapter(Context context, ArrayList<String> itemsData) {
            this.context = context;
            this.items = itemsData;
        }

        /*
         * Replaces the items and refreshes the list.
         */
        public void setItems(ArrayList<String> itemsnew) {

            this.items = itemsnew;

            notifyDataSetChanged();
        }

        @Override
        public ItemAdapter.ItemHolder onCreateViewHolder(
                ViewGroup viewGroup, int arg1) {
            return new ItemHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_layout, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(
                ItemAdapter.ItemHolder itemHolder, int i) {
            // i indexes the adapter's own list, which after setItems is the names list from the
            // latest load.
            itemHolder.title.setText(items.get(i));

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            TextView title;


            public ItemHolder(View view) {
                super(view);

                title = view.findViewById(R.id.img1);


                // Opens Webview_Activity for the tapped row. paths is read at the current adapter
                // position, so it needs at least as many entries as the shown list.
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(),
                                Webview_Activity.class);
                        intent.putExtra("images", items);
                        intent.putExtra("header", getResources().getString(R.string.Frequently));
                        intent.putExtra("file_path", paths.get(getAdapterPosition()));
                        // Starting an activity from the application context, which is what context
                        // holds here, requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        // The static counter outlives this screen and gains one per tap; on
                        // reaching 3 it is reset to 0 and an interstitial is shown. Starting from
                        // 0, taps one and two show nothing, and tap three shows the ad.
                        AppConfig.frequentlyClickCount++;

                        if(AppConfig.frequentlyClickCount>=3) {
                            AppConfig.frequentlyClickCount = 0;
                            adManager.showInterstitial(context);
                        }
                    }
                });

            }

            @Override
            public void onClick(View v) {


            }
        }
    }
}
