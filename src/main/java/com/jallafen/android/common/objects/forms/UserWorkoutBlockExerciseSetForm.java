/*
 * Holds the logged values of one set; the tile views read and write reps, weight, time and
 * distance here.
 */
package com.jallafen.android.common.objects.forms;

import java.io.Serializable;
import java.util.*;

import lombok.*;

/**
 * One set. fields names the values that are logged for it; time and exerciseSetRestTime are in
 * seconds.
 */
@Getter
@Setter
public class UserWorkoutBlockExerciseSetForm implements Serializable {
    private Integer exerciseSetNum = 1;
    private Boolean eachSide = false;
    private Long exerciseSetRestTime;
    /**
     * Each instance gets its own mutable list, so adding a field to one set leaves the others
     * unchanged.
     */
    private List<String> fields = new ArrayList<>(Arrays.asList("reps", "weight"));
    private Integer reps;
    private Double weight;
    private Long time;
    private Double distance;
}
