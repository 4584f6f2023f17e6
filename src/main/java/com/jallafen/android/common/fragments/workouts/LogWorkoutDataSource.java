/*
 * Both constructors lead into load, which waits for the exercise list, the form and the user
 * together, then fills the fields and rebuilds the rows. Until then canShowData is false. Each row
 * maps blockIndex, exerciseIndex and exerciseForm, and the block index serves as the sticky header
 * id, so rows group under block names. The edit methods change workoutForm in place and request a
 * rebuild. The static helpers save, read and delete the in-progress form without any instance.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.view.*;
import android.widget.TextView;

import com.jallafen.android.common.*;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.models.*;
import com.jallafen.android.common.objects.forms.*;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.log.LogWorkoutExerciseCellView;

import org.apache.commons.lang3.SerializationUtils;
import org.jdeferred.Promise;
import org.jdeferred.impl.*;
import org.jdeferred.multiple.MultipleResults;
import org.joda.time.DateTime;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import lombok.SneakyThrows;

/**
 * The workout with the server's exercises and its user; rows are its exercises under block
 * headers. The in-progress copy of the form is one file.
 */
public class LogWorkoutDataSource extends ScreenDataSourceAdapter implements ScreenDataSourceAdapter.SelectionDelegate {
    public enum ObjectType {
        PLAN_WORKOUT,
        USER_WORKOUT
    }

    public UserWorkoutFormObject workoutForm;
    public User user;
    private Map<Long, Exercise> exercises;
    private List<Map<String, Object>> rows = new ArrayList<>();

    public LogWorkoutDataSource(Context context, ScreenDataSourceDelegate screenDelegate, SelectionDelegate selectionDelegate, Long userId, DateTime date, Long objectId, ObjectType type) {
        super(context, screenDelegate, selectionDelegate);
        boolean plan = type == ObjectType.PLAN_WORKOUT;
        // This done callback is attached before load passes the promise to when, so a plan's form
        // is completed before load's handler reads it.
        load(Api.get((plan ? "plan_workouts/" : "user_workouts/") + objectId, UserWorkoutFormObject.class).done(response -> {
            UserWorkoutFormObject form = (UserWorkoutFormObject) response.getResult();
            // A plan becomes a new log: the form gets the plan id, the user (given or current) and
            // the date (given or now). A user workout is used as fetched.
            if (plan) {
                form.setPlanWorkoutId(objectId);
                form.setUserId(userId != null ? userId : User.currentUser().getUserId());
                form.setDate((date != null ? date : DateTime.now()).toString());
            }
        }), userId);
    }

    public LogWorkoutDataSource(Context context, ScreenDataSourceDelegate screenDelegate, SelectionDelegate selectionDelegate, UserWorkoutFormObject workoutForm) {
        super(context, screenDelegate, selectionDelegate);
        // The ready form is wrapped in a resolved promise so that both paths go through load.
        load(resolved(workoutForm), workoutForm.getUserId());
    }

    private static Promise<Api.ApiResponse, Exception, Void> resolved(Object result) {
        // Wrapped in an ApiResponse so result() unwraps all three results the same way.
        return new DeferredObject<Api.ApiResponse, Exception, Void>().resolve(new Api.ApiResponse(result));
    }

    private void load(Promise<Api.ApiResponse, Exception, Void> formPromise, Long userId) {
        User current = User.currentUser();
        // Another user's profile is fetched only when userId names someone other than the current
        // user. Otherwise the current user is used, which is null if none is loaded.
        boolean other = userId != null && current != null && !userId.equals(current.getUserId());
        // Results come back in argument order: 0 exercises, 1 form, 2 user. The handler runs only
        // if all three resolve; after a failure the fields stay unset.
        new DefaultDeferredManager().when(Exercise.all(), formPromise, other ? Api.get("users/" + userId, User.class) : resolved(current)).done((MultipleResults results) -> {
            exercises = new HashMap<>();
            for (Object exercise : (List) result(results, 0)) {
                // Keyed by id for setExercise and getFavorites; a repeated id keeps the last
                // exercise.
                exercises.put(((Exercise) exercise).getExerciseId(), (Exercise) exercise);
            }
            workoutForm = (UserWorkoutFormObject) result(results, 1);
            user = (User) result(results, 2);
            generateViewModel();
        });
    }

    private static Object result(MultipleResults results, int index) {
        return ((Api.ApiResponse) results.get(index).getResult()).getResult();
    }

    @Override
    public Boolean canShowData() {
        return workoutForm != null && exercises != null;
    }

    @Override
    protected void generateViewModelDebounced() {
        rows = new ArrayList<>();
        List<UserWorkoutBlockForm> blocks = workoutForm.getBlocks();
        // Example: block 0 with two exercises and an empty block 1 give the rows (0,0,form),
        // (0,1,form) and (1,0,null).
        for (int b = 0; b < blocks.size(); b++) {
            List<UserWorkoutBlockExerciseForm> blockExercises = blocks.get(b).getExercises();
            // An empty block gets one empty row, so that its header shows.
            for (int e = 0; e < Math.max(1, blockExercises.size()); e++) {
                Map<String, Object> row = new HashMap<>();
                row.put("blockIndex", b);
                row.put("exerciseIndex", e);
                row.put("exerciseForm", e < blockExercises.size() ? blockExercises.get(e) : null);
                rows.add(row);
            }
        }
        notifyDataSetChanged();
    }

    public Map<Long, Exercise> getExercises() {
        return exercises;
    }

    public Map<Long, Exercise> getFavorites() {
        // Built fresh on each call from the loaded exercises, so they must be loaded first.
        Map<Long, Exercise> favorites = new HashMap<>();
        for (Exercise exercise : exercises.values()) {
            if (exercise.isFavorite()) favorites.put(exercise.getExerciseId(), exercise);
        }
        return favorites;
    }

    public Promise addExercises(List<String> exerciseIds) {
        List<UserWorkoutBlockForm> blocks = workoutForm.getBlocks();
        // A workout with no blocks gets one, so there is always a last block to append to.
        if (blocks.isEmpty()) blocks.add(new UserWorkoutBlockForm());
        for (String exerciseId : exerciseIds) {
            // Empty ids are skipped, such as the empty string the exercise list sends when nothing
            // is checked.
            if (exerciseId.isEmpty()) continue;
            UserWorkoutBlockExerciseForm exerciseForm = new UserWorkoutBlockExerciseForm();
            setExercise(exerciseForm, Long.parseLong(exerciseId));
            // Each new exercise starts with one blank set.
            exerciseForm.getSets().add(new UserWorkoutBlockExerciseSetForm());
            blocks.get(blocks.size() - 1).getExercises().add(exerciseForm);
        }
        generateViewModel();
        // Already resolved with the given ids, so callers can chain on it.
        return resolved(exerciseIds);
    }

    public void removeExercise(int blockIndex, int exerciseIndex) {
        // The indices come from a row's blockIndex and exerciseIndex.
        workoutForm.getBlocks().get(blockIndex).getExercises().remove(exerciseIndex);
        generateViewModel();
    }

    public void replaceExerciseIndex(int blockIndex, int exerciseIndex, Long exerciseId) {
        setExercise(workoutForm.getBlocks().get(blockIndex).getExercises().get(exerciseIndex), exerciseId);
        generateViewModel();
    }

    private void setExercise(UserWorkoutBlockExerciseForm exerciseForm, Long exerciseId) {
        exerciseForm.setExerciseId(exerciseId);
        // The id must be among the loaded exercises for its name to be found.
        exerciseForm.setExerciseName(exercises.get(exerciseId).getName());
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Placeholder rows for empty blocks get a blank view. Such a view is never reused as a
        // cell, because it fails the instanceof check below.
        if (rows.get(position).get("exerciseForm") == null) return new View(getContext());
        LogWorkoutExerciseCellView view = convertView instanceof LogWorkoutExerciseCellView
                ? (LogWorkoutExerciseCellView) convertView : new LogWorkoutExerciseCellView(getContext(), this);
        view.setData(rows.get(position));
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView : (TextView) View.inflate(getContext(), R.layout.view_block_header, null);
        // The header id is the block index, so the header shows that block's name.
        view.setText(workoutForm.getBlocks().get((int) getHeaderId(position)).getName());
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        return (Integer) rows.get(position).get("blockIndex");
    }

    @Override
    public void selected(String action, String type, String value) {
        // Cells get this source as their delegate; their events go on to the screen.
        notifySelectionDelegate(action, type, value);
    }

    @SneakyThrows
    public static void saveUserWorkoutForm(UserWorkoutFormObject workoutForm) {
        // Overwrites the one file each time, so only the latest form is kept. SneakyThrows lets
        // I/O errors propagate unchecked.
        Files.write(inProgressFile().toPath(), SerializationUtils.serialize(workoutForm));
    }

    @SneakyThrows
    public static UserWorkoutFormObject loadSavedUserWorkoutForm() {
        // Returns null when nothing is saved.
        return inProgressFile().exists() ? SerializationUtils.deserialize(Files.readAllBytes(inProgressFile().toPath())) : null;
    }

    public static void removeSavedInProgressUserWorkoutForm() {
        inProgressFile().delete();
    }

    private static File inProgressFile() {
        // App.getInstance must already have been set by Application.onCreate.
        return new File(App.getInstance().getFilesDir(), "in_progress_workout");
    }
}
