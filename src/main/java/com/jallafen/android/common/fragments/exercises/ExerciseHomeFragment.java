/*
 * Fetches all exercises and keeps their ids in a list parallel to the rows. Replies go through the
 * screen found by tag. The Add bar appears only in multi-pick mode, while a swap tap replies
 * without leaving this screen.
 */
package com.jallafen.android.common.fragments.exercises;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.*;

import com.fuzz.android.powerinflater.bundle.PIArg;
import com.fuzz.android.powerinflater.view.PIView;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.models.Exercise;

import org.apache.commons.lang3.StringUtils;

import java.util.*;

/**
 * The server's exercises. Without swapInfo the user checks some and Add sends
 * "add"/"exercises"/"id,id"; with swapInfo ("block:exercise") one tap sends
 * "use"/"exercise"/"block:exercise:id". Both go to the screen tagged delegateTagName.
 */
public class ExerciseHomeFragment extends ContentFragment {
    @PIArg
    private String delegateTagName;
    @PIArg
    private String swapInfo;

    @PIView
    private ListView listView;

    private final List<Long> mExerciseIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base fills delegateTagName and swapInfo from the
        // arguments.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_exercise_home;
        mTitle = getString(R.string.exercises);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Multi-pick mode keeps checked rows for Add; swap mode needs only taps.
        listView.setChoiceMode(swapInfo == null ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        Exercise.all().done(response -> {
            List<String> names = new ArrayList<>();
            // Row i names mExerciseIds.get(i), so ids and names are filled together in the
            // server's order.
            mExerciseIds.clear();
            for (Object exercise : (List) response.getResult()) {
                names.add(((Exercise) exercise).getName());
                mExerciseIds.add(((Exercise) exercise).getExerciseId());
            }
            int row = swapInfo == null ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
            listView.setAdapter(new ArrayAdapter<>(listView.getContext(), row, names));
        });
        listView.setOnItemClickListener((parent, item, position, id) -> {
            if (swapInfo != null) {
                // Example: swapInfo "2:1" and a tap on the row whose id is 7 send "2:1:7".
                delegate().selected("use", "exercise", swapInfo + ":" + mExerciseIds.get(position));
            }
        });
    }

    @Override
    public void actionBarForFragment(boolean hasBackCaret) {
        super.actionBarForFragment(hasBackCaret);
        if (swapInfo == null) {
            getMainActivity().showBottomBar(getString(R.string.add), v -> {
                List<Long> picked = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // Example: rows 0 and 2 checked, with ids 5 and 9, send "5,9"; with nothing
                // checked the value is an empty string.
                for (int i = 0; i < mExerciseIds.size(); i++) {
                    if (checked.get(i)) picked.add(mExerciseIds.get(i));
                }
                delegate().selected("add", "exercises", StringUtils.join(picked, ","));
                // Pops back to the screen that asked, which stays in the manager below this one.
                getParentFragmentManager().popBackStack();
            });
        }
    }

    private ScreenDataSourceAdapter.SelectionDelegate delegate() {
        // The screen with that tag is cast to SelectionDelegate, which every ContentFragment
        // implements.
        return (ScreenDataSourceAdapter.SelectionDelegate) getParentFragmentManager().findFragmentByTag(delegateTagName);
    }
}
