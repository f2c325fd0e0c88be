/*
 * Footer made of one centered TextView whose text follows the status: 3 shows a retry hint, 4
 * shows no more data, and any other value, idle 1 included, shows the loading text.
 */
package com.soldaren.common.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 只显示一行文字的 footer.
 */
public class SimpleLoadMoreView extends LoadMoreView {
    private TextView textView;

    @Override
    public View createView(Context context, ViewGroup parent) {
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // A minimum height of 48 dp converted to pixels, e.g. 144 px at density 3.
        textView.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Re-applies the stored status, so a status set before the view existed shows its text.
        setLoadMoreStatus(getLoadMoreStatus());
        return textView;
    }

    @Override
    public void setLoadMoreStatus(int loadMoreStatus) {
        super.setLoadMoreStatus(loadMoreStatus);
        // Before createView runs there is no TextView, so only the status is stored.
        if (textView != null) {
            textView.setText(loadMoreStatus == 3 ? "加载失败，点击重试" : loadMoreStatus == 4 ? "没有更多了" : "正在加载…");
        }
    }
}
