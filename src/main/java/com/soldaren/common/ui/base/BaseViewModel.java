/*
 * Gives view models a set of one-shot UI events that views observe: toast, dialog show and
 * dismiss, finish, back press and page state. Each helper fetches the lazily created
 * UIChangeLiveData and sets, posts or calls the matching event; the page-state helpers send
 * StateLayout state constants, which BaseStateFragment applies.
 */
package com.soldaren.common.ui.base;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.common.ui.view.StateLayout;

public class BaseViewModel extends AndroidViewModel {
    /**
     * Created on first use by getUIChangeLiveData, so read it only through that method.
     */
    private UIChangeLiveData mUIChangeLiveData;

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * setValue must be called on the main thread. These codes reach StateLayout.setPageState
     * through BaseStateFragment.
     */
    private void postPageState(int pageState) {
        getUIChangeLiveData().getPageStateEvent().setValue(pageState);
    }

    public void dismissDialog() {
        getUIChangeLiveData().getDismissDialogEvent().call();
    }

    public void finish() {
        getUIChangeLiveData().getFinishEvent().call();
    }

    public UIChangeLiveData getUIChangeLiveData() {
        if (mUIChangeLiveData == null) {
            mUIChangeLiveData = new UIChangeLiveData();
        }
        return mUIChangeLiveData;
    }

    public void onBackPressed() {
        getUIChangeLiveData().getOnBackPressedEvent().call();
    }

    public void showContentView() {
        postPageState(StateLayout.STATE_CONTENT);
    }

    public void showDialog() {
        showDialog("请稍后...");
    }

    public void showDialog(String title) {
        // Uses postValue, which in LiveData may be called from a background thread and delivers on
        // the main thread, unlike the setValue used for toasts and page states.
        getUIChangeLiveData().getShowDialogEvent().postValue(title);
    }

    public void showEmptyView() {
        postPageState(StateLayout.STATE_EMPTY);
    }

    public void showFailedView() {
        postPageState(StateLayout.STATE_FAILED);
    }

    public void showLoadingView() {
        postPageState(StateLayout.STATE_LOADING);
    }

    public void toast(String message) {
        getUIChangeLiveData().getToastEvent().setValue(message);
    }

    /**
     * TextUtils.isEmpty treats both null and empty as missing, so toast(null, fallback) and
     * toast("", fallback) both show fallback.
     */
    public void toast(String message, String defaultMessage) {
        if (!TextUtils.isEmpty(message)) {
            getUIChangeLiveData().getToastEvent().setValue(message);
        } else {
            getUIChangeLiveData().getToastEvent().setValue(defaultMessage);
        }
    }

    /**
     * Holds one lazily created event per UI action; each getter stores what getOrCreateEvent
     * returns, so every caller after the first gets the same instance and observers and senders
     * share it.
     */
    public static class UIChangeLiveData {
        private SingleLiveEvent<String> mToastEvent;
        private SingleLiveEvent<Integer> mPageStateEvent;
        private SingleLiveEvent<String> mShowDialogEvent;
        private SingleLiveEvent<Void> mDismissDialogEvent;
        private SingleLiveEvent<Void> mFinishEvent;
        private SingleLiveEvent<Void> mOnBackPressedEvent;

        /**
         * Returns the given event if present or a new one otherwise; it does not store it, so each
         * getter assigns the result back to its own field.
         */
        private <T> SingleLiveEvent<T> getOrCreateEvent(SingleLiveEvent<T> event) {
            if (event == null) {
                return new SingleLiveEvent<>();
            }

            return event;
        }

        public SingleLiveEvent<Void> getDismissDialogEvent() {
            mDismissDialogEvent = getOrCreateEvent(mDismissDialogEvent);
            return mDismissDialogEvent;
        }

        public SingleLiveEvent<Void> getFinishEvent() {
            mFinishEvent = getOrCreateEvent(mFinishEvent);
            return mFinishEvent;
        }

        public SingleLiveEvent<Void> getOnBackPressedEvent() {
            mOnBackPressedEvent = getOrCreateEvent(mOnBackPressedEvent);
            return mOnBackPressedEvent;
        }

        public SingleLiveEvent<Integer> getPageStateEvent() {
            mPageStateEvent = getOrCreateEvent(mPageStateEvent);
            return mPageStateEvent;
        }

        public SingleLiveEvent<String> getShowDialogEvent() {
            mShowDialogEvent = getOrCreateEvent(mShowDialogEvent);
            return mShowDialogEvent;
        }

        public SingleLiveEvent<String> getToastEvent() {
            mToastEvent = getOrCreateEvent(mToastEvent);
            return mToastEvent;
        }
    }
}
