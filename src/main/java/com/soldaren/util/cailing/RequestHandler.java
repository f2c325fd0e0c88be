/*
 * Delivers an operator result on the main thread through a Handler bound to the main looper at
 * construction, so handlers can be created and sendResponseMessage called from any thread;
 * subclasses override onSuccess or onFailure, whose base versions do nothing.
 */
package com.soldaren.util.cailing;

import android.os.Handler;
import android.os.Looper;

/**
 * 运营商请求结果的回调, 结果在主线程分发: 成功调用 onSuccess, 否则 onFailure.
 */
public class RequestHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void sendResponseMessage(final RequstResult.BaseResult result) {
        handler.post(() -> {
            if (result.isSucceed()) {
                onSuccess(result);
            } else {
                onFailure(result);
            }
        });
    }

    public void onSuccess(RequstResult.BaseResult result) {
    }

    public void onFailure(RequstResult.BaseResult result) {
    }
}
