/*
 * Hosts every screen as the one fragment in the content frame and follows the back stack. On each
 * stack change the top screen's action bar is refreshed, and the activity finishes once no screen
 * is left. The back key is offered to the top screen first. Screens reach the drawer lock, the
 * dialog module and the shared bottom bar through the public getters.
 */
package com.jallafen.android.common.activities;

import android.os.Bundle;
import android.view.*;
import android.widget.Button;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.*;

import com.fuzz.android.dialogs.DialogModule;
import com.fuzz.android.powerinflater.view.*;
import com.fuzz.android.util.NetworkUtils;
import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.forms.*;

/**
 * The launcher: loads the current user, sends the offline queue, then opens the log-workout screen
 * with the intent's extras, or with a blank workout when there are none.
 */
public class MainActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {
    /**
     * Lets screens lock the drawer closed or unlock it without holding the DrawerLayout
     * themselves.
     */
    public class DrawerLayoutModule {
        public void setLocked(boolean locked) {
            drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @PIView
    private DrawerLayout drawerLayout;
    @PIView
    private Button bottomBar;

    private final DrawerLayoutModule mDrawerLayoutModule = new DrawerLayoutModule();
    private final DialogModule mDialogModule = new DialogModule(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PowerInflater.bind(this, getWindow().getDecorView());
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // On recreation the fragment manager restores the screens itself, so the user load and the
        // first screen run only on a fresh start.
        if (savedInstanceState == null) {
            // always fires whether the user loads or fails, so the first screen opens either way;
            // without a network the offline queue is not sent on this start.
            User.loadCurrentUser().always((state, resolved, rejected) -> {
                if (NetworkUtils.haveNetworkConnection(this)) {
                    UserWorkoutFormObject.sendOfflineQueue();
                }
                openLogWorkout();
            });
        }
    }

    private void openLogWorkout() {
        Bundle args = getIntent().getExtras();
        if (args == null) {
            UserWorkoutFormObject workoutForm = new UserWorkoutFormObject();
            workoutForm.setWorkoutType("no_block");
            // The user id stays null when no user could be loaded.
            workoutForm.setUserId(User.currentUser() == null ? null : User.currentUser().getUserId());
            workoutForm.getBlocks().add(new UserWorkoutBlockForm());
            args = new Bundle();
            args.putSerializable("workoutForm", workoutForm);
        }
        Fragment fragment = new LogWorkoutFragment();
        fragment.setArguments(args);
        // The first screen also goes on the back stack, so Back from it empties the frame and
        // onBackStackChanged finishes the activity. State loss is allowed because this runs from
        // an asynchronous callback that may arrive after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, getString(R.string.tag_log_workout))
                .addToBackStack(null).commitAllowingStateLoss();
    }

    private Fragment topFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public void onBackStackChanged() {
        // The back caret is shown only when a screen lies below the top one, that is, when there
        // is more than one back stack entry.
        Fragment top = topFragment();
        if (top == null) {
            finish();
        } else if (top instanceof ContentFragment) {
            ((ContentFragment) top).actionBarForFragment(getSupportFragmentManager().getBackStackEntryCount() > 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment top = topFragment();
        // The back key is consumed only when the top screen handles it; otherwise it falls to the
        // activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && top instanceof ContentFragment && ((ContentFragment) top).onBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public DrawerLayoutModule getDrawerLayoutModule() {
        return mDrawerLayoutModule;
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public DialogModule getDialogModule() {
        return mDialogModule;
    }

    /**
     * Each call replaces the previous title and listener, so the bar serves one screen at a time;
     * ContentFragment.actionBarForFragment hides it before a screen shows its own.
     */
    public void showBottomBar(String title, View.OnClickListener listener) {
        bottomBar.setText(title);
        bottomBar.setOnClickListener(listener);
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }
}
