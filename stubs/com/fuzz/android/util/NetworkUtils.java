// Stand-in for the Fuzz network library: asks the platform's connectivity manager.
package com.fuzz.android.util;

import android.content.Context;
import android.net.*;

public class NetworkUtils {
    public static boolean haveNetworkConnection(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
