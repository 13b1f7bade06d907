// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): Maven Central, the
// registry this project reaches, does not serve it in the API the app uses. Written from the
// app's calls only.
package com.handmark.pulltorefresh.library;

/**
 * Texts of a loading header or footer.
 */
public interface ILoadingLayout {
    /** Shown while pulling, before the release point. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown past the release point. */
    void setReleaseLabel(CharSequence releaseLabel);
}
