/*
 * The set rows are rebuilt from the form on load, on add, on remove and on each edit-mode toggle,
 * while a field toggle updates the existing cells in place. Cells report through this screen's
 * selected: "remove"/"set" carries a 1-based set number and "toggle"/"field" carries a field name.
 * Other events fall through to the base class.
 */
package com.jallafen.android.common.fragments.workouts;

import android.os.Bundle;
import android.view.View;
import android.widget.*;

import com.fuzz.android.powerinflater.bundle.PIArg;
import com.fuzz.android.powerinflater.view.*;
import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.objects.forms.*;
import com.jallafen.android.common.views.log.LogExerciseSetCellView;

import java.util.*;

/**
 * The sets of one exercise, edited in its form. Edit mode shows every field's tile, so that a tap
 * turns the field on or off, and lets sets be deleted.
 */
public class LogExerciseFragment extends ContentFragment {
    @PIArg
    private UserWorkoutBlockExerciseForm exerciseForm;
    @PIArg
    private HashMap favorites;

    @PIView
    private TextView nameView;
    @PIView
    private Button editButton;
    @PIView
    private LinearLayout setsView;

    private boolean editing;
    private final List<LogExerciseSetCellView> cells = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so exerciseForm and favorites are filled there; the title line
        // right after needs them.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_log_exercise;
        mTitle = exerciseForm.getExerciseName();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // favorites is keyed by exercise id; a favorite gets the formatted name.
        nameView.setText(favorites.containsKey(exerciseForm.getExerciseId()) ? getString(R.string.favorite_exercise, mTitle) : mTitle);
        showSets();
    }

    private void showSets() {
        setsView.removeAllViews();
        // cells mirrors setsView so that field toggles can reach every cell.
        cells.clear();
        for (UserWorkoutBlockExerciseSetForm set : exerciseForm.getSets()) {
            Map<String, Object> data = new HashMap<>();
            data.put("setForm", set);
            // Each cell receives the current mode, which is why switching modes needs this
            // rebuild.
            data.put("editing", editing);
            LogExerciseSetCellView cell = new LogExerciseSetCellView(getContext(), this, this);
            cell.setData(data);
            cells.add(cell);
            setsView.addView(cell);
        }
    }

    @Override
    public void actionBarForFragment(boolean hasBackCaret) {
        super.actionBarForFragment(hasBackCaret);
        getMainActivity().showBottomBar(getString(R.string.add_set), v -> {
            List<UserWorkoutBlockExerciseSetForm> sets = exerciseForm.getSets();
            UserWorkoutBlockExerciseSetForm set = new UserWorkoutBlockExerciseSetForm();
            // A new set starts with the last set's fields, copied into its own list, and is
            // numbered after it: with 3 sets it becomes set 4. The first set added keeps the new
            // form's own fields.
            if (!sets.isEmpty()) set.setFields(new ArrayList<>(sets.get(sets.size() - 1).getFields()));
            set.setExerciseSetNum(sets.size() + 1);
            sets.add(set);
            showSets();
        });
    }

    @PIMethod(id = R.id.editButton)
    private void onClickEdit() {
        editing = !editing;
        editButton.setText(editing ? R.string.done : R.string.edit);
        showSets();
    }

    @Override
    public void selected(String action, String type, String value) {
        List<UserWorkoutBlockExerciseSetForm> sets = exerciseForm.getSets();
        if (action.equals("remove") && type.equals("set")) {
            // Example: removing "2" from four sets drops index 1 and renumbers the rest 1, 2, 3.
            sets.remove(Integer.parseInt(value) - 1);
            for (int i = 0; i < sets.size(); i++) sets.get(i).setExerciseSetNum(i + 1);
            showSets();
        } else if (action.equals("toggle") && type.equals("field")) {
            // The first set decides the new state, so all sets end up alike whatever they held
            // before.
            boolean on = !sets.get(0).getFields().contains(value);
            for (UserWorkoutBlockExerciseSetForm set : sets) {
                // Removing before re-adding keeps at most one copy per set, with the field placed
                // at the end of the list.
                set.getFields().remove(value);
                if (on) set.getFields().add(value);
            }
            // Cells refresh in place; no rebuild is needed.
            for (LogExerciseSetCellView cell : cells) cell.propagateFieldStatus();
        } else {
            super.selected(action, type, value);
        }
    }
}
