/*
 * Base class for the Robolectric tests: each test gets its own StubServer on a free loopback port,
 * whose URL is stored as the "apiUrl" setting before the app starts. start() builds MainActivity
 * and waits until it has loaded. The other helpers find visible texts and views, tap views, menu
 * items and dialog buttons, and press back, each idling the main looper afterwards so that posted
 * work runs. Server replies arrive on real threads, so waitFor polls against the wall clock, while
 * run() advances the looper clock to fire timers.
 */
package com.jallafen.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.TextView;

import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.views.log.LogWorkoutExerciseCellView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.Serializable;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

// Serves the server stand-in and launches the app; the clock moves in run(), requests on threads.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        // commit() writes synchronously, so the URL is in place before any activity reads its
        // settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("apiUrl", server.getUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity start(Object... extras) {
        Intent intent = new Intent();
        // Names sit at even indexes and values at the following odd ones. A value that is not
        // Serializable throws ClassCastException, and an odd count runs past the array.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The activity counts as ready once some visible text reads "1:00" or an alert dialog (a
        // question or a failure message) is showing; otherwise waitFor fails after ten seconds.
        waitFor(() -> texts(activity).contains("1:00") || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return activity;
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The ten-second deadline is wall-clock time, because the awaited work runs on other
        // threads rather than on the looper clock.
        long end = System.currentTimeMillis() + 10000;
        // The do-while idles the looper at least once before the first check; yielding gives
        // request threads a chance to deliver their results.
        do {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.yield();
            ShadowLooper.idleMainLooper();
        } while (!condition.getAsBoolean());
    }

    protected static void run(int millis) {
        // Advances the looper clock by millis and runs whatever becomes due, so run(2400) moves
        // every timer 2.4 seconds ahead; run(0) only runs the tasks that are already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static void shows(Activity activity, String... expected) {
        // The failure message lists the texts that were actually found.
        Assert.assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList(expected)));
    }

    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().length() > 0) texts.add(view.getText().toString());
        }
        return texts;
    }

    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> views = new ArrayList<>();
        // A view that is INVISIBLE or GONE prunes its whole subtree, so hidden texts never count
        // as shown.
        if (root.getVisibility() != View.VISIBLE) return views;
        if (type.isInstance(root)) views.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return views;
    }

    protected static List<LogWorkoutExerciseCellView> rows(Activity activity) {
        return views(activity.getWindow().getDecorView(), LogWorkoutExerciseCellView.class);
    }

    protected static Menu menu(Activity activity) {
        return shadowOf(activity).getOptionsMenu();
    }

    protected static void tapMenu(Activity activity, int id) {
        menu(activity).performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void back(Activity activity) {
        // Both events are sent because the platform starts tracking back on the down event and
        // only acts on the up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    protected static String answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        // The message is read from the dialog that was just answered, after its button's work has
        // run.
        return ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString();
    }
}
