/*
 * Shows one logged workout as plain text. Once the view exists, it fetches the workout by the id
 * passed in its arguments. It then writes the name, the duration, the score when there is one, and
 * a line per exercise with its set count into a single text view.
 */
package com.jallafen.android.common.fragments.workouts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fuzz.android.powerinflater.bundle.PIArg;
import com.fuzz.android.powerinflater.view.PIView;
import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.objects.forms.*;
import com.jallafen.android.common.utils.DateUtils;

public class UserWorkoutFragment extends ContentFragment {
    @PIArg
    private Long userWorkoutId;

    @PIView
    private TextView detailsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_user_workout;
        mTitle = getString(R.string.workout_details);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs on the main thread, because AppRequest posts its result there, so the text
        // view can be set directly.
        UserWorkout.get(userWorkoutId).done(response -> {
            UserWorkout userWorkout = (UserWorkout) response.getResult();
            // totalTime is in seconds and getTimerTime takes milliseconds, so 465 seconds becomes
            // 465000 ms and shows as 7:45.
            StringBuilder details = new StringBuilder(userWorkout.getName() + "\n" + DateUtils.getTimerTime(userWorkout.getTotalWorkoutTime() * 1000));
            // The score line is left out when no score value was logged.
            if (userWorkout.getScoreValueOne() != null) {
                details.append("\n").append(userWorkout.getScoreType()).append(": ").append(userWorkout.getScoreValueOne());
            }
            for (UserWorkoutBlockForm block : userWorkout.getBlocks()) {
                for (UserWorkoutBlockExerciseForm exercise : block.getExercises()) {
                    // Each exercise gets its own line, with its name and the size of its set list.
                    details.append("\n").append(getString(R.string.exercise_sets, exercise.getExerciseName(), exercise.getSets().size()));
                }
            }
            detailsView.setText(details);
        });
    }
}
