/*
 * Base tile for one value of a set. setData binds a map with "setForm", "title", "selected",
 * "editing" and "select", and subclasses supply how the value is shown and stored. An edit writes
 * straight into the shared set form and then rebinds the tile so the new value shows.
 */
package com.jallafen.android.common.views.log;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.*;

import com.fuzz.android.powerinflater.view.*;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;
import com.jallafen.android.common.views.ItemView;

import org.apache.commons.lang3.math.NumberUtils;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * The title and value of one field of a set. While editing, a tap sends the tile's "select" entry;
 * otherwise it edits the value in the set form.
 */
public abstract class LogExcerciseSetTileView extends ItemView {
    @PIView private TextView titleView;
    @PIView private TextView valueView;

    protected UserWorkoutBlockExerciseSetForm setForm;

    public LogExcerciseSetTileView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_exercise_set_tile);
        setOnClickListener(v -> {
            // Only a Boolean true counts as editing, so a missing key means the tap edits the
            // value; in editing mode the "select" map must be present.
            if (Boolean.TRUE.equals(getData().get("editing"))) {
                Map select = (Map) getData().get("select");
                notifySelectionDelegate((String) select.get("action"), (String) select.get("type"), (String) select.get("value"));
            } else {
                editValue();
            }
        });
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        // setForm is read before valueText runs, because subclasses format their value from it.
        setForm = (UserWorkoutBlockExerciseSetForm) data.get("setForm");
        titleView.setText((String) data.get("title"));
        valueView.setText(valueText());
        boolean selected = Boolean.TRUE.equals(data.get("selected"));
        // A missing or non-true "selected" gives the off color.
        setBackgroundResource(selected ? R.color.tile_on_color : R.color.tile_off_color);
    }

    protected void editValue() {
        EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(getContext()).setTitle((String) getData().get("title")).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString();
                    // Text that is not a number is ignored and the stored value stays as it was;
                    // cancel also changes nothing.
                    if (NumberUtils.isCreatable(text)) {
                        setValue(Double.valueOf(text));
                        setData(getData());
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    protected static String format(Number value) {
        // Shows up to two decimals with trailing zeros dropped, e.g. 100.0 gives "100" and 12.5
        // gives "12.5"; null shows "-".
        return value == null ? "-" : new DecimalFormat("0.##").format(value);
    }

    protected abstract String valueText();

    protected abstract void setValue(Double value);
}
