package com.baidu.mobads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Baidu mobads SDK's banner view, which is not served here: a listener set on it hears
 * at once that no ad came.
 */
public class AdView extends RelativeLayout {

    public AdView(Context context, String posId) {
        super(context);
    }

    public void setListener(AdViewListener listener) {
        listener.onAdFailed("no ad");
    }
}
