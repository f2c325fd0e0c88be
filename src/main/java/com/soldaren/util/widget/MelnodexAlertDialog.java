/*
 * Builds alert dialogs through a fluent Builder that stores a title, a message, a content view and
 * two buttons, then applies them in create(). Each create() call makes a new dialog from the
 * current fields, so one Builder can produce several dialogs; parts that were never set are left
 * out.
 */
package com.soldaren.util.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示对话框: 标题、内容(文本或视图)、确定/取消按钮, 点击按钮后关闭
 */
public class MelnodexAlertDialog extends AlertDialog {

    /**
     * Package-private, so outside this package dialogs come only from Builder.create().
     */
    MelnodexAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int resId) {
            // Resource overloads resolve the text with the builder's context at call time and
            // store it as the string form does.
            return setTitle(context.getString(resId));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(resId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public MelnodexAlertDialog create() {
            MelnodexAlertDialog dialog = new MelnodexAlertDialog(context);
            // The title is always set, even when it is null.
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (contentView != null) {
                // Message and content view are applied independently, so both may be present.
                dialog.setView(contentView);
            }
            if (positiveText != null) {
                // A button is added only when its text is set; a null listener still adds the
                // button.
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }
}
