/*
 * Runs the screen where a user logs a new workout or updates an existing one. The fragment builds
 * a LogWorkoutDataSource adapter in one of three ways: from a plan workout id, from a user workout
 * id, or from a form passed in directly. The adapter's form drives the list, the timer header, the
 * score and stats views, the toolbar and the bottom Log/Update button. Menu actions, the
 * selected(), handleMessage() and workoutDidChange() callbacks, and timer updates all change that
 * form, and most of these changes are saved at once as an in-progress draft. logButtonTapped
 * either queues the form offline or sends it to UserWorkout.create or UserWorkout.update. On
 * success it drops the draft and opens the workout details screen.
 */
package com.jallafen.android.common.fragments.workouts;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.fragments.exercises.ExerciseHomeFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.VibratorUtils;
import com.jallafen.android.common.views.ItemView;
import com.jallafen.android.common.views.LoadingDialog;
import com.jallafen.android.common.views.TimerView;
import com.jallafen.android.common.views.UserMnemonicView;
import com.jallafen.android.common.views.log.LogWorkoutExerciseCellView;
import com.jallafen.android.common.views.log.LogWorkoutScoreView;
import com.jallafen.android.common.views.log.TableTimerHeaderView;
import com.jallafen.android.common.views.user.UserWorkoutStatsView;
import com.fuzz.android.dialogs.DialogModule;
import com.fuzz.android.powerinflater.bundle.PIArg;
import com.fuzz.android.powerinflater.view.PIMethod;
import com.fuzz.android.powerinflater.view.PIView;
import com.fuzz.android.powerinflater.view.PowerInflater;
import com.fuzz.android.util.NetworkUtils;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as the edit screen's delegate through workoutDidChange and as the listener for both header
 * timers. Each timer callback tells the two timers apart by comparing identity with the timersView
 * controls.
 */
public class LogWorkoutFragment extends ContentFragment implements EditBlockWorkoutFragment.EditWorkoutDelegate, TimerView.TimeListener {
    private static final String TAG = "LogWorkoutFragment";

    /**
     * When a form is passed, onCreate overwrites this with the form's user id. updateUserUi treats
     * null as the current user.
     */
    @PIArg
    private Long userId;
    @PIArg
    private DateTime date;
    /**
     * Used by initDataSource only when planWorkoutId is null. It is cleared when the user chooses
     * to restore a saved draft.
     */
    @PIArg
    private Long userWorkoutId;
    /**
     * Highest-priority source in initDataSource: when set, the plan workout is loaded even if the
     * other arguments are present.
     */
    @PIArg
    private Long planWorkoutId;
    /**
     * Read by initDataSource only when both ids are null. On restore it is replaced by the saved
     * draft.
     */
    @PIArg
    private UserWorkoutFormObject workoutForm;

    @PIView
    private StickyListHeadersListView listView;
    @PIView
    private UserMnemonicView userMnemonicView;
    @PIView
    private TableTimerHeaderView timersView;
    @PIView
    private LogWorkoutScoreView scoreView;
    @PIView
    private UserWorkoutStatsView statsView;
    @PIView
    private View emptyHintView;


    /**
     * One progress dialog shared by the create and update requests. It is shown before each
     * request and dismissed in that request's always callback, whether the request succeeds or
     * fails.
     */
    private LoadingDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        // The drawer stays locked for the fragment's whole life and is unlocked again in
        // onDestroy.
        getMainActivity().getDrawerLayoutModule().setLocked(true);

        // A passed form carries its own user id, and that id takes precedence over any userId
        // argument.
        if (workoutForm != null) {
            userId = workoutForm.getUserId();
        }

        mLayout = R.layout.fragment_log_workout;
        mTitle = getString(R.string.log_workout);

        mDialog = new LoadingDialog(getMainActivity())
                .setMessage(getString(R.string.logging_workout))
                .setFinalMessage(getString(R.string.workout_logged))
                .setTimeOut(AppRequest.LONG_TIMEOUT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base empty text is blanked because updateEmptyHintUi shows emptyHintView for the
        // empty case instead.
        emptyTextView.setText("");

        scoreView.setMessageDelegate(this);
        statsView.setBackgroundColor(Color.WHITE);
        // Both timers report to this fragment. onValueChanged reacts only to the total timer, and
        // onTimerFinished uses the identity check to pick its dialog title.
        timersView.getTotalTimerControl().setTimeListener(this);
        timersView.getRestTimerControl().setTimeListener(this);
        listView.setAreHeadersSticky(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        showBackCaret();

        // A screen-view analytics event and a Crashlytics log line are recorded on every resume,
        // not only on first display.
        DataLayer dataLayer = TagManager.getInstance(getContext()).getDataLayer();
        Map<String, Object> params = DataLayer.mapOf("screenName", "LogWorkoutFragment");
        dataLayer.pushEvent("screenView", params);
        FirebaseCrashlytics.getInstance().log("LogWorkoutFragment");

        // Rebuilt on each resume because the button title depends on whether the form already has
        // a server id.
        updateBottomBarUi();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An adapter that still holds data, as when the view is recreated while the fragment is
        // kept, is reattached and saved as a draft, and no adapter is rebuilt.
        if (adapter != null && adapter.canShowData()) {
            listView.setAdapter(adapter);
            LogWorkoutDataSource.saveUserWorkoutForm(getAdapter().workoutForm);
            updateMainUi();
        } else if (savedInstanceState != null) {
            initDataSource();
            updateMainUi();
        } else {
            // On a fresh start with an existing draft, the user chooses between resuming it and
            // starting from the arguments.
            UserWorkoutFormObject savedWorkoutForm = LogWorkoutDataSource.loadSavedUserWorkoutForm();
            if (savedWorkoutForm != null) {
                getMainActivity().getDialogModule().makeQuestion(
                        getString(R.string.saved_workout_message),
                        getString(R.string.saved_workout_title),
                        getString(R.string.yes),
                        getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // yes
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    // Clearing both ids makes initDataSource fall through to its
                                    // workoutForm branch, so the draft is used instead of loading
                                    // the plan or the logged workout again.
                                    planWorkoutId = null;
                                    userWorkoutId = null;
                                    workoutForm = LogWorkoutDataSource.loadSavedUserWorkoutForm();

                                    initDataSource();
                                    updateMainUi();
                                } else {
                                    // Declining deletes the draft before building from the
                                    // original arguments. If all three sources are null, no
                                    // adapter is created and updateMainUi returns early.
                                    LogWorkoutDataSource.removeSavedInProgressUserWorkoutForm();
                                    initDataSource();
                                    updateMainUi();
                                }
                            }
                        });
            } else {
                initDataSource();
                updateMainUi();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        getMainActivity().getDrawerLayoutModule().setLocked(false);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back is intercepted only while data is shown. The timers are paused while the
        // Yes/No/Cancel question is open.
        if (adapter != null && adapter.canShowData()) {
            timersView.pause();
            getMainActivity().getDialogModule().makeQuestion(
                    getString(R.string.save_workout_message),
                    getString(R.string.save_workout_title),
                    getString(R.string.yes),
                    getString(R.string.no),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                // Yes keeps the current form as a draft so a later visit can offer
                                // to restore it, then leaves the screen.
                                LogWorkoutDataSource.saveUserWorkoutForm(getAdapter().workoutForm);

                                FragmentManager fragmentManager = getFragmentManager();
                                if (fragmentManager != null) {
                                    fragmentManager.popBackStack();
                                }
                            } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                                // No deletes the draft and leaves. Cancel only closes the dialog
                                // and keeps the user on the screen with the timers paused.
                                LogWorkoutDataSource.removeSavedInProgressUserWorkoutForm();

                                FragmentManager fragmentManager = getFragmentManager();
                                if (fragmentManager != null) {
                                    fragmentManager.popBackStack();
                                }
                            } else {
                                dialogInterface.cancel();
                            }
                        }
                    });
            // The back press is consumed whatever the answer, because leaving is done by the
            // popBackStack calls inside the click handler.
            return true;
        }

        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // No items are added while the drawer is open or before the form has loaded.
        if (getMainActivity().isDrawerOpen()) {
            return;
        }

        if (adapter == null || !adapter.canShowData()) {
            return;
        }

        String workoutType = adapter.canShowData() ? getAdapter().workoutForm.getWorkoutType() : null;
        // Workouts of type "text" cannot be edited or extended. Edit and Add also need the global
        // allow-editing setting.
        Boolean canEdit =  workoutType != null && !workoutType.equals("text");
        if (canEdit && Settings.getInstance().getAllowEditingWorkouts()) {
            menu.add(0, R.id.edit, 0, getString(R.string.edit)).setIcon(R.drawable.ic_wrench).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.add(0, R.id.add, 0, getString(R.string.add)).setIcon(R.drawable.ic_nav_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        menu.add(0, R.id.notes, 0, getString(R.string.notes)).setIcon(R.drawable.ic_notes).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // The star title toggles between favorite and unfavorite, and the same mask drawable is
        // tinted with the star-on color when the workout is a favorite and with the foreground
        // color otherwise.
        Drawable drawable = getResources().getDrawable(R.drawable.favorite_mask);
        String starTitle;
        if (getAdapter().workoutForm.isFavorite()) {
            starTitle = getString(R.string.unfavorite);

            drawable.setColorFilter(getResources().getColor(R.color.star_rating_on_color), PorterDuff.Mode.SRC_ATOP);
        } else {
            starTitle = getString(R.string.favorite);
            drawable.setColorFilter(getResources().getColor(R.color.main_foreground_color), PorterDuff.Mode.SRC_ATOP);
        }
        menu.add(0, R.id.star, 0, starTitle).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // An editable workout with no exercises leaves only Edit and Add enabled. Every other
        // item, including Notes and Star, is disabled and its icon dimmed to alpha 128 of 255.
        Boolean hasExercises = adapter.canShowData() ? getAdapter().workoutForm.allExerciseIds().size() > 0 : false;
        if (canEdit && !hasExercises) {
            for (int i=0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                int itemId = item.getItemId();
                Boolean isEnabled = itemId == R.id.edit || itemId == R.id.add;
                item.setEnabled(isEnabled);
                item.getIcon().setAlpha(isEnabled ? 255 : 128);
            }
        }

        // Connects the native menu items to this fragment's @PIMethod onMenuItemClick handlers
        // through PowerInflater.
        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    @Override
    public void actionBarForFragment(boolean hasBackCaret) {
        super.actionBarForFragment(hasBackCaret);
        // Sets the back caret with this screen's title after the base class has set up the action
        // bar.
        showBackCaret(getString(R.string.log_workout));

        updateBottomBarUi();
    }

    @Override
    public void onStart(TimerView timerView) {
    }

    @Override
    public void onStop(TimerView timerView, long millis) {
    }

    @Override
    public void onValueSet(TimerView timerView, long millis) {

    }

    /**
     * Sends the current form to EditBlockWorkoutFragment. This fragment implements
     * EditWorkoutDelegate, and workoutDidChange installs a changed form.
     */
    @PIMethod
    private void onMenuItemClickEdit(MenuItem item) {
        Bundle args = new Bundle();
        args.putSerializable("workoutForm", getAdapter().workoutForm);
        replaceFragment(EditBlockWorkoutFragment.class, args, true, getString(R.string.tag_log_workout_edit));
    }

    /**
     * Opens the exercise browser with this fragment's tag as delegateTagName and browsing set to
     * false. The "add"/"exercises" branch of selected handles a comma-separated info string of
     * entries.
     */
    @PIMethod
    private void onMenuItemClickAdd() {
        Bundle args = new Bundle();
        args.putString("delegateTagName", getTag());
        args.putBoolean("browsing", false);
        replaceFragment(ExerciseHomeFragment.class, args, true, getString(R.string.tag_exercises));
    }

    /**
     * The notes screen gets the form under the key "WorkoutForm" and a workout flag set to true.
     */
    @PIMethod
    private void onMenuItemClickNotes() {
        Bundle args = new Bundle();
        args.putBoolean("workout", true);
        args.putSerializable("WorkoutForm", getAdapter().workoutForm);
        replaceFragment(NotesFragment.class, args, true, getString(R.string.tag_notes));
    }

    /**
     * Flips the favorite flag on the form and rebuilds the menu so the star's title and tint
     * follow. The change goes to the server only when the workout is logged.
     */
    @PIMethod
    private void onMenuItemClickStar() {
        if (getAdapter().workoutForm.isFavorite()) {
            getAdapter().workoutForm.setFavorite(false);
        } else {
            getAdapter().workoutForm.setFavorite(true);
        }
        updateToolbarUi();
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();
        if (adapter == null || !adapter.canShowData()) {
            return;
        }

        // Timers are configured only until the total timer has run, so refreshing the UI later
        // does not reset a workout clock that is in progress.
        if (!timersView.getTotalTimerControl().didRun()) {
            UserWorkoutFormObject workoutForm = getAdapter().workoutForm;
            Long limit = workoutForm.getTimeLimit();
            Boolean hasLimit = limit != null && limit > 0;
            // A positive time limit makes the total timer count down from that limit. A null or
            // zero limit makes it count up, with Long.MAX_VALUE as its bound.
            TimerView.TimerType timerType = hasLimit ? TimerView.TimerType.TimerTypeCountDown : TimerView.TimerType.TimerTypeCountUp;

            timersView.getTotalTimerControl().setTimerType(timerType);
            timersView.getRestTimerControl().setTimerType(TimerView.TimerType.TimerTypeCountDown);
            Long timerValue = hasLimit ? limit : Long.MAX_VALUE;
            // The form's recorded total time is passed as the adjustment, so a restored draft
            // resumes from its earlier elapsed time instead of starting again from zero.
            Long timeAdjustment = workoutForm.getTotalWorkoutTime();
            timersView.getTotalTimerControl().reset(timerValue, timeAdjustment);

            // The rest timer always counts down from 60 with no adjustment, the same value
            // onTimerFinished resets it to.
            timersView.getRestTimerControl().reset(60L, 0L);

            // The clock starts on its own only for forms without a server id (below 1). Forms for
            // an already logged workout leave the timer stopped.
            if (workoutForm.getUserWorkoutId() < 1L) {
                timersView.getTotalTimerControl().start();
            }
        }

        // Each sub-update reads getAdapter().workoutForm, which is why the method returns above
        // when no data is shown.
        updateToolbarUi();
        updateScoreUi();
        updateStatsUi();
        updateEmptyHintUi();
        updateStatusUi();
        updateUserUi();
        updateBottomBarUi();
    }

    /**
     * Rebuilds the menu through onCreateOptionsMenu, for example after the favorite flag or the
     * exercise count changes.
     */
    protected void updateToolbarUi() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    protected void updateScoreUi() {
        scoreView.setWorkoutForm(getAdapter().workoutForm);
        // isNotEmpty treats null and "" alike, so the score view is hidden whenever no score type
        // is set.
        if (StringUtils.isNotEmpty(getAdapter().workoutForm.getScoreType())) {
            scoreView.setVisibility(View.VISIBLE);
        } else {
            scoreView.setVisibility(View.GONE);
        }
    }

    protected void updateStatsUi() {
        if (getAdapter() == null || statsView == null) {
            return;
        }

        String workoutType = adapter.canShowData() ? getAdapter().workoutForm.getWorkoutType() : null;
        // Stats are shown only for "block" and "no_block" workouts, and only when the global
        // hide-all-stats setting is off.
        if ((workoutType != null && (workoutType.equals("block") || workoutType.equals("no_block"))) && !Settings.getInstance().hideAllStats()) {
            // Totals are recalculated before the stats view reads the form, so it shows the
            // current sets rather than older values.
            getAdapter().workoutForm.calculateTotals();
            statsView.setStatsObject(getAdapter().workoutForm);
            statsView.setVisibility(View.VISIBLE);
        } else {
            statsView.setVisibility(View.GONE);
        }
    }

    protected void updateEmptyHintUi() {
        if (emptyHintView == null || listView == null) {
            return;
        }

        // Same editable-but-empty test as the menu: then the hint replaces the list, otherwise the
        // list is shown.
        Boolean canEdit = !getAdapter().workoutForm.getWorkoutType().equals("text");
        Boolean hasExercises = adapter.canShowData() ? getAdapter().workoutForm.allExerciseIds().size() > 0 : false;
        if (canEdit && !hasExercises) {
            emptyHintView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyHintView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    protected void updateStatusUi() {
        // Re-binds each visible exercise cell by passing its own data back into setData, which
        // redraws its status. Example: visible positions 3 to 7 map to child views 0 to 4.
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int lastVisibleItem = listView.getLastVisiblePosition();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            // child views are indexed from the first visible position
            View view = listView.getChildAt(i - firstVisibleItem);
            if (view instanceof LogWorkoutExerciseCellView) {
                ItemView itemView = (ItemView) view;
                itemView.setData(itemView.getData());
            }
        }
    }

    protected void updateBottomBarUi() {
        String title;
        // A missing adapter or form, or a form id below 1, gives the "log" title. An id of 1 or
        // more gives "update". In both cases the bar's button calls logButtonTapped.
        if (getAdapter() == null || getAdapter().workoutForm == null || !(getAdapter().workoutForm.getUserWorkoutId() >= 1L)) {
            title = getString(R.string.log);
        } else {
            title = getString(R.string.update);
        }

        getMainActivity().showBottomBar(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logButtonTapped();
            }
        });
    }

    protected void updateUserUi() {
        // The ids are compared by intValue. A null userId counts as the current user, and the user
        // mnemonic is shown only for another user's workout.
        Boolean isCurrentUser = userId == null || userId.intValue() == User.currentUser().getUserId().intValue();
        userMnemonicView.setVisibility(isCurrentUser ? View.GONE : View.VISIBLE);

        userMnemonicView.setUser(getAdapter().user);
    }

    @Override
    public void selected(String type, String action, String info) {
        // For exercise actions, info is colon-separated: block index, then exercise index, then,
        // for "use", an exercise id. Example: "1:2" opens block 1, exercise 2. A malformed index
        // makes parseInt throw.
        if (type.equals("log") && action.equals("exercise")) {
            String[] values = info.split(":");
            Integer blockIndex = Integer.parseInt(values[0]);
            Integer exerciseIndex = Integer.parseInt(values[1]);
            UserWorkoutBlockExerciseForm exerciseForm = getAdapter().workoutForm.getBlocks().get(blockIndex).getExercises().get(exerciseIndex);

            Bundle args = new Bundle();
            args.putSerializable("user", getAdapter().user);
            args.putSerializable("workoutForm", getAdapter().workoutForm);
            args.putSerializable("exerciseForm", exerciseForm);
            // The maps are cast to HashMap so they can be stored as Serializable bundle values.
            args.putSerializable("exercises", (HashMap) getAdapter().getExercises());
            args.putSerializable("favorites", (HashMap) getAdapter().getFavorites());
            replaceFragment(LogExerciseFragment.class, args, true, getString(R.string.tag_log_exercise));
            LogWorkoutDataSource.saveUserWorkoutForm(getAdapter().workoutForm);
        } else if (type.equals("use") && action.equals("exercise")) {
            String[] values = info.split(":");
            Integer blockIndex = Integer.parseInt(values[0]);
            Integer exerciseIndex = Integer.parseInt(values[1]);
            Long exerciseId = Long.parseLong(values[2]);

            // Example: info "0:3:42" puts exercise 42 at block 0, position 3. The top fragment is
            // then popped at once, and the "log" branch reopens the log screen for the same slot,
            // which also saves the draft.
            getAdapter().replaceExerciseIndex(blockIndex, exerciseIndex, exerciseId);

            getActivity().getSupportFragmentManager().popBackStackImmediate();
            selected("log", "exercise", blockIndex + ":" + exerciseIndex);
            LogWorkoutDataSource.saveUserWorkoutForm(getAdapter().workoutForm);
            updateStatsUi();
            updateStatusUi();
        } else if (type.equals("add") && action.equals("exercises")) {
            List<String> exerciseIdsInfo = Arrays.asList(info.split(","));
            // addExercises finishes asynchronously. The draft, the menu and the empty hint are
            // refreshed only when it succeeds, and nothing happens here if it fails.
            getAdapter().addExercises(exerciseIdsInfo).done(new DoneCallback() {
                @Override
                public void onDone(Object o) {
                    LogWorkoutDataSource.saveUserWorkoutForm(getAdapter().workoutForm);
                    updateToolbarUi();
                    updateEmptyHintUi();
                }
            });
        } else if (type.equals("delete") && action.equals("exercise")) {
            String[] values = info.split(":");
            Integer blockIndex = Integer.parseInt(values[0]);
            Integer exerciseIndex = Integer.parseInt(values[1]);
            // Removal is saved as a draft at once. No UI refresh is started from here.
            getAdapter().removeExercise(blockIndex, exerciseIndex);
            LogWorkoutDataSource.saveUserWorkoutForm(getAdapter().workoutForm);
        } else {
            // Any other type and action pair goes to ContentFragment's handling.
            super.selected(type, action, info);
        }
    }

    @Override
    public void onValueChanged(TimerView timerView, Long newValue) {
        // Only the total timer writes into the form. For the "time" score type the elapsed value
        // also becomes score value one: for example, 754 is stored as 754.0.
        if (timersView != null && timerView == timersView.getTotalTimerControl()) {
            getAdapter().workoutForm.setTotalTime(newValue);

            String scoreType = getAdapter().workoutForm.getScoreType();
            if (scoreType != null && scoreType.equals("time")) {
                getAdapter().workoutForm.setScoreValueOne(new Double(newValue));
            }
        }
    }

    @Override
    public void onTimerFinished(TimerView timerView) {
        // Vibrates for 5000 ms, only when the user's setting asks for it.
        if (UserSettingsCache.getSharedInstance().getData().isVibrate_on_timer_expired()) {
            VibratorUtils.getSharedInstance().vibrate(5000);
        }

        Boolean isRestTimer = timersView != null && timerView == timersView.getRestTimerControl();
        String promptText = getContext().getString(R.string.rest_timer_finished_title);
        // The dialog title differs by timer while the body text is the same for both.
        String typeString = isRestTimer ? "Rest Timer Expired" : "Workout Timer Expired";
        DialogModule.makeDialog(getContext(), typeString, promptText, getContext().getString(R.string.close), null);

        // After a rest period ends, the rest timer goes back to 60 so the next one can start. The
        // total timer is left as it is.
        if (isRestTimer) {
            timerView.reset(60L, 0L);
        }
    }

    /**
     * Handles messages from the score view, which gets this fragment as its message delegate. obj
     * must be a map with propName and newValue, a Double for number messages and a Boolean for
     * toggle messages, or the cast throws. Other message types are ignored.
     */
    @Override
    public void handleMessage(String type, Object obj) {
        if (type.equals("updatedNumberValue")) {
            Map map = (Map) obj;
            String propName = (String)map.get("propName");
            Double val = (Double)map.get("newValue");
            getAdapter().workoutForm.set(propName, val);
        } else if (type.equals("updatedToggleValue")) {
            Map map = (Map)obj;
            String propName = (String)map.get("propName");
            Boolean val = (Boolean)map.get("newValue");
            getAdapter().workoutForm.set(propName, val);
        }
    }

    /**
     * initDataSource only ever builds a LogWorkoutDataSource, so this cast holds whenever adapter
     * is set.
     */
    private LogWorkoutDataSource getAdapter() {
        return (LogWorkoutDataSource)adapter;
    }

    @Override
    public void workoutDidChange(UserWorkoutFormObject workoutForm) {
        // The new form's block state and the adapter's view model are refreshed before leaving the
        // edit screen, so the list matches the edited form when it shows again.
        getAdapter().workoutForm = workoutForm;
        getAdapter().workoutForm.updateBlockState();
        getAdapter().generateViewModel();
        getMainActivity().onBackPressed();

        updateMainUi();
        // The edited form is also saved as the in-progress draft.
        LogWorkoutDataSource.saveUserWorkoutForm(getAdapter().workoutForm);
    }

    public void logButtonTapped() {
        // The timers are paused first, so the total time stays fixed while the request runs or the
        // offline alert is shown.
        timersView.pause();

        // Without a connection the form goes to the offline queue and the draft is deleted.
        // Dismissing the alert clears the child back stack and leaves the screen.
        if (!NetworkUtils.haveNetworkConnection(getMainActivity())) {
            getAdapter().workoutForm.saveToOfflineQueue();
            LogWorkoutDataSource.removeSavedInProgressUserWorkoutForm();

            if (getMainActivity() == null) {
                return;
            }
            getMainActivity().getDialogModule().makeDialog(
                    getString(R.string.alert_offline_message),
                    getString(R.string.alert_offline_title),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getMainActivity() == null) {
                                return;
                            }
                            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            getMainActivity().onBackPressed();
                        }
                    });
            return;
        }

        // toJson runs on a deep serialized copy, so building the request leaves the live form
        // untouched.
        UserWorkoutFormObject workoutFormCopy = SerializationUtils.clone(getAdapter().workoutForm);
        JSONObject workoutParams = workoutFormCopy.toJson();
        Log.i(TAG, "params: " + workoutParams);

        // A positive server id means this is an edit, so it is updated. Otherwise a new workout is
        // created.
        if (getAdapter() != null && getAdapter().workoutForm != null && getAdapter().workoutForm.getUserWorkoutId() > 0) {
            updateWorkoutWithId(getAdapter().workoutForm.getUserWorkoutId(), workoutParams);
        } else {
            createWorkoutWithParams(workoutParams);
        }
    }

    /**
     * Sources are checked in order: plan workout id, then user workout id, then a passed form. The
     * first two are loaded by the data source, and the form is used as is.
     */
    protected void initDataSource() {
        if (planWorkoutId != null) {
            adapter = new LogWorkoutDataSource(listView.getContext(), this, this, userId, date, planWorkoutId, LogWorkoutDataSource.ObjectType.PLAN_WORKOUT);
            listView.setAdapter(adapter);
        } else if (userWorkoutId != null) {
            adapter = new LogWorkoutDataSource(listView.getContext(), this, this, userId, date, userWorkoutId, LogWorkoutDataSource.ObjectType.USER_WORKOUT);
            listView.setAdapter(adapter);
        } else if (workoutForm != null) {
            adapter = new LogWorkoutDataSource(listView.getContext(), this, this, workoutForm);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Wraps the form JSON under the key "workout" and posts it as a new workout. On success it
     * opens the details of the returned workout, clearing the back stack. On failure it shows the
     * logging-failed dialog.
     */
    protected void createWorkoutWithParams(JSONObject workoutParams) {
        mDialog.show();

        JSONObject params = new JSONObject();
        params.put("workout", workoutParams);

        UserWorkout.create(params).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                // The draft is deleted before the activity check, so a successful log does not
                // leave the draft behind even if the screen is already gone.
                LogWorkoutDataSource.removeSavedInProgressUserWorkoutForm();

                if (getMainActivity() == null) {
                    return;
                }

                UserWorkout userWorkout = (UserWorkout) ((Api.ApiResponse) result).getResult();
                Bundle args = new Bundle();
                args.putLong("userWorkoutId", userWorkout.getUserWorkoutId());
                clearStackAndReplaceFragment(UserWorkoutFragment.class, args, false, getString(R.string.tag_workout_details));
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                // The failure object is only logged here. The user sees a generic failure dialog,
                // and the draft and form are kept so logging can be tried again.
                Log.e(TAG, "" + result);

                if (getMainActivity() == null) {
                    return;
                }

                getMainActivity().getDialogModule().makeDialog(
                        getString(R.string.logging_workout_failed),
                        getString(R.string.logging_workout_failed_title),
                         null);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object o, Object o2) {
                // Runs after both success and failure, so the progress dialog never stays on
                // screen.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as createWorkoutWithParams, but it updates the workout with the given id and shows
     * the update-failure messages.
     */
    protected void updateWorkoutWithId(Long userWorkoutId, JSONObject workoutParams) {
        mDialog.show();

        JSONObject params = new JSONObject();
        params.put("workout", workoutParams);

        UserWorkout.update(userWorkoutId, params).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                // As with create, a successful update deletes the draft before checking whether
                // the activity is still attached.
                LogWorkoutDataSource.removeSavedInProgressUserWorkoutForm();

                if (getMainActivity() == null) {
                    return;
                }

                UserWorkout userWorkout = (UserWorkout) ((Api.ApiResponse) result).getResult();
                Bundle args = new Bundle();
                args.putLong("userWorkoutId", userWorkout.getUserWorkoutId());
                clearStackAndReplaceFragment(UserWorkoutFragment.class, args, false, getString(R.string.tag_workout_details));
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                Log.e(TAG, "" + result);

                if (getMainActivity() == null) {
                    return;
                }

                getMainActivity().getDialogModule().makeDialog(
                        getString(R.string.updating_workout_failed),
                        getString(R.string.update_failure_title),
                        null);
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object o, Object o2) {
                mDialog.dismiss();
            }
        });
    }
}
