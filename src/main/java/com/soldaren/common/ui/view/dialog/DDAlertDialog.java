/*
 * A title-less dialog built on the common_dialog_alert layout and filled in through its Builder.
 * Each Builder call writes straight into the views of the single dialog the Builder created, and
 * show displays and returns that dialog. Button colors are read when a button is set, so a color
 * setter must come before its button.
 */
package com.soldaren.common.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.soldaren.common.R;

/**
 * 通用提示框: 标题、内容、左右两个按钮
 */
public class DDAlertDialog extends Dialog {

    public interface OnClickListener {
        void onClick(DDAlertDialog dialog);
    }

    DDAlertDialog(Activity activity) {
        super(activity);
        // Has to precede setContentView, because Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog_alert);
    }

    /**
     * 按钮没有监听时点击只关闭对话框
     */
    void setButton(int id, String text, int color, OnClickListener listener) {
        // id must be one of the button views in the layout, or findViewById returns null.
        TextView button = findViewById(id);
        button.setText(text);
        // Zero means no color was given, so the layout's own text color stays.
        if (color != 0) {
            button.setTextColor(color);
        }
        // A given listener replaces the default close: the dialog stays open unless the listener
        // dismisses it.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            } else {
                dismiss();
            }
        });
    }

    public static class Builder {
        private final DDAlertDialog dialog;
        private int leftColor;
        private int rightColor;

        public Builder(Activity activity) {
            dialog = new DDAlertDialog(activity);
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setTitle(String title) {
            TextView titleTv = dialog.findViewById(R.id.title_tv);
            titleTv.setText(title);
            // The title view is switched to visible only here, when a title is supplied.
            titleTv.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(String message) {
            ((TextView) dialog.findViewById(R.id.message_tv)).setText(message);
            return this;
        }

        public Builder setLeftButtonTextColor(int color) {
            leftColor = color;
            return this;
        }

        public Builder setLeftButton(String text, OnClickListener listener) {
            // Takes leftColor as it is now, so a later setLeftButtonTextColor does not recolor
            // this button.
            dialog.setButton(R.id.left_btn, text, leftColor, listener);
            return this;
        }

        public Builder setRightButtonTextColor(int color) {
            rightColor = color;
            return this;
        }

        public Builder setRightButton(String text, OnClickListener listener) {
            // Takes rightColor as it is now, so a color set afterwards is not applied.
            dialog.setButton(R.id.right_btn, text, rightColor, listener);
            return this;
        }

        public DDAlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
