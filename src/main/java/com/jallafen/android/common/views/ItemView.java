/*
 * Base for list cell views bound to a Map of data; taps are reported through the selection
 * delegate as action, type and value strings.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;

import java.util.Map;

public abstract class ItemView extends FrameLayout {
    private final ScreenDataSourceAdapter.SelectionDelegate mSelectionDelegate;
    private Map mData;

    public ItemView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context);
        mSelectionDelegate = selectionDelegate;
        // setupUI runs inside this constructor, before subclass field initializers, so a subclass
        // field with an initializer would overwrite anything setupUI stored in it.
        setupUI(context);
    }

    protected abstract void setupUI(Context context);

    public void setData(Map data) {
        mData = data;
    }

    public Map getData() {
        return mData;
    }

    public void notifySelectionDelegate(String action, String type, String value) {
        // With no delegate, the notice is dropped.
        if (mSelectionDelegate != null) mSelectionDelegate.selected(action, type, value);
    }
}
