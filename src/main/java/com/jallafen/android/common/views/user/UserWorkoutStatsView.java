/*
 * Shows a workout form's set, rep and weight totals through a format string.
 */
package com.jallafen.android.common.views.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;

public class UserWorkoutStatsView extends TextView {
    public UserWorkoutStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatsObject(UserWorkoutFormObject stats) {
        // The totals are whatever calculateTotals last stored, so it must run first for the text
        // to match the current sets.
        setText(getResources().getString(R.string.stats_format, stats.getTotalSets(), stats.getTotalReps(), stats.getTotalWeight()));
    }
}
