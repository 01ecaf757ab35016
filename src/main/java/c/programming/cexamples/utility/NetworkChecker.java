/*
 * Reports whether a connected active network exists, asking the connectivity service on each call.
 * getInstance ignores its context and always returns the one shared instance.
 */
package c.programming.cexamples.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    private static final NetworkChecker INSTANCE = new NetworkChecker();

    public static NetworkChecker getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network, which is null here, counts as offline.
        return network != null && network.isConnected();
    }
}
