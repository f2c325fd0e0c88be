/*
 * A FrameLayout that switches between its own content children and three state pages: loading,
 * empty and failed. Each state page is added as a hidden full-size child through replace.
 * setPageState then shows only the requested page, or, for content, every child that is not a
 * state page. State pages must be set before they can be shown. A state whose page was never set
 * falls back to the content view.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面状态布局: 在内容(布局里的子 View)、加载中、空页面和失败页面之间切换.
 * 未设置的状态页用默认的进度条或文字.
 */
public class StateLayout extends FrameLayout {
    public static final int STATE_LOADING = 1002;
    public static final int STATE_CONTENT = 1003;
    public static final int STATE_FAILED = 1004;
    public static final int STATE_EMPTY = 1005;

    /**
     * Null until setLoadingView is called. The same holds for the empty and failed pages.
     */
    private View loadingView;
    private View emptyView;
    private View failedView;
    /**
     * Text used when setFailedView builds the default failed page.
     */
    private String failedText = "";
    /**
     * Kept so that a failed page set later still gets the listener.
     */
    private OnClickListener onFailedClickListener;

    public StateLayout(Context context) {
        super(context);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes the previous page for that state and adds the new one hidden, matching the parent's
     * size. It returns the new view so the caller can store it in its field.
     */
    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    private TextView textView(String text) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    public void setLoadingView(View view) {
        // A null view stands for the default page: a progress bar centered in a full-size frame.
        if (view == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view = frame;
        }
        loadingView = replace(loadingView, view);
    }

    public void setEmptyView(View view) {
        emptyView = replace(emptyView, view == null ? textView("") : view);
    }

    public void setFailedView(View view) {
        failedView = replace(failedView, view == null ? textView(failedText) : view);
        // Reapplies any listener set earlier, since the new page has none of its own.
        failedView.setOnClickListener(onFailedClickListener);
    }

    public void setFailedText(String text) {
        failedText = text;
        // Only a TextView page can take the text. A custom failed page keeps its own content,
        // though failedText is still kept for a default page made later.
        if (failedView instanceof TextView) {
            ((TextView) failedView).setText(text);
        }
    }

    public void setOnFailedClickListener(OnClickListener listener) {
        onFailedClickListener = listener;
        if (failedView != null) {
            failedView.setOnClickListener(listener);
        }
    }

    public void setPageState(int state) {
        // Any state other than loading, failed and empty, or one whose page is null, leaves shown
        // as null, which means show the content.
        View shown = state == STATE_LOADING ? loadingView
                : state == STATE_FAILED ? failedView
                : state == STATE_EMPTY ? emptyView : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Identity checks tell state pages apart from the content children written in the
            // layout.
            boolean isStateView = child == loadingView || child == emptyView || child == failedView;
            // With content shown, non-state children become visible and state pages are hidden.
            // Otherwise only the chosen page is visible, and the content is hidden too.
            child.setVisibility(shown == null ? (isStateView ? GONE : VISIBLE) : (child == shown ? VISIBLE : GONE));
        }
    }

    public void showLoadingView() {
        setPageState(STATE_LOADING);
    }

    public void showContentView() {
        setPageState(STATE_CONTENT);
    }

    public void showEmptyView() {
        setPageState(STATE_EMPTY);
    }

    public void showFailedView() {
        setPageState(STATE_FAILED);
    }
}
