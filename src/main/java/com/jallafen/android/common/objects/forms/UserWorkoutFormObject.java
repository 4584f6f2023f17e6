/*
 * Holds a workout being logged as a tree of blocks, exercises and sets, and turns it into fastjson
 * JSON for the server. calculateTotals and updateBlockState derive fields from that tree, so the
 * stored totals are only as current as the last calculateTotals call. saveToOfflineQueue writes
 * the JSON to a file under the app's files directory. sendOfflineQueue later posts each file
 * through UserWorkout.create and deletes it once the server accepts it.
 */
package com.jallafen.android.common.objects.forms;

import com.alibaba.fastjson.*;
import com.jallafen.android.common.App;
import com.jallafen.android.common.models.UserWorkout;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import lombok.*;

/**
 * The workout being logged. userWorkoutId is 0 until the server stores it; timeLimit and
 * totalTime are in seconds.
 */
@Getter
@Setter
public class UserWorkoutFormObject implements Serializable {
    private Long userWorkoutId = 0L;
    private Long planWorkoutId;
    private Long userId;
    private String date;
    private String name;
    private String workoutType;
    private Long timeLimit;
    private Long totalTime = 0L;
    private String scoreType;
    private Double scoreValueOne;
    private Boolean rx = false;
    private String notes;
    private boolean favorite;
    private Integer totalSets = 0;
    private Integer totalReps = 0;
    private Double totalWeight = 0.0;
    private List<UserWorkoutBlockForm> blocks = new ArrayList<>();

    public Long getTotalWorkoutTime() {
        return totalTime;
    }

    @SneakyThrows
    public void set(String prop, Object value) {
        // Writes a field chosen by name through reflection, with access forced so private fields
        // can be set; SneakyThrows lets the reflection's checked exceptions escape without a
        // throws clause.
        FieldUtils.writeDeclaredField(this, prop, value, true);
    }

    public JSONObject toJson() {
        return (JSONObject) JSON.toJSON(this);
    }

    /**
     * Collects exercise ids in block order, then exercise order, keeping duplicates and nulls.
     */
    public List<Long> allExerciseIds() {
        List<Long> ids = new ArrayList<>();
        for (UserWorkoutBlockForm block : blocks) {
            for (UserWorkoutBlockExerciseForm exercise : block.getExercises()) {
                ids.add(exercise.getExerciseId());
            }
        }
        return ids;
    }

    public void calculateTotals() {
        // The counters are reset first, so repeated calls recount from scratch instead of adding
        // on. For example, a set of 5 reps at 100.0 and a set with no reps at 80.0 give totalSets
        // 2, totalReps 5 and totalWeight 500.0.
        totalSets = 0;
        totalReps = 0;
        totalWeight = 0.0;
        for (UserWorkoutBlockForm block : blocks) {
            for (UserWorkoutBlockExerciseForm exercise : block.getExercises()) {
                for (UserWorkoutBlockExerciseSetForm set : exercise.getSets()) {
                    int reps = set.getReps() == null ? 0 : set.getReps();
                    totalSets++;
                    totalReps += reps;
                    // Weight counts only when multiplied by reps, so a set with a weight but null
                    // reps adds nothing to totalWeight.
                    totalWeight += set.getWeight() == null ? 0 : set.getWeight() * reps;
                }
            }
        }
    }

    public void updateBlockState() {
        for (int i = 0; i < blocks.size(); i++) {
            // Only empty or null names are replaced, using the block's 1-based position: names
            // null, "Warm-up" and "" become "Block 1", "Warm-up" and "Block 3".
            if (StringUtils.isEmpty(blocks.get(i).getName())) {
                blocks.get(i).setName("Block " + (i + 1));
            }
        }
    }

    @SneakyThrows
    public void saveToOfflineQueue() {
        // The directory is created first because Files.write does not create missing parent
        // directories.
        offlineQueue().mkdirs();
        Files.write(new File(offlineQueue(), System.currentTimeMillis() + ".json").toPath(), toJson().toJSONString().getBytes());
    }

    @SneakyThrows
    public static void sendOfflineQueue() {
        File[] files = offlineQueue().listFiles();
        // listFiles returns null when the directory does not exist yet; that case is treated as an
        // empty queue.
        for (File file : files == null ? new File[0] : files) {
            JSONObject params = new JSONObject();
            params.put("workout", JSON.parseObject(Files.readAllBytes(file.toPath())));
            // A file is deleted only when its POST succeeds; files whose POST fails stay for the
            // next call.
            UserWorkout.create(params).done(response -> file.delete());
        }
    }

    private static File offlineQueue() {
        return new File(App.getInstance().getFilesDir(), "offline_queue");
    }
}
