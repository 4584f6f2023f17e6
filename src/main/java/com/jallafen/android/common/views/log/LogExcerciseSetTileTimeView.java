/*
 * A set tile for time: the set's time in seconds shows as M:SS or H:MM:SS. Editing uses an hour,
 * minute and second picker dialog instead of a number field.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.dialogs.HourMinuteSecondPickerDialog;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.utils.DateUtils;

public class LogExcerciseSetTileTimeView extends LogExcerciseSetTileView {
    public LogExcerciseSetTileTimeView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected String valueText() {
        // The stored seconds times 1000 give the milliseconds getTimerTime expects; a set with no
        // time shows "-".
        return setForm.getTime() == null ? "-" : DateUtils.getTimerTime(setForm.getTime() * 1000);
    }

    @Override
    protected void editValue() {
        HourMinuteSecondPickerDialog dialog = new HourMinuteSecondPickerDialog(getContext(), view -> {
            // The picked parts become seconds, e.g. 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725.
            setValue((double) (view.getCurrentHour() * 3600 + view.getCurrentMinute() * 60 + view.getCurrentSecond()));
            // Binding the same data again redraws the tile with the new value.
            setData(getData());
        });
        dialog.setTotalTimeMillis(setForm.getTime() == null ? 0 : setForm.getTime() * 1000);
        dialog.setTitle((String) getData().get("title"));
        dialog.show();
    }

    @Override
    protected void setValue(Double value) {
        setForm.setTime(value.longValue());
    }
}
