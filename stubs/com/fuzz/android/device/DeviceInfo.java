// Stand-in for the Fuzz device library: density-independent pixels to pixels.
package com.fuzz.android.device;

import android.content.Context;

public class DeviceInfo {
    public static int dip(int dip, Context context) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
