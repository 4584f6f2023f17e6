// Stand-in for Google Tag Manager (analytics): hands out one DataLayer that only logs.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
    private static final TagManager sInstance = new TagManager();
    private final DataLayer mDataLayer = new DataLayer();

    public static TagManager getInstance(Context context) {
        return sInstance;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }
}
