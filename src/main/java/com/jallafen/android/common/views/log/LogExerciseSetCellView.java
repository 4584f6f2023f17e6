/*
 * Renders one logged set from the "setForm" and "editing" entries of its data map: a set label, a
 * grid of field tiles, a swipe row for deletion and a rest countdown. The inner adapter builds one
 * tile per field by reflection, in a fixed order, and passes tile events up through this cell to
 * its selection delegate. The delete button sends a remove event carrying the set number. Each
 * setData rebuilds the grid and resets the rest timer to the set's rest time, or to 60 s when none
 * is given. When that timer finishes, the cell shows a dialog and may vibrate, depending on the
 * user settings.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;
import com.jallafen.android.common.utils.VibratorUtils;
import com.jallafen.android.common.views.ItemView;
import com.jallafen.android.common.views.TimerView;
import com.fuzz.android.dialogs.DialogModule;
import com.fuzz.android.powerinflater.view.PIMethod;
import com.fuzz.android.powerinflater.view.PIView;
import com.fuzz.android.powerinflater.view.PowerInflater;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One logged set: a label, a grid of field tiles, a swipe-to-delete row and a rest countdown.
 */
public class LogExerciseSetCellView extends ItemView implements ScreenDataSourceAdapter.SelectionDelegate, TimerView.TimeListener {
    private static final String TAG = "LogExcerciseSetCellView";

    @PIView private GridView gridView;
    @PIView private SwipeLayout swipeView;
    @PIView private FrameLayout deleteRevealView;
    @PIView private TextView setLabelView;
    @PIView private TextView notesLabelView;
    @PIView private TimerView restTimerView;


    /**
     * Controls swipe-to-delete, the visibility of the reveal button, and whether the grid also
     * shows unselected fields for toggling.
     */
    private Boolean editing = false;




    /**
     * Must be set by setData before updateUi or propagateFieldStatus runs, since both dereference
     * it.
     */
    private UserWorkoutBlockExerciseSetForm setForm;


    public LogExerciseSetCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_exercise_set_cell);
    }

    /**
     * gridView is null until inflation injects it, hence the check before forwarding.
     */
    public void requestLayout() {
        if (gridView != null) gridView.requestLayout();

        super.requestLayout();
    }
    public void invalidate() {
        if (gridView != null) gridView.invalidate();

        super.invalidate();
    }

    @PIMethod
    private void setupRestTimerView(TimerView timerView) {
        timerView.setHeaderVisibility(View.GONE);
        timerView.setTimerType(TimerView.TimerType.TimerTypeCountDown);
        timerView.setData("", getResources().getString(R.string.start), getResources().getString(R.string.set_time));
        timerView.setTimeListener(this);
    }

    @PIMethod
    private void setupDeleteRevealView(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swipeView.getOpenStatus() == SwipeLayout.Status.Close) {
                    swipeView.open(true);
                } else {
                    swipeView.close(true);
                }
            }
        });
    }

    @PIMethod
    private void setupDeleteView(View view) {
        view.setOnClickListener(new OnClickListener() {
            // Closes the row first and then reports the removal, with the set number as a string
            // value such as "3".
            @Override
            public void onClick(View v) {
                swipeView.close(true);

                notifySelectionDelegate("remove", "set", "" + setForm.getExerciseSetNum());
            }
        });
    }

    @PIMethod
    private void setupMinusIconView(ImageView imageView) {
        imageView.setColorFilter(getResources().getColor(R.color.delete_color));
    }



    @Override
    public void setData(Map data){
        super.setData(data);

        setForm = (UserWorkoutBlockExerciseSetForm)data.get("setForm");
        editing = (Boolean)data.get("editing");


        updateUi();
    }
    private void updateUi() {
        // For sets done on each side, the label ends in " - " and the note explains it; otherwise
        // the note is cleared.
        if (setForm.getEachSide()) {
            setLabelView.setText("Set " + setForm.getExerciseSetNum() + " - ");
            notesLabelView.setText("Perform Each Side");
        }
        else {
            setLabelView.setText("Set " + setForm.getExerciseSetNum());
            notesLabelView.setText("");
        }

        // A fresh adapter on every call rebuilds all tiles from the current setForm and editing
        // flag.
        gridView.setAdapter(new LogExerciseSetViewDataSource(getContext(), null, this, setForm, editing));

        swipeView.setSwipeEnabled(editing);
        deleteRevealView.setVisibility(editing ? View.VISIBLE : View.GONE);

        restTimerView.pause();

        // The rest time is passed as seconds: 90 becomes a 90000 ms countdown, and a null or
        // non-positive value falls back to 60 s. reset leaves the timer paused.
        if (setForm.getExerciseSetRestTime() != null && setForm.getExerciseSetRestTime() > 0) {
            restTimerView.reset(setForm.getExerciseSetRestTime(), 0l);
        }
        else {
            restTimerView.reset(60l, 0l);
        }
    }

    @Override
    public void selected(String action, String type, String value) {
        notifySelectionDelegate(action, type, value);
    }


    /**
     * Builds the tile views once per generateViewModel and serves those same instances from
     * getView, without recycling convertView.
     */
    private class LogExerciseSetViewDataSource extends ScreenDataSourceAdapter implements ScreenDataSourceAdapter.SelectionDelegate {
        /**
         * Grid order of the tiles; every name here also needs an entry in fieldTitles and
         * fieldViewMap.
         */
        List<String> fieldOrder = new ArrayList<String>(Arrays.asList("reps", "weight", "time", "distance"));
        private final Map fieldTitles = new HashMap<String, String>() {{
            put("reps", "Reps");
            put("weight", "Weight");

            put("time", "Time");
            put("distance", "Distance");
        }};
        /**
         * Each class needs a public constructor taking Context, SelectionDelegate and
         * MessageDelegate, which viewForFieldName looks up by reflection.
         */
        private final Map fieldViewMap = new HashMap<String, Class<? extends LogExcerciseSetTileView>>() {{
            put("reps", LogExcerciseSetTileRepsView.class);
            put("weight", LogExcerciseSetTileWeightView.class);
            put("distance", LogExcerciseSetTileDistanceView.class);

            put("time", LogExcerciseSetTileTimeView.class);
        }};

        private UserWorkoutBlockExerciseSetForm setForm;

        private List<View> views = new ArrayList<View>();
        private Boolean editing = false;

        public LogExerciseSetViewDataSource(Context context, ScreenDataSourceDelegate screenDelegate, SelectionDelegate selectionDelegate, UserWorkoutBlockExerciseSetForm set, Boolean editing) {
            super(context, screenDelegate, selectionDelegate);

            setForm = set;
            this.editing = editing;

            generateViewModel();
        }

        @Override
        protected void generateViewModelDebounced() {
            // Does nothing until a setForm is present and a context exists.
            if (canShowData() == false) return;

            if (getContext() == null) return;

            views = new ArrayList<View>();

            // Selected fields always get a tile; unselected ones get one only while editing. With
            // fields reps and weight, the grid shows 2 tiles normally and 4 while editing, with
            // time and distance marked unselected.
            for (String field : fieldOrder) {
                LogExcerciseSetTileView v = viewForFieldName(field);

                // The select map carries a toggle event for this field's name.
                Map select = new HashMap<>();
                select.put("action", "toggle");
                select.put("type", "field");
                select.put("value", field);


                Map viewData = new HashMap<>();
                viewData.put("editing", editing);
                viewData.put("select", select);
                viewData.put("title", fieldTitles.get(field));
                viewData.put("setForm", setForm);

                if (setForm.getFields().contains(field)) {
                    viewData.put("selected", true);

                    v.setData(viewData);
                    views.add(v);
                }
                else if (editing) {
                    viewData.put("selected", false);

                    v.setData(viewData);
                    views.add(v);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public Boolean canShowData() {
            return setForm != null;
        }


        @Override
        public int getCount() {
            // Reports zero tiles before a setForm is present, matching canShowData.
            if (canShowData() == false) return 0;

            if (views == null) return 0;
            return views.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions past the built list return null.
            if (position >= views.size()) return null;

            return views.get(position);
        }

        @Override
        public void selected(String action, String type, String value) {
            notifySelectionDelegate(action, type, value);
        }

        private LogExcerciseSetTileView viewForFieldName(String fn) {
            // On any failure, such as a missing class or constructor, the error is logged and null
            // is returned.
            LogExcerciseSetTileView view = null;

            try {
                Class clz = (Class)fieldViewMap.get(fn);

                Constructor constructor = clz.getConstructor(Context.class, SelectionDelegate.class, MessageDelegate.class);
                view = (LogExcerciseSetTileView)constructor.newInstance(getContext(), this, this);
            } catch (Exception e) {
                Log.e("ScreenDataSourceAdapter", "" + e.getMessage());
                Log.e("ScreenDataSourceAdapter", "" + Log.getStackTraceString(e));
            }

            return view;
        }
        public void propagateFieldStatus() {
            // Only the selected flags are updated, in each tile's own data map, after which the
            // map is re-applied; the set of tiles stays as built.
            for (int x = 0; x < views.size(); x++) {
                LogExcerciseSetTileView v = (LogExcerciseSetTileView) views.get(x);
                Map sel = (Map)v.getData().get("select");

                if (setForm.getFields().contains(sel.get("value"))) v.getData().put("selected", true);
                else v.getData().put("selected", false);

                v.setData(v.getData());
            }
        }
    }

    @Override
    public void onTimerFinished(TimerView t) {
        DialogModule.makeDialog(this.getContext(), this.getContext().getString(R.string.rest_timer_finished_message), this.getContext().getString(R.string.rest_timer_finished_title), this.getContext().getString(R.string.close), null);

        UserSettingsCache usc = UserSettingsCache.getSharedInstance();

        if (usc.getData().isVibrate_on_timer_expired() == true) {
            VibratorUtils vu = VibratorUtils.getSharedInstance();

            vu.vibrate(5000l);
        }
    }
    /**
     * Only the finish event matters to this cell; the other listener callbacks are left empty.
     */
    public void onValueSet(TimerView t, long millis) { }

    @Override
    public void onStart(TimerView t) { }
    @Override
    public void onStop(TimerView t, long millis) { }
    @Override
    public void onValueChanged(TimerView t, Long seconds) { }


    /**
     * The adapter is always the one updateUi installed, so this has to follow setData.
     */
    public void propagateFieldStatus() {
        ((LogExerciseSetViewDataSource)gridView.getAdapter()).propagateFieldStatus();
    }
}
