// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): Maven Central, the
// registry this project reaches, does not serve it in the API the app uses. Written from the
// app's calls only.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The header or footer row shown while pulling and refreshing: its label, at the pulled height.
 */
class LoadingLayout extends TextView implements ILoadingLayout {
    static final int PULL = 1;
    static final int RELEASE = 2;
    static final int REFRESHING = 3;

    private CharSequence pullLabel = "Pull to refresh...";
    private CharSequence refreshingLabel = "Loading...";
    private CharSequence releaseLabel = "Release to refresh...";

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setVisibility(View.GONE);
    }

    /** Shows the label of state at the given height. */
    void show(int state, int height) {
        setText(state == REFRESHING ? refreshingLabel : state == RELEASE ? releaseLabel : pullLabel);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    void reset() {
        setVisibility(View.GONE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }
}
