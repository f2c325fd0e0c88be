/*
 * Dialog that opens the basic cailing service for the stored user's phone number. For ct, an SMS
 * code is requested from the constructor and a numeric field is shown for it. For cu, the field is
 * hidden and confirming opens the account directly; for any other type, confirming sends no
 * request. Success reports CailingState.open. Failure reports wait_open when the telecom helper
 * records that state for the phone, and otherwise shows a toast with the server message.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.KwToast;

/**
 * 开通运营商彩铃基础业务的对话框. 电信需短信验证码(显示时下发), 联通直接开通; 结果通过回调告知.
 */
public class MemberOpenDialog extends AlertDialog {

    public interface MemberOpenCallback {
        enum CailingState {
            open,       // 已开通
            wait_open   // 已受理, 开通中
        }

        void onMemberOpen(CailingState state);
    }

    public MemberOpenDialog(Context context, int themeRes, ServiceType type, MemberOpenCallback callback) {
        super(context, themeRes);
        final String phone = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
        final EditText codeEdit = new EditText(context);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setHint("请输入短信验证码");
        codeEdit.setVisibility(type == ServiceType.ct ? View.VISIBLE : View.GONE);
        setTitle("开通彩铃");
        setMessage("您的手机号 " + phone + " 尚未开通彩铃基础业务，开通后才能设置彩铃");
        setView(codeEdit);
        final RequestHandler handler = new RequestHandler() {
            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                callback.onMemberOpen(MemberOpenCallback.CailingState.open);
            }

            @Override
            public void onFailure(RequstResult.BaseResult result) {
                // The telecom helper's recorded state for this phone decides whether a failure
                // reaches the callback as wait_open or ends in an error toast.
                if (ChinaTelecomUtils.getInstance().getCailingState(phone) == ChinaTelecomUtils.cailing_state.wait_open) {
                    callback.onMemberOpen(MemberOpenCallback.CailingState.wait_open);
                } else {
                    KwToast.show("开通彩铃失败，" + result.getResMsg());
                }
            }
        };
        if (type == ServiceType.ct) {
            // Sent from the constructor, so building the dialog triggers the code request even if
            // it is never shown; the plain RequestHandler passed overrides no callbacks.
            ChinaTelecomUtils.getInstance().getCrbtRandomKey(phone, new RequestHandler());
        }
        setButton(BUTTON_POSITIVE, "开通", (dialog, which) -> {
            if (type == ServiceType.ct) {
                ChinaTelecomUtils.getInstance().openCailing(phone, codeEdit.getText().toString(), handler);
            } else if (type == ServiceType.cu) {
                ChinaUnicomUtils.getInstance().setPhone(phone);
                // The unicom helper gets the phone both through setPhone and as a query-string
                // fragment in the openAccount argument.
                ChinaUnicomUtils.getInstance().openAccount("&phone=" + phone, handler);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
