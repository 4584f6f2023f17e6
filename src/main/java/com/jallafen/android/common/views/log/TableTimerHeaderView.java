/*
 * Hosts two TimerViews, one for total workout time and one for rest, and labels them as soon as
 * the layout is inflated. Callers reach each timer through its getter to set the type and
 * listener. cleanup and pause forward to both timers.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.views.TimerView;
import com.fuzz.android.powerinflater.view.PIView;
import com.fuzz.android.powerinflater.view.PowerInflater;

public class TableTimerHeaderView extends RelativeLayout {
    @PIView private TimerView totalTimerControl;
    @PIView private TimerView restTimerControl;

    public TableTimerHeaderView(Context context) {
        super(context);

        setupUI(context);
    }
    public TableTimerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupUI(context);
    }
    public TableTimerHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupUI(context);
    }

    protected void setupUI(Context context) {
        // Inflation injects both timers, so they can be labelled only after it.
        PowerInflater.inflate(this, context, R.layout.view_table_timer_header);

        totalTimerControl.setData(getResources().getString(R.string.total_workout_time), getResources().getString(R.string.start), getResources().getString(R.string.edit_time));
        restTimerControl.setData(getResources().getString(R.string.rest_timer), getResources().getString(R.string.start), getResources().getString(R.string.set_time));
    }

    public TimerView getTotalTimerControl() {
        return totalTimerControl;
    }
    public TimerView getRestTimerControl() {
        return restTimerControl;
    }

    /**
     * Stops both timers by pausing them, which also disarms the alarm.
     */
    public void cleanup() {
        totalTimerControl.cleanup();
        restTimerControl.cleanup();
    }
    public void pause() {
        totalTimerControl.pause();
        restTimerControl.pause();
    }
}
