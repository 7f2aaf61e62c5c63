/*
 * Reports whether the device has an active network connection, using the context passed to the
 * constructor.
 */
package tech.garbeto.madademadeena;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    Context context;
    NetworkChecker(Context context)
    {
        this.context = context;
    }
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network gives null, which counts as offline; a network that is still
            // connecting counts as available.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

    }
}
