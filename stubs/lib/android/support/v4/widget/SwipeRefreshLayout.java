package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's SwipeRefreshLayout: a container whose child list, when it is
 * scrolled to its top and pulled down far enough, starts a refresh and tells the listener.
 * {@code a()} tells whether a refresh is under way.
 */
public class SwipeRefreshLayout extends FrameLayout {

    private cd listener;
    private boolean refreshing;
    private float downY = -1;
    private final int pullDistance;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 8 * ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(cd listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean a() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View list = getChildAt(0);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = list != null && list.canScrollVertically(-1) ? -1 : event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0
                && event.getY() - downY > pullDistance) {
            downY = -1;
            if (!refreshing) {
                refreshing = true;
                if (listener != null) listener.a();
            }
            return true;
        }
        return false;
    }
}
