/*
 * The rows are rebuilt from the form's block list after every change. Names typed into the rows
 * are copied back into the form before each change and on Done, which keeps rows and blocks
 * index-aligned. Leaving with Back drops the copy.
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

import org.apache.commons.lang3.SerializationUtils;

import java.util.List;

/**
 * Renames, adds and removes the blocks of a copy of the workout; Done hands the copy to the
 * target screen.
 */
public class EditBlockWorkoutFragment extends ContentFragment {
    public interface EditWorkoutDelegate {
        void workoutDidChange(UserWorkoutFormObject workoutForm);
    }

    @PIArg
    private UserWorkoutFormObject workoutForm;

    @PIView
    private LinearLayout blocksView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        // Cloned so that edits never touch the caller's form until Done hands this copy over.
        workoutForm = SerializationUtils.clone(workoutForm);
        mLayout = R.layout.fragment_edit_block_workout;
        mTitle = getString(R.string.edit);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBlocks();
    }

    @Override
    public void actionBarForFragment(boolean hasBackCaret) {
        super.actionBarForFragment(hasBackCaret);
        // Done does not leave this screen; the target decides what happens next.
        getMainActivity().showBottomBar(getString(R.string.done), v -> {
            readNames();
            ((EditWorkoutDelegate) getTargetFragment()).workoutDidChange(workoutForm);
        });
    }

    @PIMethod(id = R.id.addBlockView)
    private void onClickAddBlock() {
        // Typed names are saved first, since showBlocks rebuilds the rows from the form and would
        // otherwise lose them.
        readNames();
        workoutForm.getBlocks().add(new UserWorkoutBlockForm());
        showBlocks();
    }

    private void showBlocks() {
        blocksView.removeAllViews();
        List<UserWorkoutBlockForm> blocks = workoutForm.getBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            // A copy of i for the lambda; it stays valid because every removal rebuilds all rows
            // with fresh indices.
            final int index = i;
            View row = View.inflate(getContext(), R.layout.view_edit_block_row, null);
            ((EditText) row.findViewById(R.id.blockNameView)).setText(blocks.get(i).getName());
            row.findViewById(R.id.removeBlockView).setOnClickListener(v -> {
                readNames();
                workoutForm.getBlocks().remove(index);
                showBlocks();
            });
            blocksView.addView(row);
        }
    }

    private void readNames() {
        for (int i = 0; i < blocksView.getChildCount(); i++) {
            EditText nameView = blocksView.getChildAt(i).findViewById(R.id.blockNameView);
            // Child i belongs to block i because showBlocks adds one row per block, in order.
            workoutForm.getBlocks().get(i).setName(nameView.getText().toString());
        }
    }
}
