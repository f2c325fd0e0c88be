/*
 * A text view that shows the text it is given as the button's label.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 带进度的按钮: 显示当前文字 (不画进度, 上限不用).
 */
public class DownloadProgressButton extends AppCompatTextView {
    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    public void setMaxProgress(int maxProgress) {
    }
}
