/*
 * Subclasses build their rows in generateViewModelDebounced and serve them through getCount and
 * getView. Callers only call generateViewModel, which merges bursts of requests into one rebuild
 * followed by the screen delegate's callback. Cell views report taps through
 * notifySelectionDelegate, which forwards them to the selection delegate.
 */
package com.jallafen.android.common.adapters;

import android.content.Context;
import android.os.*;
import android.view.*;
import android.widget.BaseAdapter;

import com.jallafen.android.common.interfaces.MessageDelegate;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Base of the screens' adapters: generateViewModel runs generateViewModelDebounced once on the
 * main looper, then tells the screen delegate. Lists without headers get one empty header.
 */
public abstract class ScreenDataSourceAdapter extends BaseAdapter implements StickyListHeadersAdapter, MessageDelegate {
    public interface ScreenDataSourceDelegate {
        void dataSourceDidGenerateViewModel(ScreenDataSourceAdapter dataSource);
    }

    public interface SelectionDelegate {
        void selected(String action, String type, String value);
    }

    private final Context mContext;
    private final ScreenDataSourceDelegate mScreenDelegate;
    private final SelectionDelegate mSelectionDelegate;
    /**
     * A main-looper handler, so the rebuild and its notifyDataSetChanged run on the UI thread even
     * when requested from a network callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mGenerate = this::generate;

    public ScreenDataSourceAdapter(Context context, ScreenDataSourceDelegate screenDelegate, SelectionDelegate selectionDelegate) {
        mContext = context;
        mScreenDelegate = screenDelegate;
        mSelectionDelegate = selectionDelegate;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract Boolean canShowData();

    protected abstract void generateViewModelDebounced();

    public void generateViewModel() {
        // A pending run is dropped first, so several calls in one main-loop turn, say three edits
        // in a row, yield one rebuild and one delegate callback.
        mHandler.removeCallbacks(mGenerate);
        mHandler.post(mGenerate);
    }

    private void generate() {
        generateViewModelDebounced();
        // The delegate is told after the rebuild so that it reads the new row count; a null
        // delegate is simply skipped.
        if (mScreenDelegate != null) mScreenDelegate.dataSourceDidGenerateViewModel(this);
    }

    public void notifySelectionDelegate(String action, String type, String value) {
        if (mSelectionDelegate != null) mSelectionDelegate.selected(action, type, value);
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed, and the row position doubles as the id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void handleMessage(String type, Object obj) {
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(mContext);
    }

    @Override
    public long getHeaderId(int position) {
        // Every row shares header 0, so lists without sections show the single blank view from
        // getHeaderView.
        return 0;
    }
}
