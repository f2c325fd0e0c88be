/*
 * Shows toasts with a custom layout from any thread, using the application context stored by init.
 * Every public show method funnels into showToast. showToast returns silently when toasts are
 * switched off or the text is empty, and reposts itself to the main thread when needed. It then
 * cancels the previous toast, builds a new one, sets its text and shows it. On API 25 the toast
 * first passes through fixToast, which uses reflection to wrap its internal message handling so
 * that exceptions thrown while showing are swallowed. init must run before any show call, or
 * showToast throws IllegalStateException.
 */
package com.soldaren.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.R;

/**
 * Toast封装类，使其可以在子线程中使用。
 */
public class ToastUtils {
    private static final String TAG = ToastUtils.class.getSimpleName();

    /**
     * The last toast created, kept so the next call can cancel it and at most one stays visible;
     * it is only written on the main thread because off-thread calls are reposted first.
     */
    private static Toast toast;

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * A global switch; when false every show call does nothing. It is checked before the init
     * check, so disabled toasts never throw, even without init.
     */
    public static boolean isShow=true;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void showShort(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, false);
    }

    public static void showShortCenter(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, true);
    }

    public static void showLong(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, false);
    }

    public static void showLongCenter(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, true);
    }

    private static void showToast(final CharSequence text, final int duration, final boolean center) {

        if(!isShow)
        {
            return;
        }

        if (appContext == null) {
            throw new IllegalStateException("It hasn't been initialized yet");
        }

        if (TextUtils.isEmpty(text)) {
            return;//文本内容为空时，什么都不显示
        }

        // The posted Runnable calls showToast again, so all checks, including isShow, run a second
        // time on the main thread before anything is shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    showToast(text, duration, center);
                }
            });
            return;
        }

        if (toast != null) {
            toast.cancel();
        }

        // 创建一个新的 ToastView
        toast = createToast(appContext, duration, center);
        // Android 7.1 (API 25) 上需要先包装 Toast 内部的消息处理
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                fixToast(setToastText(toast, text)).show();
            } else {
                setToastText(toast, text).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes the static field as well as returning the toast. Gravity is only centered when the
     * custom view was set, so the center flag has no effect without it.
     */
    private static Toast createToast(Context context, int duration, boolean center) {
        toast = new Toast(context);
        // 设置显示时长常量
        toast.setDuration(duration);
        final View view = inflateView(context);
        if (view != null) {
            // 设置 ToastView
            toast.setView(view);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
        }
        return toast;
    }

    // Toast 显示的 View
    private static View inflateView(Context context) {
        return View.inflate(context, R.layout.common_toast_normal, null);
    }

    /**
     * When the toast's view is the custom root layout, the text goes into its text_tv child; any
     * other view falls back to Toast.setText.
     */
    private static Toast setToastText(Toast  toast, CharSequence text) {
        View view = toast.getView();
        if (view.getId() == R.id.common_normal_root_view) {
            TextView textView = view.findViewById(R.id.text_tv);
            textView.setText(text);
        } else {
            toast.setText(text);
        }
        return toast;
    }

    /**
     * 通过反射包装 Toast 内部的 Handler 或显示任务，吞掉显示时抛出的异常。
     */
    @NonNull
    private static Toast fixToast(@NonNull Toast toast) {
        // Tries two hooks in order: it installs a callback on TN's Handler, and only if that fails
        // does it replace the mShow task. The same toast is returned whether a hook succeeded or
        // not.
        final Object mTN = ReflectUtils.getFieldValue(toast, "mTN");
        if (mTN == null) {
            Log.w(TAG, "The value of field mTN of " + toast + " is null");
            return toast;
        }
        final Object mHandler = ReflectUtils.getFieldValue(mTN, "mHandler");
        if (mHandler instanceof Handler) {
            // A Handler's mCallback sees each message first. FixCallback runs the handler's own
            // handleMessage inside a try and returns true, so the message is not handled a second
            // time.
            if (ReflectUtils.setFieldValue(mHandler, "mCallback", new FixCallback((Handler) mHandler))) {
                return toast;
            }
        }
        final Object mShow = ReflectUtils.getFieldValue(mTN, "mShow");
        if (mShow instanceof Runnable) {
            if (ReflectUtils.setFieldValue(mTN, "mShow", new FixRunnable((Runnable) mShow))) {
                return toast;
            }
        }
        Log.w(TAG, "Neither field mHandler nor mShow of " + mTN + " is accessible");
        return toast;
    }

    public static class FixCallback implements Handler.Callback {
        private final Handler handler;

        public FixCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            try {
                this.handler.handleMessage(msg);
            } catch (Throwable e) {
                // 忽略处理消息时的异常
            }
            // Intercept the message
            return true;
        }
    }

    public static class FixRunnable implements Runnable {
        private final Runnable runnable;

        public FixRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // Only RuntimeException is caught here, while FixCallback catches every Throwable.
            try {
                this.runnable.run();
            } catch (RuntimeException e) {
                // 忽略显示时的异常
            }
        }
    }
}
