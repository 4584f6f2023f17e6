// Stand-in for the daimajia swipe library: the first child is the bottom view, revealed by open()
// and hidden by close(); there are no gestures.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum Status { Open, Close }

    private Status mStatus = Status.Close;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        close(false);
    }

    public Status getOpenStatus() {
        return mStatus;
    }

    /**
     * The smooth flag is ignored and the status changes at once, whereas the library's open(true)
     * animates the surface into place.
     */
    public void open(boolean smooth) {
        setStatus(Status.Open);
    }

    public void close(boolean smooth) {
        setStatus(Status.Close);
    }

    public void setSwipeEnabled(boolean enabled) {
        if (!enabled) close(false);
    }

    private void setStatus(Status status) {
        mStatus = status;
        getChildAt(0).setVisibility(status == Status.Open ? View.VISIBLE : View.GONE);
    }
}
