/*
 * A named group of exercises in a workout; updateBlockState fills an empty name with "Block n".
 */
package com.jallafen.android.common.objects.forms;

import java.io.Serializable;
import java.util.*;

import lombok.*;

@Getter
@Setter
public class UserWorkoutBlockForm implements Serializable {
    private String name;
    private List<UserWorkoutBlockExerciseForm> exercises = new ArrayList<>();
}
