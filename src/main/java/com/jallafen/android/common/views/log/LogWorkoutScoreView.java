/*
 * Edits the score part of a workout form without writing to it. setWorkoutForm fills the views
 * from the form. Each edit is sent to the message delegate as "updatedNumberValue" or
 * "updatedToggleValue" with the property name and new value, and the receiver updates the form.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.text.*;
import android.util.AttributeSet;
import android.widget.*;

import com.fuzz.android.powerinflater.view.*;
import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.*;

/**
 * The workout's score: its type, a number for scoreValueOne and the rx toggle. Changes go to the
 * message delegate as maps of propName and newValue.
 */
public class LogWorkoutScoreView extends LinearLayout {
    @PIView private TextView scoreTypeView;
    @PIView private EditText scoreValueView;
    @PIView private CheckBox rxView;

    private MessageDelegate mMessageDelegate;

    public LogWorkoutScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PowerInflater.inflate(this, context, R.layout.view_log_workout_score);
    }

    public void setMessageDelegate(MessageDelegate messageDelegate) {
        mMessageDelegate = messageDelegate;
    }

    public void setWorkoutForm(UserWorkoutFormObject workoutForm) {
        scoreTypeView.setText(workoutForm.getScoreType());
        Double value = workoutForm.getScoreValueOne();
        // The text is left alone while it already reads the form's number.
        if (!Objects.equals(value, number())) {
            // The number is scaled to two decimals and its trailing zeros are stripped.
            // toPlainString avoids exponent notation, so 100.0 shows as "100" rather than "1E+2",
            // and 95.5 shows as "95.5".
            scoreValueView.setText(value == null ? "" : NumberUtils.toScaledBigDecimal(value).stripTrailingZeros().toPlainString());
        }
        rxView.setChecked(Boolean.TRUE.equals(workoutForm.getRx()));
    }

    @PIMethod
    private void setupScoreValueView(EditText view) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires after every change, including when setWorkoutForm sets the text; text
                // that is not a number sends a null value.
                send("updatedNumberValue", "scoreValueOne", number());
            }
        });
    }

    @PIMethod(id = R.id.rxView)
    private void onClickRx() {
        // isChecked already holds the state after the click's toggle.
        send("updatedToggleValue", "rx", rxView.isChecked());
    }

    private Double number() {
        String text = scoreValueView.getText().toString();
        // Returns null for empty or non-numeric text.
        return NumberUtils.isCreatable(text) ? Double.valueOf(text) : null;
    }

    private void send(String type, String propName, Object newValue) {
        Map<String, Object> message = new HashMap<>();
        message.put("propName", propName);
        message.put("newValue", newValue);
        // Messages are dropped until a delegate is set.
        if (mMessageDelegate != null) mMessageDelegate.handleMessage(type, message);
    }
}
