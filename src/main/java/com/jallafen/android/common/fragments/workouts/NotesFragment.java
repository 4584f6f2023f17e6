/*
 * The form comes from the arguments in onCreate and fills the text box once the view exists.
 * onPause copies the text back, so the notes are stored whenever this screen is covered or left,
 * with no save button.
 */
package com.jallafen.android.common.fragments.workouts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fuzz.android.powerinflater.view.PIView;
import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;

/**
 * Edits the notes of the form passed as "WorkoutForm"; they are written into it when the screen
 * is left.
 */
public class NotesFragment extends ContentFragment {
    @PIView
    private EditText notesView;

    private UserWorkoutFormObject mWorkoutForm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_notes;
        mTitle = getString(R.string.notes);
        mWorkoutForm = (UserWorkoutFormObject) getArguments().getSerializable("WorkoutForm");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notesView.setText(mWorkoutForm.getNotes());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes into the same object that was read from the arguments.
        mWorkoutForm.setNotes(notesView.getText().toString());
    }
}
