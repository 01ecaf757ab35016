package c.programming.cexamples.utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    // folder of the app's files on the content host named by R.string.Main_Body
    public static String serverPath = "education";
    // pages opened in each section since its last interstitial
    public static int exampleOpenCount = 0;
    public static int tutorialClickCount = 0;
    public static int frequentlyClickCount = 0;
    public static int interviewClickCount = 0;

    public String assetBase;
    public JSONObject config;
    public JSONArray items;

    private AppConfig() {
        this.assetBase = "file:///android_asset/";
        this.config = new JSONObject();
        this.items = new JSONArray();
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }
}
