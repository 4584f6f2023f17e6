/*
 * A set tile for reps: it shows the set's rep count and stores an entered number as the rep count.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;

public class LogExcerciseSetTileRepsView extends LogExcerciseSetTileView {
    public LogExcerciseSetTileRepsView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected String valueText() {
        return format(setForm.getReps());
    }

    @Override
    protected void setValue(Double value) {
        // intValue drops the fraction, so an entry of 7.9 is stored as 7 reps.
        setForm.setReps(value.intValue());
    }
}
