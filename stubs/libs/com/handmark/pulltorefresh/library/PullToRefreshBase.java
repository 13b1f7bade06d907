// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): Maven Central, the
// registry this project reaches, does not serve it in the API the app uses. Written from the
// app's calls only.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A view (T) that refreshes when pulled down at its start or up at its end: past the release
 * point the loading row shows the refreshing label and the OnRefreshListener2 is called, until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** Pulled distance is the finger's travel divided by this. */
    private static final float FRICTION = 2f;
    /** Height of the loading row when refreshing, which is also the release point, in dp. */
    private static final int LOADING_HEIGHT_DP = 56;

    /** Which pulls refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Called when a pull down (start) or up (end) is released past the release point. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    final LoadingLayout headerLayout;
    final LoadingLayout footerLayout;
    private final int touchSlop;
    private final int loadingHeight;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private float initialY;
    /** 0 idle, 1 pulling from start, -1 pulling from end. */
    private int pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = (int) (LOADING_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the wrapped view and places the header and footer loading rows in it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the wrapped view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    /** The labels of the header (includeStart), the footer (includeEnd), or both. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) headerLayout.setPullLabel(label);
                if (includeEnd) footerLayout.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) headerLayout.setRefreshingLabel(label);
                if (includeEnd) footerLayout.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) headerLayout.setReleaseLabel(label);
                if (includeEnd) footerLayout.setReleaseLabel(label);
            }
        };
    }

    /** Whether the header loading row shows (a pull down or its refresh in progress). */
    public final boolean isHeaderShown() {
        return headerLayout.getVisibility() == View.VISIBLE;
    }

    /** Whether the footer loading row shows (a pull up or its refresh in progress). */
    public final boolean isFooterShown() {
        return footerLayout.getVisibility() == View.VISIBLE;
    }

    /** Ends the refresh: hides the loading rows. */
    public final void onRefreshComplete() {
        refreshing = false;
        pulling = 0;
        headerLayout.reset();
        footerLayout.reset();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return mode != Mode.DISABLED && !refreshing;
    }

    /** Follows a pull gesture; true while pulling. */
    private boolean track(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                pulling = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                if (pulling == 0 && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        pulling = 1;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        pulling = -1;
                    }
                }
                if (pulling != 0) {
                    showPull(dy);
                }
                return pulling != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling == 0) {
                    return false;
                }
                float distance = pulling * (ev.getY() - initialY) / FRICTION;
                LoadingLayout layout = pulling > 0 ? headerLayout : footerLayout;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= loadingHeight) {
                    refreshing = true;
                    layout.show(LoadingLayout.REFRESHING, loadingHeight);
                    if (refreshListener != null) {
                        if (pulling > 0) {
                            refreshListener.onPullDownToRefresh(this);
                        } else {
                            refreshListener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    layout.reset();
                    pulling = 0;
                }
                return true;
            default:
                return pulling != 0;
        }
    }

    private void showPull(float dy) {
        int distance = (int) Math.max(0, pulling * dy / FRICTION);
        LoadingLayout layout = pulling > 0 ? headerLayout : footerLayout;
        layout.show(distance >= loadingHeight ? LoadingLayout.RELEASE : LoadingLayout.PULL, distance);
    }
}
