/*
 * Shows a count-up or count-down clock with a start/stop button, driven by a HandlerTimer that is
 * started with an interval of 333 and calls onTick while running. Time is not added up per tick:
 * updateCounters recomputes it from startTime plus offsetTime, so pause stores the elapsed amount
 * in offsetTime and the next start resumes from it. wallTime holds the displayed value, and each
 * recompute refreshes the text and reports to the listener. Tapping the time pauses the clock and
 * opens a picker whose result goes through reset. Every listener call dereferences
 * mTimeListenerRef, so setTimeListener must run before start, pause, reset or any tick.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.dialogs.HourMinuteSecondPickerDialog;
import com.jallafen.android.common.services.Alarm;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.timer.HandlerTimer;
import com.jallafen.android.common.utils.timer.TimerCallback;
import com.jallafen.android.common.views.dialogviews.HourMinuteSecondView;
import com.fuzz.android.device.DeviceInfo;
import com.fuzz.android.powerinflater.view.PIMethod;
import com.fuzz.android.powerinflater.view.PIView;
import com.fuzz.android.powerinflater.view.PowerInflater;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class TimerView extends RelativeLayout implements TimerCallback {
    /**
     * Events come from the updating paths: onValueChanged on every recompute, onStop on each pause
     * with the displayed wallTime, onValueSet with the picked duration in ms, and onTimerFinished
     * once a running countdown reaches zero.
     */
    public interface TimeListener {
        public void onStart(TimerView t);
        public void onStop(TimerView t, long millis);
        /**
         * Receives whole seconds from elapsedTime().
         */
        public void onValueChanged(TimerView t, Long seconds);
        public void onValueSet(TimerView t, long millis);
        public void onTimerFinished(TimerView t);
    }

    @PIView public TextView headerText;
    @PIView public TextView stopStart;
    @PIView public TextView timeText;
    @PIView public TextView timeDisplay;

    public enum TimerType {
        TimerTypeCountUp,
        TimerTypeCountDown
    }

    /**
     * Held weakly, so this view does not keep its listener alive and the caller has to keep its
     * own reference.
     */
    private WeakReference<TimeListener> mTimeListenerRef;

    private HandlerTimer mTimer = new HandlerTimer();

    private boolean isCountingUp = true;

    /**
     * Wall-clock ms at which the current run began; pause sets it to null, so updateCounters then
     * counts only offsetTime.
     */
    private Long startTime = 0l;
    /**
     * Countdown length in ms; while counting down, wallTime is clamped to the range 0 to
     * prescribedTime.
     */
    private Long prescribedTime = 0l;
    /**
     * Displayed value in ms: the elapsed time when counting up, the remaining time when counting
     * down.
     */
    private Long wallTime = 0l;
    /**
     * Elapsed ms carried over from earlier runs; pause and reset write it.
     */
    private Long offsetTime = 0l;

    private boolean isRunning = false;
    /**
     * Set by the first start and never cleared, not even by reset.
     */
    private boolean didRun = false;

    public TimerView(Context context) {
        super(context);

        setupUI(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupUI(context);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_timer);

        // Converts 5 dip to pixels for the device density before padding all four sides.
        int p = DeviceInfo.dip(5, context);
        this.setPadding(p, p, p, p);
    }

    public void setTimeListener(TimeListener timeListener) {
        mTimeListenerRef = new WeakReference<TimeListener>(timeListener);
    }
    public void setData(String header, String stopStartText, String timeLabel) {
        stopStart.setText(stopStartText);
        timeText.setText(timeLabel);
        headerText.setText(header);
    }
    public void setTimerType(TimerType type) {
        isCountingUp = (type == TimerType.TimerTypeCountUp);
    }
    private void updateMainUi() {
        timeDisplay.setText(DateUtils.getTimerTime(wallTime));

        // The button label follows isRunning, so this has to run after isRunning changes.
        if (isRunning) stopStart.setText(getResources().getString(R.string.stop));
        else stopStart.setText(getResources().getString(R.string.start));
    }

    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onTick() {
        updateCounters();
    }

    @PIMethod(id = R.id.timer_stop_start)
    private void onClickStopStart()
    {
        if (isRunning) pause();
        else start();
    }
    @PIMethod(id = R.id.timer_container)
    private void onClickTimeContainer() {
        // Pausing first freezes offsetTime and disarms the alarm before the picker is shown.
        pause();

        HourMinuteSecondPickerDialog dialog = new HourMinuteSecondPickerDialog(this.getContext(), new HourMinuteSecondPickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(HourMinuteSecondView view) {
                int hours = view.getCurrentHour();
                int minutes = view.getCurrentMinute();
                int seconds = view.getCurrentSecond();

                boolean isCountdown = !isCountingUp;

                long requestedMs = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds);

                long newTime;

                // Counting down, the offset is the part already used up: with 60000 ms prescribed
                // and 45 s picked, newTime is 15000, so 45000 ms remain. Counting up, the offset
                // is simply the picked time.
                if (isCountdown) newTime = prescribedTime-requestedMs;
                else newTime = requestedMs;

                // reset takes seconds, so sub-second parts are truncated. A countdown pick longer
                // than prescribedTime gives a negative offset, and updateCounters then clamps
                // wallTime to prescribedTime.
                reset(prescribedTime/1000, newTime/1000);
                updateMainUi();

                if (mTimeListenerRef.get() != null) mTimeListenerRef.get().onValueSet(TimerView.this, requestedMs);
            }
        });
        // Presets the picker with the value currently shown.
        dialog.setTotalTimeMillis(wallTime);
        dialog.setTitle(this.getContext().getString(R.string.alert_select_time));
        dialog.show();

    }

    public void start() {
        // Returns early when already running, so a second start does not restart the timer or
        // reset startTime.
        if (isRunning) return;

        mTimer.start(333);
        mTimer.setCallback(this);
        isRunning = true;
        didRun = true;

        startTime = System.currentTimeMillis();

        // A countdown already at zero is paused again inside updateCounters, which fires
        // onTimerFinished. The check below then skips the alarm and onStart.
        updateCounters();
        if (!isRunning) return;
        updateMainUi();

        if (isCountingUp == false) {
            Alarm a = Alarm.getInstance();

            // Arm the alarm so its alert ends when the countdown reaches zero
            Integer alarmTime = Alarm.SERVICES_ALARM_ALERT_DURATION_SECONDS;
            // Integer division truncates, so 59999 ms gives 59 s; with a 5 s alert duration the
            // alarm would be armed 54000 ms ahead.
            Long wallTimeSeconds = (wallTime / 1000);
            Long alarmSeconds = wallTimeSeconds - alarmTime;

            a.arm(alarmSeconds * 1000, "Rest");
        }

        if (mTimeListenerRef.get() != null) mTimeListenerRef.get().onStart(this);

    }

    public void pause() {
        // Disarms whatever start armed, before the timer stops.
        Alarm.getInstance().disarm();

        mTimer.stop();

        isRunning = false;

        // Stores the time elapsed up to now, so the next start resumes from it.
        updateCounters();
        // Counting down, elapsedTimeMs is prescribedTime minus wallTime: with 60000 ms prescribed
        // and 42000 ms left, offsetTime becomes 18000.
        offsetTime = elapsedTimeMs();
        startTime = null;

        updateMainUi();

        if (mTimeListenerRef.get() != null) mTimeListenerRef.get().onStop(this, wallTime);
    }

    public void reset(Long newPrescribedTimeSeconds, Long offsetTimeSeconds) {
        // pause also fires onStop and writes an offsetTime that the next lines replace.
        pause();

        wallTime = 0l;
        prescribedTime = newPrescribedTimeSeconds*1000;
        offsetTime = offsetTimeSeconds*1000;

        // isRunning is false after pause, so even a countdown reset to zero raises no finish event
        // here.
        updateCounters();
    }

    public void cleanup() {
        pause();
    }

    public boolean didRun() {
        return didRun;
    }
    public Long elapsedTime() {
        // Truncates to whole seconds, so 1999 ms reports 1.
        return elapsedTimeMs()/1000;
    }
    private Long elapsedTimeMs() {
        // Counting down, the elapsed time is the used-up part of prescribedTime, not the remaining
        // time.
        if (isCountingUp) return wallTime;
        else return prescribedTime - wallTime;
    }
    public void setHeaderVisibility(int visibility) { headerText.setVisibility(visibility); }

    private void updateCounters() {
        Long elapsed = 0l;

        // While paused, startTime is null and only the stored offset counts.
        if (startTime != null)
            elapsed = (System.currentTimeMillis() - startTime);

        elapsed += offsetTime;

        if (isCountingUp) wallTime = elapsed;
        else wallTime = prescribedTime - elapsed;

        // The lower clamp stops the display going negative after the end; the upper clamp absorbs
        // a negative offset set through the picker.
        if (isCountingUp == false && wallTime < 0) wallTime = 0l;
        if (isCountingUp == false && wallTime > prescribedTime) wallTime = prescribedTime;

        updateMainUi();

        if (mTimeListenerRef.get() != null) mTimeListenerRef.get().onValueChanged(this, elapsedTime());

        // pause re-enters updateCounters with isRunning false, so this branch fires only once per
        // finish.
        if (isCountingUp == false && isRunning == true && wallTime <= 0) {
            pause();

            if (mTimeListenerRef.get() != null) mTimeListenerRef.get().onTimerFinished(this);
        }
    }
}
