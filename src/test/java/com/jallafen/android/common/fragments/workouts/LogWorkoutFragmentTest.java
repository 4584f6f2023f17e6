/*
 * Drives the workout logging screen end to end against StubServer. Each test launches MainActivity
 * with planWorkoutId, userWorkoutId or userId extras, or with none for a blank workout. It then
 * taps views, menu items and dialog buttons and checks the visible texts, the menu, the server's
 * stored items and the locally saved form. Leaving with back can keep a copy, which saved() reads
 * through LogWorkoutDataSource. The next start then offers to resume that copy, so tests that keep
 * one also answer that question.
 */
package com.jallafen.android.common.fragments.workouts;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.*;
import android.os.Vibrator;
import android.view.View;
import android.widget.*;

import com.jallafen.android.common.*;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.objects.forms.*;
import com.jallafen.android.common.views.*;
import com.jallafen.android.common.views.log.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

public class LogWorkoutFragmentTest extends AppTest {
    private static String items(MainActivity activity) {
        StringBuilder items = new StringBuilder();
        // Titles are joined with a trailing space each, and a disabled item is marked "(off)". A
        // blank workout gives "Edit Add Notes(off) Favorite(off) ", and assertions compare this
        // exact form.
        for (int i = 0; i < menu(activity).size(); i++) items.append(menu(activity).getItem(i).getTitle()).append(menu(activity).getItem(i).isEnabled() ? " " : "(off) ");
        return items.toString();
    }

    private static UserWorkoutFormObject leaveKeepingTheCopy(MainActivity activity) {
        back(activity);
        // Back asks whether to save; the positive answer keeps the copy and finishes the activity.
        assertEquals(activity.getString(R.string.save_workout_message), answer(BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        return saved();
    }

    @Test
    public void blankWorkoutCountsUpWithOnlyEditAndAdd() {
        MainActivity activity = start();
        shows(activity, activity.getString(R.string.log_workout_empty_hint), "1:00", "Log");
        // The blank workout's time counts up: 2.4 seconds on the looper clock shows as "0:02".
        run(2400);
        shows(activity, "0:02");
        assertEquals("Edit Add Notes(off) Favorite(off) ", items(activity));
    }

    @Test
    public void plansShowBlocksCountdownScoreStatsAndAnotherUsersInitials() {
        // Plan 1 shows its blocks and their exercises, a "20:00" countdown, the score type "time"
        // and a set summary line.
        shows(start("planWorkoutId", 1L), "Warm-up", "Lunge", "Strength", "Back Squat", "Row", "20:00", "time", "Sets: 5 Reps: 33 Weight: 1820");
        // The second launch passes a different userId along with plan 2, and the text "SR" appears
        // on the screen.
        shows(start("planWorkoutId", 2L, "userId", 2L), "SR", "rounds", "Push-up", "Plank");
    }

    @Test
    public void storedWorkoutIsUpdatedWithItsTimerStopped() {
        MainActivity activity = start("userWorkoutId", 1L);
        // Two seconds pass, yet "12:34" still shows, because the stored workout opens with its
        // timer stopped.
        run(2000);
        shows(activity, "Back Squat", "12:34", "Start", "Update");
        tapMenu(activity, R.id.star);
        tap(activity, R.id.bottomBar);
        // The bottom bar ("Update") sends the starred workout to the server on another thread, so
        // the test polls the stored item until favorite becomes true.
        waitFor(() -> server.getItem("user_workouts", "1").getBooleanValue("favorite"));
    }

    @Test
    public void starTimeAndTimeScoreGoIntoTheCopyThatResumes() {
        MainActivity activity = start("planWorkoutId", 1L);
        tapMenu(activity, R.id.star);
        assertTrue(items(activity).contains("Unfavorite"));
        tap(activity, R.id.rxView);
        activity.findViewById(R.id.totalTimerControl).findViewById(R.id.timer_container).performClick();
        // The dialog's second and third pickers are set to 19 and 30, which then shows as "19:30".
        List<NumberPicker> pickers = views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), NumberPicker.class);
        pickers.get(1).setValue(19);
        pickers.get(2).setValue(30);
        answer(BUTTON_POSITIVE);
        shows(activity, "19:30");
        back(activity);
        // The neutral answer to the back question cancels leaving: the activity stays open.
        answer(BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());
        UserWorkoutFormObject saved = leaveKeepingTheCopy(activity);
        // The saved copy is checked as favorite, rx, totalWorkoutTime and first score value, in
        // that order.
        assertEquals("true true 30 30.0", saved.isFavorite() + " " + saved.getRx() + " " + saved.getTotalWorkoutTime() + " " + saved.getScoreValueOne());

        MainActivity resumed = start();
        // Starting with no extras while a copy is saved asks to resume it; the positive answer
        // resumes it.
        assertEquals(activity.getString(R.string.saved_workout_message), answer(BUTTON_POSITIVE));
        waitFor(() -> texts(resumed).contains("19:30"));
        // The resumed countdown continues from "19:30", so two seconds later it reads "19:28".
        run(2000);
        shows(resumed, "19:28");
    }

    @Test
    public void declinedCopyIsDeletedAndTheExtrasLoad() {
        leaveKeepingTheCopy(start("planWorkoutId", 2L));
        MainActivity next = start("userWorkoutId", 1L);
        // Declining the resume question deletes the saved copy, and the workout named by the
        // extras loads instead.
        answer(BUTTON_NEGATIVE);
        assertNull(saved());
        waitFor(() -> texts(next).contains("Back Squat"));
    }

    @Test
    public void restTimerAlarmsStartsOverAndVibratesByTheSetting() {
        MainActivity activity = start();
        // The settings load asynchronously, so the test waits until the server's vibrate setting
        // has arrived.
        waitFor(() -> UserSettingsCache.getSharedInstance().getData().isVibrate_on_timer_expired());
        TimerView timer = activity.findViewById(R.id.restTimerControl);
        View button = timer.findViewById(R.id.timer_stop_start);
        button.performClick();
        // The second click stops the timer again, so 61 seconds later no tone has played.
        button.performClick();
        run(61000);
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        button.performClick();
        run(61000);
        // Once it expires, the rest timer starts over at its full "1:00".
        assertEquals("1:00", timer.timeDisplay.getText());
        assertEquals(3000, ShadowToneGenerator.getPlayedTones().get(0).duration().toMillis());
        assertEquals("Rest Timer Expired", answer(BUTTON_POSITIVE));
        assertEquals(5000, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        // Lets the 5000 ms vibration run out, so the later isVibrating check only reflects what
        // the second launch does.
        run(5000);

        // The setting is changed on the server, so the next launch reads vibrate_on_timer_expired
        // as false.
        server.getItem("user_settings", "1").put("vibrate_on_timer_expired", false);
        MainActivity unset = start();
        waitFor(() -> !UserSettingsCache.getSharedInstance().getData().isVibrate_on_timer_expired());
        unset.findViewById(R.id.restTimerControl).findViewById(R.id.timer_stop_start).performClick();
        run(61000);
        assertFalse(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void loggedWorkoutIsStoredAndShown() {
        MainActivity activity = start("planWorkoutId", 2L);
        ((EditText) activity.findViewById(R.id.scoreValueView)).setText("7");
        tap(activity, R.id.bottomBar);
        // The loading dialog is up immediately after the tap, before the server has answered.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        waitFor(() -> texts(activity).toString().contains("Core Circuit\n0:00\nrounds: 7.0\nPush-up: 1 sets\nPlank: 1 sets"));
        // StubServer gives a posted workout the id collection size + 1; with stored workout 1
        // present, the logged one becomes "2".
        assertEquals(2, server.getItem("user_workouts", "2").getIntValue("planWorkoutId"));
        // A logged workout leaves no saved copy, so back then finishes without asking.
        assertNull(saved());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLogShowsItsDialogAndStays() {
        MainActivity activity = start("planWorkoutId", 2L);
        // With the server stopped the request fails, and the failure dialog appears while the
        // screen stays open.
        server.stop();
        tap(activity, R.id.bottomBar);
        waitFor(() -> activity.getString(R.string.logging_workout_failed).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineLogIsQueuedAndSentAtTheNextStart() {
        MainActivity activity = start("planWorkoutId", 2L);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app counts as offline, so the log is queued as one file under
        // offline_queue instead of being sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(activity, R.id.bottomBar);
        assertEquals(activity.getString(R.string.alert_offline_message), answer(BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        File queue = new File(activity.getFilesDir(), "offline_queue");
        assertEquals(1, queue.list().length);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        start();
        // Once the network is restored, the next start sends the queued workout; the queue empties
        // and the server stores it as id 2.
        waitFor(() -> queue.list().length == 0);
        assertEquals("Core Circuit", server.getItem("user_workouts", "2").getString("name"));
    }

    private static UserWorkoutFormObject saved() {
        return LogWorkoutDataSource.loadSavedUserWorkoutForm();
    }

    private static ListView picker(MainActivity activity) {
        // The exercise list loads from the server, so the test waits until all five rows are
        // present before using it.
        waitFor(() -> ((ListView) activity.findViewById(R.id.listView)).getCount() == 5);
        return activity.findViewById(R.id.listView);
    }

    private static LogExerciseSetCellView cell(MainActivity activity, int index) {
        return views(activity.getWindow().getDecorView(), LogExerciseSetCellView.class).get(index);
    }

    private static void tapTile(LogExerciseSetCellView cell, String title) {
        for (LogExcerciseSetTileView tile : views(cell, LogExcerciseSetTileView.class)) {
            // Tiles are matched by the "title" entry of their data, and run(0) then lets the
            // click's posted work finish.
            if (title.equals(tile.getData().get("title"))) tile.performClick();
        }
        run(0);
    }

    @Test
    public void editedBlocksComeBackToTheLog() {
        MainActivity activity = start("planWorkoutId", 1L);
        tapMenu(activity, R.id.edit);
        // In edit mode the first text field of the blocks list is renamed to "Legs", and one block
        // is added.
        views(activity.findViewById(R.id.blocksView), EditText.class).get(0).setText("Legs");
        tap(activity, R.id.addBlockView);
        tap(activity, R.id.bottomBar);
        // Tapping the bottom bar returns to the log with the renamed block, the untouched one and
        // the new "Block 3", and the saved form holds three blocks.
        shows(activity, "Legs", "Strength", "Block 3");
        assertEquals(3, saved().getBlocks().size());
    }

    @Test
    public void pickedExercisesAreAdded() {
        MainActivity activity = start();
        tapMenu(activity, R.id.add);
        // Checking rows 0 and 1 and confirming adds those two exercises to the blank workout,
        // which hides the empty hint and enables Notes.
        picker(activity).setItemChecked(0, true);
        picker(activity).setItemChecked(1, true);
        tap(activity, R.id.bottomBar);
        shows(activity, "Back Squat", "Push-up");
        assertFalse(texts(activity).contains(activity.getString(R.string.log_workout_empty_hint)));
        assertTrue(menu(activity).findItem(R.id.notes).isEnabled());
        assertEquals(Arrays.asList(1L, 2L), saved().allExerciseIds());
    }

    @Test
    public void swappedExerciseKeepsItsSets() {
        MainActivity activity = start("planWorkoutId", 1L);
        // A long click on a row opens the picker to swap that exercise; clicking row 4 swaps in
        // "Plank", which keeps the set.
        rows(activity).get(0).performLongClick();
        picker(activity).performItemClick(null, 4, 4);
        run(0);
        shows(activity, "Plank", "Set 1 - ", "Perform Each Side", "0:15");
        tap(activity, R.id.timer_stop_start);
        // The 15-second set timer is left running for 16 seconds, so it expires and plays exactly
        // one tone before it is stopped.
        run(16000);
        tap(activity, R.id.timer_stop_start);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        back(activity);
        assertEquals(5L, (long) saved().allExerciseIds().get(0));
        shows(activity, "Plank");
    }

    @Test
    public void deletedExerciseLeaves() {
        MainActivity activity = start("planWorkoutId", 1L);
        // Deleting the second of plan 1's three rows leaves two, and the saved exercise ids keep
        // their order.
        rows(activity).get(1).findViewById(R.id.deleteView).performClick();
        run(0);
        assertEquals(2, rows(activity).size());
        assertEquals(Arrays.asList(3L, 4L), saved().allExerciseIds());
    }

    @Test
    public void notesGoIntoTheForm() {
        MainActivity activity = start("planWorkoutId", 2L);
        tapMenu(activity, R.id.notes);
        ((EditText) activity.findViewById(R.id.notesView)).setText("Felt good");
        back(activity);
        assertEquals("Felt good", saved().getNotes());
    }

    @Test
    public void editingCanBeTurnedOff() {
        // With allowEditingWorkouts off, the menu drops Edit and Add and keeps only Notes and
        // Favorite.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("allowEditingWorkouts", false).commit();
        MainActivity activity = start("planWorkoutId", 2L);
        assertEquals("Notes Favorite ", items(activity));
    }

    @Test
    public void setsAreLoggedAndEdited() {
        MainActivity activity = start("planWorkoutId", 1L);
        // Clicking the second row opens its sets, showing three sets with their Reps and Weight
        // tiles.
        rows(activity).get(1).performClick();
        run(0);
        shows(activity, "Set 1", "Set 2", "Set 3", "Reps", "Weight", "5", "100");
        tapTile(cell(activity, 0), "Reps");
        // The Reps tile opens a dialog whose first text field takes the new value, 12.
        views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).get(0).setText("12");
        answer(BUTTON_POSITIVE);
        shows(activity, "12");

        tap(activity, R.id.editButton);
        tapTile(cell(activity, 0), "Time");
        // The delete control has to be revealed before it can be clicked.
        cell(activity, 1).findViewById(R.id.deleteRevealView).performClick();
        cell(activity, 1).findViewById(R.id.deleteView).performClick();
        run(0);
        assertFalse(texts(activity).contains("Set 3"));
        tap(activity, R.id.bottomBar);
        shows(activity, "Set 3");
        back(activity);
        List<UserWorkoutBlockExerciseSetForm> sets = saved().getBlocks().get(1).getExercises().get(0).getSets();
        // After leaving, the saved exercise has three sets; the first has 12 reps, and the first
        // and third list reps, weight and time.
        assertEquals("3 12 [reps, weight, time] [reps, weight, time]", sets.size() + " " + sets.get(0).getReps() + " " + sets.get(0).getFields() + " " + sets.get(2).getFields());
    }
}
