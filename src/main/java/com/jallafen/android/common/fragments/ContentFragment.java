/*
 * Subclasses set mLayout and mTitle in onCreate after calling super, before onCreateView reads
 * mLayout. MainActivity calls actionBarForFragment when a screen reaches the top; it sets the
 * title and hides the bottom bar, so subclasses show their own bar after calling super. Navigation
 * replaces the content frame, optionally on the back stack, with this screen as the new screen's
 * target. Selection events from adapters arrive in selected.
 */
package com.jallafen.android.common.fragments;

import android.os.Bundle;
import android.view.*;
import android.widget.TextView;

import androidx.fragment.app.*;

import com.fuzz.android.powerinflater.view.*;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.exercises.ExerciseHomeFragment;
import com.jallafen.android.common.interfaces.MessageDelegate;

/**
 * Base of the app's screens: mLayout is inflated by PowerInflater; with setLoadArgs(true) the
 * PIArg fields are filled from the arguments in onCreate.
 */
public class ContentFragment extends Fragment implements ScreenDataSourceAdapter.ScreenDataSourceDelegate, ScreenDataSourceAdapter.SelectionDelegate, MessageDelegate {
    protected int mLayout;
    protected String mTitle;
    protected ScreenDataSourceAdapter adapter;

    @PIView
    protected TextView emptyTextView;

    private boolean mLoadArgs;

    /**
     * Must be called before super.onCreate, since that is where the flag is read.
     */
    public void setLoadArgs(boolean loadArgs) {
        mLoadArgs = loadArgs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (mLoadArgs && getArguments() != null) {
            PowerInflater.loadArgs(this, getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mLayout must already hold the subclass's layout id by this point.
        return PowerInflater.inflate(this, inflater.getContext(), mLayout, container, false);
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public void showBackCaret() {
        showBackCaret(mTitle);
    }

    public void showBackCaret(String title) {
        getActivity().getActionBar().setTitle(title);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * hasBackCaret is true only when another screen lies below this one.
     */
    public void actionBarForFragment(boolean hasBackCaret) {
        getActivity().setTitle(mTitle);
        if (hasBackCaret) {
            showBackCaret();
        }
        getMainActivity().hideBottomBar();
    }

    /**
     * Returning true consumes the back key in MainActivity; the default false lets the key pop the
     * stack.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void replaceFragment(Class<? extends Fragment> cls, Bundle args, boolean addToBackStack, String tag) {
        commitFragment(cls, args, addToBackStack, tag, this);
    }

    public void clearStackAndReplaceFragment(Class<? extends Fragment> cls, Bundle args, boolean addToBackStack, String tag) {
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry.
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // This screen leaves with the stack, so it can't be the target.
        commitFragment(cls, args, addToBackStack, tag, null);
    }

    private void commitFragment(Class<? extends Fragment> cls, Bundle args, boolean addToBackStack, String tag, Fragment target) {
        FragmentManager fragmentManager = getParentFragmentManager();
        // Created through the manager's fragment factory by class name, so data travels only
        // through setArguments.
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(cls.getClassLoader(), cls.getName());
        fragment.setArguments(args);
        // The new screen can call back into this one through getTargetFragment, as
        // EditBlockWorkoutFragment does on Done.
        fragment.setTargetFragment(target, 0);
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag);
        if (addToBackStack) {
            // The tag doubles as the name of the back stack entry.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    protected void updateMainUi() {
        if (emptyTextView != null) {
            // The empty text shows while no adapter is set or it has no rows, and hides once rows
            // exist.
            emptyTextView.setVisibility(adapter == null || adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void dataSourceDidGenerateViewModel(ScreenDataSourceAdapter dataSource) {
        updateMainUi();
    }

    @Override
    public void selected(String action, String type, String info) {
        // Swapping an exercise opens the exercise list in swap mode. info goes along as swapInfo
        // and this screen's tag as delegateTagName, so the list can find this screen and send its
        // choice back here.
        if (action.equals("swap") && type.equals("exercise")) {
            Bundle args = new Bundle();
            args.putString("delegateTagName", getTag());
            args.putString("swapInfo", info);
            replaceFragment(ExerciseHomeFragment.class, args, true, getString(R.string.tag_exercises));
        }
    }

    @Override
    public void handleMessage(String type, Object obj) {
    }
}
