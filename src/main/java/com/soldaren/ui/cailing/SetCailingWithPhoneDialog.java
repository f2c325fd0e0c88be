/*
 * Phone-number dialog whose title names the ring. It keeps InputPhoneNumDialog's validation and
 * passes a valid number to Callback.onCheckSuccess.
 */
package com.soldaren.ui.cailing;

import android.content.Context;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.CommonUtils.ServiceType;

/**
 * 设置彩铃前验证手机号的对话框
 */
public class SetCailingWithPhoneDialog extends InputPhoneNumDialog {

    public interface Callback {
        void onCheckSuccess(String phone);
    }

    public SetCailingWithPhoneDialog(Context context, RingData data, String phone, ServiceType type, Callback callback) {
        super(context, phone, callback::onCheckSuccess);
        setTitle("设置彩铃《" + data.name + "》");
    }
}
