/*
 * A PopupWindow that wraps its content and is shown at the center of the Activity's decor view.
 * The Builder collects the Activity and the content view, and build passes both to the private
 * constructor.
 */
package com.soldaren.common.ui.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 在 Activity 中间弹出的窗口, 点窗外或返回键关闭
 */
public class CenterPopupWindow extends PopupWindow {
    private final Activity activity;

    private CenterPopupWindow(Builder builder) {
        // The last argument makes the window focusable, so the back key reaches it and dismisses
        // it.
        super(builder.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        activity = builder.activity;
        // A non-null background lets outside touches dismiss the popup. Transparency keeps only
        // the content visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        // Anchored to the decor view so the popup is centered on the whole window, with no offset.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public static class Builder {
        private final Activity activity;
        private View contentView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public CenterPopupWindow build() {
            return new CenterPopupWindow(this);
        }
    }
}
