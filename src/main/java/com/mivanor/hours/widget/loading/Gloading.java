package com.mivanor.hours.widget.loading;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.huangyou.baselib.mvp.PresenterView;

/**
 * Loading, failed and empty states over a content view. An Adapter makes the status view; the
 * Holder puts it on top of the wrapped view's children.
 */
public class Gloading {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOAD_SUCCESS = 2;
    public static final int STATUS_LOAD_FAILED = 3;
    public static final int STATUS_EMPTY_DATA = 4;

    private static Gloading mDefault;
    private final Adapter mAdapter;

    /**
     * Makes (or updates the recycled convertView into) the view shown for a status.
     */
    public interface Adapter {
        View getView(Holder holder, View convertView, int status);
    }

    private Gloading(Adapter adapter) {
        mAdapter = adapter;
    }

    /** Sets the adapter used by getDefault(); called once at app start. */
    public static void initDefault(Adapter adapter) {
        mDefault = new Gloading(adapter);
    }

    public static Gloading getDefault() {
        return mDefault;
    }

    /** The status views go over the children of the given view, which must be a ViewGroup. */
    public Holder wrap(View view) {
        return new Holder(mAdapter, view.getContext(), (ViewGroup) view);
    }

    public static class Holder {
        private final Adapter mAdapter;
        private final Context mContext;
        private final ViewGroup mWrapper;
        private final SparseArray<View> mStatusViews = new SparseArray<>();
        private PresenterView mRetryTask;
        private Object mData;

        private Holder(Adapter adapter, Context context, ViewGroup wrapper) {
            mAdapter = adapter;
            mContext = context;
            mWrapper = wrapper;
        }

        /** The view whose retry() a tap on the failed or empty state calls. */
        public Holder withRetry(PresenterView retryTask) {
            mRetryTask = retryTask;
            return this;
        }

        /** Extra data the adapter may read. */
        public Holder withData(Object data) {
            mData = data;
            return this;
        }

        public void showLoading() {
            showLoadingStatus(STATUS_LOADING);
        }

        public void showLoadSuccess() {
            showLoadingStatus(STATUS_LOAD_SUCCESS);
        }

        public void showLoadFailed() {
            showLoadingStatus(STATUS_LOAD_FAILED);
        }

        /** Empty state; a non-null message replaces the default text. */
        public void showEmpty(String message) {
            showLoadingStatus(STATUS_EMPTY_DATA);
            View view = mStatusViews.get(STATUS_EMPTY_DATA);
            if (message != null && view instanceof GlobalLoadingStatusView) {
                ((GlobalLoadingStatusView) view).showMessage(message);
            }
        }

        /** Shows the adapter's view for the status on top and removes the other status views. */
        public void showLoadingStatus(int status) {
            View convertView = mStatusViews.get(status);
            View view = mAdapter.getView(this, convertView, status);
            if (view != convertView) {
                mStatusViews.put(status, view);
            }
            for (int i = 0; i < mStatusViews.size(); i++) {
                View other = mStatusViews.valueAt(i);
                if (other != view && other.getParent() == mWrapper) {
                    mWrapper.removeView(other);
                }
            }
            if (view.getParent() != mWrapper) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                mWrapper.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                view.bringToFront();
            }
        }

        public Context getContext() {
            return mContext;
        }

        public PresenterView getRetryTask() {
            return mRetryTask;
        }

        public Object getData() {
            return mData;
        }
    }
}
