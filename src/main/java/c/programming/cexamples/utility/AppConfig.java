package c.programming.cexamples;

import org.json.JSONArray;
import org.json.JSONObject;

class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    public String assetBase;
    public JSONObject config;
    public JSONArray items;

    private AppConfig() {
        this.assetBase = "file:///android_asset/";
        this.config = new JSONObject();
        this.items = new JSONArray();
    }

    static AppConfig getInstance() {
        return INSTANCE;
    }
}
