/*
 * One exercise inside a block, with the sets logged for it; sets starts empty, so loops over it
 * need no null check.
 */
package com.jallafen.android.common.objects.forms;

import java.io.Serializable;
import java.util.*;

import lombok.*;

@Getter
@Setter
public class UserWorkoutBlockExerciseForm implements Serializable {
    private Long exerciseId;
    private String exerciseName;
    private List<UserWorkoutBlockExerciseSetForm> sets = new ArrayList<>();
}
