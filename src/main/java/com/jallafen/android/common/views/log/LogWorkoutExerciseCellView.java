/*
 * A list cell for one exercise in the workout being logged. It is bound to a map holding the
 * exercise form and its block and exercise indexes, shows the name and set count, and reports taps
 * with the actions "log", "swap" and "delete".
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.widget.TextView;

import com.fuzz.android.powerinflater.view.*;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.views.ItemView;

import java.util.Map;

/**
 * One exercise of the workout: its name and its number of sets. A tap logs it, a long press swaps
 * it and the delete control removes it; each is reported with its "block:exercise" place.
 */
public class LogWorkoutExerciseCellView extends ItemView {
    @PIView private TextView nameView;
    @PIView private TextView setsView;

    public LogWorkoutExerciseCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate) {
        super(context, selectionDelegate, null);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_workout_exercise_cell);
        setOnClickListener(v -> notifySelectionDelegate("log", "exercise", place()));
        setOnLongClickListener(v -> {
            // Returning true consumes the long press, so the plain click does not fire as well.
            notifySelectionDelegate("swap", "exercise", place());
            return true;
        });
    }

    @PIMethod(id = R.id.deleteView)
    private void onClickDelete() {
        notifySelectionDelegate("delete", "exercise", place());
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        UserWorkoutBlockExerciseForm exerciseForm = (UserWorkoutBlockExerciseForm) data.get("exerciseForm");
        nameView.setText(exerciseForm.getExerciseName());
        // The count shown is the size of the exercise's set list.
        setsView.setText(getResources().getString(R.string.sets_count, exerciseForm.getSets().size()));
    }

    private String place() {
        // The indexes are joined with a colon, e.g. block 1 and exercise 0 give "1:0". They come
        // from the bound map, so setData must run before any tap.
        return getData().get("blockIndex") + ":" + getData().get("exerciseIndex");
    }
}
