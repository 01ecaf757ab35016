/*
 * Runs the home screen: four buttons open the content sections and count taps to space out
 * interstitial ads, while a horizontal strip shows promoted apps read from a remote JSON list.
 * When onCreate finds a network, it shows the banner, attaches StickerAdapter to the field lists
 * and posts refreshRunnable, which every 10 seconds starts FetchAdsTask. That task queues a Volley
 * request whose response goes to loadAds, and ParseAdsTask fills the lists, hands them to the
 * adapter and clears polling so the next tick stops. Back presses lead to exitDialog, and
 * onDestroy drops the pending tick and stops the queue.
 */
package c.programming.cexamples;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.programming.cexamples.utility.AdConfig;
import c.programming.cexamples.utility.AdManager;
import c.programming.cexamples.utility.NetworkChecker;
import c.programming.cexamples.utility.PrivacyPolicyActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.ArrayList;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {




    Context context;
    StickerAdapter stickerAdapter;
    HorizontalListView stickerList;
    /**
     * Latest parse task, kept so refreshRunnable can cancel it before starting another fetch.
     */
    ParseAdsTask adsParseTask;
    CardView horizontalCard;
    RelativeLayout adsRect;
    CardView horizontalAds;
    FetchAdsTask adsFetchTask;
    private Handler handler;
    RequestQueue requestQueue;

    /**
     * Never reset, so after the first back press every later one opens exitDialog.
     */
    int backPressCount =0;
    public PrettyDialog exitDialog;
    // an interstitial is shown on the first tap of every AdConfig.adInterval taps
    int adCounter=0;
    AdManager adManager;
    /**
     * Parallel lists: index i of names, links and images describes the same promoted app.
     * ParseAdsTask replaces names and images with new list objects before each parse, so the
     * adapter only sees the current lists once they are passed through updateData.
     */
    ArrayList<String> stickerNames = new ArrayList<>();
    ArrayList<String> stickerLinks = new ArrayList<>();
    ArrayList<String> stickerImages = new ArrayList<>();
    /**
     * Cleared by ParseAdsTask once a parse completes; refreshRunnable reads it to decide whether
     * to schedule itself again.
     */
    private boolean polling = true;
    private Runnable refreshRunnable ;







    /**
     * Binds the three parallel lists to the horizontal strip: each item shows a name and an image
     * loaded by Glide, and tapping either one opens the matching link. getCount follows imageUrls,
     * so names and links need at least as many entries.
     */
    public class StickerAdapter extends BaseAdapter {

        ArrayList<String> imageUrls;
        ArrayList<String> names;

        ArrayList<String> links;
        LayoutInflater inflater;
        Context context;

        public StickerAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> names, ArrayList<String> links) {


            this.context = context;

            this.imageUrls = imageUrls;
            this.names = names;
            this.links = links;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }


        /**
         * Takes the given list objects without copying them and notifies the list view so it
         * redraws. This is needed because ParseAdsTask builds fresh lists, which leaves the ones
         * passed to the constructor stale.
         */
        public void updateData(ArrayList<String> imageUrls, ArrayList<String> names, ArrayList<String> links) {
            this.imageUrls = imageUrls;
            this.names = names;
            this.links = links;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }


        @Override
        public Object getItem(int i) {
            return imageUrls.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates an item only when there is no view to reuse and keeps its child views in a
         * ViewHolder tag. Because each position has its own view type, a reused view always comes
         * from the same position.
         */
        @Override
        public View getView( final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();

                view = inflater.inflate(R.layout.stickermainlist, null);

                holder.icon = view.findViewById(R.id.grid_item);
                holder.title = view.findViewById(R.id.item_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.title.setText(names.get(position));
            Glide.with(context)
                    .load(getItem(position))
                    .placeholder(R.drawable.load_icon) // any placeholder to load at start
                    .into(holder.icon); // imageview object to load the image to
            // The intents carry FLAG_ACTIVITY_NEW_TASK because onCreate builds this adapter with
            // the application context, which can only start an activity in a new task.
            holder.title.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {

                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position)));
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(intent);


                                                    } catch (ActivityNotFoundException e) {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position)));
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            }
            );
            holder.icon.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position)));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);


                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position)));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }
            );
            return view;
        }

        /**
         * Each position is its own type, and getViewTypeCount equals getCount, which stops the
         * list recycling one item's view for another. With three items the types are 0, 1 and 2.
         */
        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }

    }


    /**
     * Parses the ads JSON off the main thread into the activity's lists, then publishes them to
     * the adapter on the main thread.
     */
    public class ParseAdsTask extends AsyncTask<Void, Void, Void> {

        String json;


        ParseAdsTask(String json) {
            this.json = json;

        }





        /**
         * Expects an array of objects with string keys name and items. Malformed text or a bad
         * element throws; the exception is logged and ends the loop, and any entries already added
         * are kept.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONArray adsArray = new JSONArray(json);


                for (int i = 0; i < adsArray.length(); i++) {


                    JSONObject jsonobject = adsArray.getJSONObject(i);


                    String name = jsonobject.getString("name");
                    // The image and the link both come from the items value. For example, items
                    // "abc" gives an image path ending in abc.png and a store link ending in
                    // details?id=abc.
                    String image = jsonobject.getString("items");
                    String link = jsonobject.getString("items");
                    stickerImages.add("http://ads-host.example/education/ads/" + image + ".png");
                    stickerNames.add(name);
                    stickerLinks.add("https://play.google.com/store/apps/details?id=" + link);


                }
            } catch (Exception ex) {
                Log.v("Exception:", ex.getMessage());

            }


            return null;
        }


        /**
         * Runs on the main thread after parsing. Clearing polling makes the next refreshRunnable
         * tick cancel the tasks and stop rescheduling.
         */
        protected void showResults(Void result) {

            stickerAdapter.updateData(stickerImages, stickerNames, stickerLinks);

            polling = false;

            super.onPostExecute(result);

        }

        @Override
        protected void onPostExecute(Void result) {
            showResults(result);
        }

        /**
         * Runs on the main thread before doInBackground. It gives names and images new empty
         * lists, so a repeated parse does not append to what the adapter currently shows.
         */
        @Override
        protected void onPreExecute() {
            stickerNames = new ArrayList<>();
            stickerImages = new ArrayList<>();
            super.onPreExecute();
        }

    }
    /**
     * Calls requestAds on a worker thread. requestAds only queues the Volley request and returns,
     * so this task ends before the response arrives; the response reaches loadAds through the
     * listener.
     */
    public class FetchAdsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                requestAds();
            }
            catch(Exception ex)
            {
                Log.v("Exception :",ex.getMessage());
            }
            return null;
        }


        protected void onFetchResult(Void result) {

            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFetchResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }







    /**
     * Opens the examples section, then shows an interstitial on a tap where adCounter is 0. Later
     * taps count up and wrap to 0 on reaching AdConfig.adInterval. With an interval of 3, taps 1,
     * 4 and 7 show an ad. The three other section handlers repeat this logic on the same shared
     * counter.
     */
    public void cprogrammingexamples(View view)
    {
        startActivity(new Intent(this,cprogrammingexamples.class));
        if(adCounter==0)
        {
            adCounter++;
            adManager.showInterstitial(context);
        }
        else {
            adCounter++;
            if(adCounter>= AdConfig.adInterval)
            {
                adCounter =0;
            }
        }
    }


    public void cprogrammingtutorial(View view)
    {
        startActivity(new Intent(this,cprogrammingtutorial.class));

        if(adCounter==0)
            {
                adCounter++;
                adManager.showInterstitial(context);
            }
            else {
                adCounter++;
                if(adCounter>= AdConfig.adInterval)
                {
                    adCounter =0;
                }
            }
    }
    public void frequetlyasked(View view)
    {
        startActivity(new Intent(this,frequetlyasked.class));
        if(adCounter==0)
            {
                adCounter++;
                adManager.showInterstitial(context);
            }
            else {
                adCounter++;
                if(adCounter>= AdConfig.adInterval)
                {
                    adCounter =0;
                }
            }
    }


    public void interviewasked(View view)
    {
        startActivity(new Intent(this,interviewasked.class));
        if(adCounter==0)
            {
                adCounter++;
                adManager.showInterstitial(context);
            }
            else {
                adCounter++;
                if(adCounter>=AdConfig.adInterval)
                {
                    adCounter =0;
                }
            }
    }

    public void privacy_policy(View view)
    {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    /**
     * The first back press only shows a toast. From the second press on, exitDialog asks before
     * closing, and the default back behaviour is never called.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount >= 1) {
            exitDialog.show();
        }
        else {
            backPressCount++;
            Toast.makeText(context, "Press once more back to exit", Toast.LENGTH_SHORT).show();
        }
    }

    public void rateus(View view)
    {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                      }
    }



    public void share(View view)
    {
        //share code
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Take a look at:");

        // The shared text is the tellafriend string followed directly by this package name, with
        // no separator.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tellafriend) + getPackageName());
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    /**
     * Removes any pending tick so refreshRunnable cannot start new tasks after the activity is
     * gone, and stops the Volley queue. Both objects are created unconditionally in onCreate.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


       // Hides the status bar for this activity's window.
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                       WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        context = this;

        MobileAds.initialize(this,"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        adManager = new AdManager();
        adManager.initialize(this);
        horizontalAds = findViewById(R.id.horizontal_ads);
        adsRect = findViewById(R.id.ads_rect);
        stickerList = findViewById(R.id.hlvstickers);
        horizontalCard = findViewById(R.id.horizontal_card);

        // The handler is created on the main thread, so refreshRunnable and the tasks it starts
        // are launched from there.
        handler = new Handler();
        requestQueue = Volley.newRequestQueue(this);

        // retries fetching the ads list every 10 seconds until it has been parsed
        refreshRunnable = new Runnable() {
            @Override
            public void run() {

                // Once a parse has finished, this branch cancels leftover tasks and removes any
                // pending post, so no further ticks run.
                if (!polling) {
                    if (adsFetchTask != null) {
                        adsFetchTask.cancel(true);
                    }
                    if (adsParseTask != null) {
                        adsParseTask.cancel(true);
                    }
                    handler.removeCallbacks(refreshRunnable);
                } else {
                    if (adsFetchTask != null) {
                        adsFetchTask.cancel(true);
                    }
                    if (adsParseTask != null) {
                        adsParseTask.cancel(true);
                    }
                    // Each tick cancels the previous tasks, schedules the next tick 10 seconds out
                    // and then starts a fresh fetch. A slow or failed request is therefore simply
                    // retried on the next tick.
                    handler.postDelayed(refreshRunnable, 10000);

                    // On API 11 and later, the thread pool executor lets the task run alongside
                    // other AsyncTasks instead of waiting in the default serial queue.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        adsFetchTask = new FetchAdsTask();
                        adsFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        adsFetchTask = new FetchAdsTask();
                        adsFetchTask.execute();
                    }

                }


            }
        };



        // Network availability is checked at startup only. Without a connection, the banner, the
        // promoted-app strip and the polling all stay off, and stickerAdapter stays null.
        if(NetworkChecker.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext()))
        {
            adsRect.setVisibility(View.VISIBLE);
            adManager.loadBanner(findViewById(R.id.adView));
        }
       else
        {
            adsRect.setVisibility(View.GONE);
        }


        if(NetworkChecker.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())) {

            horizontalAds.setVisibility(View.VISIBLE);
            stickerList.setVisibility(View.VISIBLE);
            horizontalCard.setVisibility(View.VISIBLE);

            // The adapter starts with the field lists, which are still empty here; data arrives
            // later through updateData.
            stickerAdapter = new StickerAdapter(getApplicationContext(),stickerImages,stickerNames,stickerLinks);
            stickerList.setAdapter(stickerAdapter);
        }
        else
        {
            horizontalAds.setVisibility(View.GONE);
            stickerList.setVisibility(View.GONE);
            horizontalCard.setVisibility(View.GONE);
        }


        if(NetworkChecker.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())) {

            // The first fetch happens 10 seconds after start, not at once.
            handler.postDelayed(refreshRunnable, 10000);
        }



        // Built once and reused by onBackPressed. Its three buttons close the app, dismiss the
        // dialog, or open the store page.
        exitDialog = new PrettyDialog(this)


                .setIcon(R.drawable.exit)

                .setTitle("Exit")

                .setMessage("Are you sure to exit?");


        exitDialog.addButton("Yes", R.color.pdlg_color_white, R.color.pdlg_color_green,

                new PrettyDialogCallback() {

                    @Override

                    public void onClick() {

                        Toast.makeText(context, "Tobacco Causes Cancer, Smoking Kills", Toast.LENGTH_LONG).show();

                       // finishAffinity closes this activity and the ones below it in the task
                       // that share its affinity.
                       finishAffinity();


                    }

                }

        );

        exitDialog.addButton("No", R.color.pdlg_color_white, R.color.pdlg_color_red,

                new PrettyDialogCallback() {

                    @Override

                    public void onClick() {

                        exitDialog.dismiss();

                    }

                }

        );


        exitDialog.addButton("Rate us", R.color.pdlg_color_white, R.color.pdlg_color_blue,

                new PrettyDialogCallback() {

                    @Override

                    public void onClick() {

                        // Same store-app-then-web fallback as rateus.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }

                });


    }
    /**
     * Starts ParseAdsTask on the response text. It is called from the Volley listener, which runs
     * on the main thread, where AsyncTask execution belongs.
     */
    public void loadAds(String query)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adsParseTask = new ParseAdsTask(query);
            adsParseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            adsParseTask = new ParseAdsTask(query);
            adsParseTask.execute();
        }
    }
    
    public String requestAds()
    {

        String url = "https://"+ getResources().getString(R.string.Main_Body)+"/"+AdConfig.adsFolder+"/ads.json";


        StringRequest request = new StringRequest(url,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        loadAds(response);


                    }

                },
                new Response.ErrorListener() {

                    // Errors are ignored, which leaves polling true so the next tick retries.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        requestQueue.add(request);
        return "";

    }
}
