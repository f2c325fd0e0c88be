/*
 * AlertDialog holding one phone-type EditText prefilled with initPhone. The positive button trims
 * the text and passes it to the callback only if CommonUtils.isPhoneNum accepts it; otherwise it
 * shows a toast. AlertDialog buttons close the dialog either way, so an invalid entry means
 * opening the dialog again.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.KwToast;

/**
 * 输入手机号的对话框, 号码格式正确时回调
 */
public class InputPhoneNumDialog extends AlertDialog {

    public interface PhoneNumCallback {
        void phoneNumInputted(String phone);
    }

    public InputPhoneNumDialog(Context context, String initPhone, PhoneNumCallback callback) {
        super(context);
        final EditText phoneEdit = new EditText(context);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setHint("请输入手机号");
        phoneEdit.setText(initPhone);
        setTitle("验证手机号");
        setView(phoneEdit);
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> {
            String phone = phoneEdit.getText().toString().trim();
            // Only leading and trailing whitespace is trimmed; spaces inside the number or a
            // country code make the check fail.
            if (CommonUtils.isPhoneNum(phone)) {
                callback.phoneNumInputted(phone);
            } else {
                KwToast.show("请输入正确的手机号");
            }
        });
        // The cast selects the OnClickListener overload of setButton; a null listener makes the
        // button simply close the dialog.
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
