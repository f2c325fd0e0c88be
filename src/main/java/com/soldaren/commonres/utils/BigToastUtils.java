/*
 * Shows toasts built from a custom large layout. Only one Toast is kept at a time: each call on
 * the main thread cancels the previous one and creates a fresh one. A call from any other thread
 * is posted to the main thread through AppExecutors, where the same checks run again. Empty text,
 * or isShow set to false, makes every show call a no-op.
 */
package com.soldaren.commonres.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.commonres.R;

public class BigToastUtils {
	@SuppressLint("StaticFieldLeak")
	private static Context context = BaseApplication.getContext();
	private static Toast toast = null;
	/**
	 * Global switch: while false, every show call returns at once without showing anything.
	 */
	public static boolean isShow = true;

	private BigToastUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	private static void showToast(final CharSequence text, final int duration, final boolean center) {
		if (TextUtils.isEmpty(text)) {
			return;
		}

		if (!isShow) {
			return;
		}

		// The context is read from BaseApplication when the class loads, so the application must
		// have set it before any toast is shown.
		if (context == null) {
			throw new IllegalStateException("It hasn't been initialized yet");
		}

		// Toast creation and cancel run only on the main looper; the else branch hands the same
		// arguments to the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (toast != null) {
				toast.cancel();
			}

			toast = createToast(context, duration, center);

			setToastText(toast, text).show();
		} else {
			// The posted runnable calls showToast again, so the empty-text and isShow checks run a
			// second time on the main thread.
			AppExecutors.getInstance().mainThread().execute(new Runnable() {
				@Override
				public void run() {
					showToast(text, duration, center);
				}
			});
		}
	}

	public static void showLong(CharSequence text) {
		showToast(text, Toast.LENGTH_LONG, false);
	}

	public static void showLongCenter(CharSequence text) {
		showToast(text, Toast.LENGTH_LONG, true);
	}

	public static void showShort(CharSequence text) {
		showToast(text, Toast.LENGTH_SHORT, false);
	}

	public static void showShortCenter(CharSequence text) {
		showToast(text, Toast.LENGTH_SHORT, true);
	}

	private static Toast createToast(Context context, int duration, boolean center) {
		// Also assigns the shared field, the same value the caller stores again.
		toast = new Toast(context);
		toast.setDuration(duration);
		View toastView = inflateToastView(context);
		if (toastView != null) {
			toast.setView(toastView);

			if (center) {
				// Centring applies only to the custom view; when inflation gives null, the Toast
				// keeps its default gravity.
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
		}

		return toast;
	}

	private static View inflateToastView(Context context) {
		return View.inflate(context, R.layout.common_view_toast_big_layout, null);
	}

	private static Toast setToastText(Toast toast, CharSequence text) {
		View view = toast.getView();
		// If the inflated root has id common_normal_root_view, the text goes into its text_tv
		// child; any other root falls back to Toast.setText.
		if (view.getId() != R.id.common_normal_root_view) {
			toast.setText(text);
		} else {
			TextView tvContent = view.findViewById(R.id.text_tv);
			tvContent.setText(text);
		}

		return toast;
	}
}
