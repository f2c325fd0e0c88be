/*
 * Builds an AlertDialog with fixed agree and disagree buttons wired to a Callback, collecting
 * title, message and cancel settings in a builder that wraps AlertDialog.Builder. show is the last
 * call. setCallBack must come before a button can be pressed, because the button listeners call
 * the callback directly. After showing, the message TextView gets a LinkMovementMethod so
 * clickable spans in the message, such as ProtocolClickableSpan, respond to taps.
 */
package com.soldaren.commonres.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * 隐私政策同意弹窗: 同意 -> onAccept, 不同意 -> onRefuse; 正文中的协议 span 可点击
 */
public class AgreePrivacyDialog {

    public interface Callback {
        void onAccept();

        void onRefuse();
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        /**
         * AlertDialog.Builder has no setter for this, so the value is kept here and applied to the
         * created dialog in show.
         */
        private boolean canceledOnTouchOutside;
        private Callback callback;

        public Builder(Activity activity) {
            builder = new AlertDialog.Builder(activity);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCallBack(Callback callback) {
            this.callback = callback;
            return this;
        }

        public AlertDialog show() {
            builder.setPositiveButton("同意", (dialog, which) -> callback.onAccept());
            builder.setNegativeButton("不同意", (dialog, which) -> callback.onRefuse());
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            return dialog;
        }
    }
}
