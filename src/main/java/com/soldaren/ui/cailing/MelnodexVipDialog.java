/*
 * Runs the paid monthly-subscription signup dialog for three carrier service types, chosen by
 * ServiceType, and reports the result through OpenVipCallback. onCreate lays out the views and,
 * for the ct type, can request an SMS verification code at once, while the open button sends the
 * cu type through a confirmation prompt and a web confirm page and sends the ct type straight to a
 * telecom request with the typed code. Network callbacks reach the caller through the weakly
 * referenced VipHandler, which calls the callback and dismisses the dialog. On success,
 * saveVipState writes the VIP type and phone to the shared user info and notifies observers, and
 * reportOpenVip sends a statistics request on a pool thread.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.common.BaseApplication;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.StringUtil;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult.BaseResult;
import com.soldaren.util.cailing.RequstResult.SubProcuctResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.soldaren.videotemplate.ServerConfig;
import com.soldaren.videotemplate.ui.setting.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Click handling for the open, close and resend-code controls is done by the dialog itself, so
 * every listener set in onCreate points back to onClick.
 */
public class MelnodexVipDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout phoneAuthLayout;
    /**
     * Starts as the stored user phone number and is replaced by the edit text only when the
     * resend-code button is pressed, so the open requests use the number that last asked for a
     * code, not whatever is typed now.
     */
    private String phone;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private Button getCodeButton;
    /**
     * Sixty seconds in one-second ticks; it locks the resend button and shows the seconds left,
     * and it is cancelled on dismiss so ticks stop touching the views.
     */
    private CodeCountDownTimer countDownTimer;
    TextView openTips;      // 开通所需提示文本信息
    private TextView bottomTips;    // 底部提示信息
    private TextView costHint;
    private ListView rightsList;

    /**
     * Set by the caller, but onCreate forces it true for the ct type because that path needs a
     * code.
     */
    private boolean showVerify;

    /**
     * Never null after construction, so ctcid and rid can be read without checks.
     */
    private RingData ringData;
    private ProgressDialog progressDialog = null;
    private Context context;
    private String from;

    private boolean cailingAndVip;      // 是否需要同时设置彩铃并开通包月，false表示只要开通包月即可

    private VipHandler handler;
    private static final int MSG_OPEN_VIP_SUCCESS = 10;
    private static final int MSG_OPEN_VIP_FAILED = 11;

    private static final String TAG = "MelnodexVipDialog";
    /**
     * Phone number that the last code request went to.
     */
    private String lastRequestPhone;
    /**
     * Not fixed: pressing resend-code recomputes it from the typed number, and later source tags,
     * VIP type and report values follow the new value.
     */
    private ServiceType serviceType;

    /**
     * Rows for the rights list; built once in the constructor and read by RightsAdapter.
     */
    private ArrayList<Map<String, Object>> rightsItems;

    private OpenVipCallback callback;
    /**
     * Read from the server config in onCreate for the ct type only; it adds a first-month note to
     * the tips and the ctfree flag and a retry to the report.
     */
    boolean ctFree;

    public interface OpenVipCallback {
        void OnOpenVip(boolean isSuccess);
    }

    public MelnodexVipDialog(
            Context context, ServiceType serviceType, RingData ringData, String from, boolean showVerify,
            boolean cailingAndVip, OpenVipCallback callback) {

        super(context, R.style.melnodex_dialog_theme);

        this.context = context;
        this.from = from;

        // A blank RingData takes the place of null, so log strings simply carry its unset ids.
        if (ringData != null) {
            this.ringData = ringData;
        } else {
            this.ringData = new RingData();
        }

        this.showVerify = showVerify;

        countDownTimer = new CodeCountDownTimer(60000, 1000);

        this.cailingAndVip = cailingAndVip;
        this.serviceType = serviceType;
        // The default Handler constructor binds to the looper of the thread that builds the
        // dialog, so the posted progress runnables and result messages run there.
        handler = new VipHandler(this);

        // Must come after serviceType is assigned, because buildRights picks its title text from
        // serviceType.
        rightsItems = buildRights();

        this.callback = callback;
    }

    /**
     * Holds the dialog weakly, so a network reply that arrives after the dialog is collected is
     * dropped instead of keeping it alive.
     */
    private static class VipHandler extends Handler {
        private final WeakReference<MelnodexVipDialog> dialogRef;

        public VipHandler(MelnodexVipDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            MelnodexVipDialog dialog = dialogRef.get();
            if (dialog != null) {
                switch (msg.what) {
                    case MSG_OPEN_VIP_SUCCESS:
                        if (dialog.callback != null) {
                            dialog.callback.OnOpenVip(true);
                        }
                        // Dismissal runs the dismiss listener, which stops the countdown timer.
                        dialog.dismiss();
                        break;
                    case MSG_OPEN_VIP_FAILED:
                        if (dialog.callback != null) {
                            dialog.callback.OnOpenVip(false);
                        }
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_melnodex_vip);
        // Outside taps do nothing, so the dialog closes only through the close button, the back
        // key or a result message.
        setCanceledOnTouchOutside(false);

        rightsList = findViewById(R.id.vip_right_list);

        phoneAuthLayout = findViewById(R.id.phone_auth_layout);
        // Shown by default; the cm branch below hides it again.
        phoneAuthLayout.setVisibility(View.VISIBLE);

        phoneEdit = phoneAuthLayout.findViewById(R.id.et_phone_no);
        verifyCodeEdit = phoneAuthLayout.findViewById(R.id.et_random_key);
        getCodeButton = phoneAuthLayout.findViewById(R.id.reget_sms_code);
        getCodeButton.setOnClickListener(this);

        openTips = findViewById(R.id.open_tips);
        bottomTips = findViewById(R.id.bottom_tips);
        costHint = findViewById(R.id.cost_hint);

        TextView title = findViewById(R.id.title);

        // When false, the layout's default tips text stays in place.
        if (cailingAndVip) {
            openTips.setText(R.string.open_cailing_and_update_vip);
            if (serviceType.equals(ServiceType.ct)) {
                bottomTips.setText(R.string.open_cailing_hint_ct);
            } else {
                bottomTips.setText(R.string.open_cailing_hint);
            }
        }

        if (serviceType.equals(ServiceType.cm)) {
            phoneEdit.setHint("中国移动号码");
            phoneAuthLayout.setVisibility(View.GONE);
        } else if (serviceType.equals(ServiceType.ct)) {
            phoneEdit.setHint(R.string.ctcc_num);
            title.setText("开通" + "多多炫铃包月");
            // The config value is cast straight to Boolean, so a stored value of any other type
            // would throw here.
            if (ServerConfig.getInstance().getConfig("ctfree") != null) {
                ctFree = (Boolean) ServerConfig.getInstance().getConfig("ctfree");
                if (ctFree) {
                    String str = openTips.getText().toString();
                    // The contains check keeps the note from being added twice if onCreate runs
                    // again for the same dialog.
                    if (!str.contains("首月免费")) {
                        openTips.setText(str + "(首月免费)");
                    }

                }
            }
        } else if (serviceType.equals(ServiceType.cu)) {
            bottomTips.setText(Html.fromHtml("<p>1.<font color=#ff0000>“壁纸多多”</font>炫铃包月为包月计费，资费为<font color=#ff0000>5元/月</font>，用户订购即扣费。<br/>" +
                "2.订购包月业务后，如月末不退订，次月1日将自动扣除包月费用。<br/>" +
                "3.若您取消炫铃功能，将不能正常使用炫铃包月业务<br/>" +
                "4.联通沃3G预付费20元卡不支持开通此业务<br/>" +
                "5.使用炫铃过程中产生流量费按照您手机套餐内资费标准收取<br/>"));
            phoneEdit.setHint(R.string.cucc_num);
        }

        // The stored user phone fills both the field and the phone used by requests; it may be
        // empty for a new user.
        String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
        phone = phoneNum;
        phoneEdit.setText(phoneNum);

        if (serviceType.equals(ServiceType.ct)) {
            costHint.setText(R.string.six_yuan_per_month);

            // 电信的业务必须显示验证码
            showVerify = true;

            // 如果手机号不为空，开始倒计时并请求验证码
            if (!StringUtil.isNullOrEmpty(phoneNum)) {
                // The timer starts before the request, so the button is locked at once;
                // requestVerifyCode's failure branch unlocks it again.
                countDownTimer.start();
                // 获取指定手机号的验证码
                DDLog.d(TAG, "start to get feed id，也就是获取验证码");
                lastRequestPhone = phoneNum;
                requestVerifyCode(phone);
            }
        } else if (serviceType.equals(ServiceType.cm)) {
            costHint.setText(R.string.six_yuan_per_month);
        }

        // Runs after the ct branch, so its forced true wins over the value passed in.
        setVerifyVisible(showVerify);

        rightsList.setAdapter(new RightsAdapter());
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.open).setOnClickListener(this);

        // Back-key cancel only; it logs a close_back event with the ring ids, the source tag and
        // the phone currently typed.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 点击返回按钮直接取消对话框，上报一次数据
                String phoneNo = phoneEdit.getText().toString();
                String ctcid = ringData.ctcid;
                String rid = ringData.rid;
                String fromStr = from;

                HttpRequest.httpMelnodexLog(getOpenSource(), "close_back", "&ctcid=" + ctcid + "&rid=" + rid + "&from=" + fromStr + "&phone=" + phoneNo);
            }
        });

        // Fires on every dismissal, whether by result, close button or cancel.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
    }

    private void setVerifyVisible(boolean show) {
        if (show) {
            verifyCodeEdit.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.VISIBLE);
        } else {
            verifyCodeEdit.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Query fragment shared by the cu requests and the web confirm page; unlike the close logs it
     * carries cucid and uses the phone field rather than the edit text.
     */
    private String buildLogParams() {
        return "&ctcid=" + ringData.ctcid + "&rid=" + ringData.rid + "&cucid=" + ringData.cucid
                + "&from=" + from + "&phone=" + phone;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each type takes its own path: cu asks for confirmation first, ct needs a typed code,
        // anything else gets a toast.
        if (id == R.id.open) {
            DDLog.d(TAG,"click open vip button");
            if (serviceType.equals(ServiceType.cu)) {
                DDLog.d(TAG,"operator type : cu");
                // 联通：用户确认后请求二次确认页面
                TextView tipsText = new TextView(context);
                tipsText.setLineSpacing(10, 1);
                tipsText.setText(Html.fromHtml("即将为您开通多多彩铃包月，标准资费<font color=#ff0000>5元/月</font>，" +
                        "资费由运营商收取"));

                MelnodexAlertDialog builder = new MelnodexAlertDialog.Builder(context).setTitle("开通多多彩铃包月")
                        .setContentView(tipsText)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确认开通", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                showProgress("请稍候...");
                                // The confirmation dialog is dismissed before the progress dialog
                                // appears, so the two are never shown at once.
                                openCuVipWithConfirm();
                            }
                        }).create();
                builder.show();
            } else if (serviceType.equals(ServiceType.ct)) {
                DDLog.d(TAG,"operator type : ct");
                // Only emptiness is checked here; whether the code is right is left to the telecom
                // request.
                String verifyCode = verifyCodeEdit.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    KwToast.show("请输入正确的验证码");
                } else {
                    showProgress("请稍候...");
                    openCtVipOrCailing(verifyCode);
                }
            } else if (serviceType.equals(ServiceType.cm)) {
                DDLog.d(TAG,"operator type : cm");
            } else {
                DDLog.w(TAG,"不支持的运营商类型");
                KwToast.show("不支持的运营商类型!");
            }

        } else if (id == R.id.close) {
            // The logged phone is the one typed now, which may differ from the phone field.
            String phoneNo = phoneEdit.getText().toString();
            String ctcid = ringData.ctcid;
            String rid = ringData.rid;
            String fromStr = from;
            HttpRequest.httpMelnodexLog(getOpenSource(), "close", "&ctcid=" + ctcid + "&rid=" + rid + "&from=" + fromStr + "&phone=" + phoneNo);
            dismiss();

        } else if (id == R.id.reget_sms_code) {
            // The typed number becomes the phone for later requests even before it is checked.
            phone = phoneEdit.getText().toString();

            if (!CommonUtils.isPhoneNum(phone)) {
                KwToast.show("请输入正确的手机号", Toast.LENGTH_SHORT);
                return;
            }

            // The operator is worked out from the number, so typing another carrier's number
            // switches the dialog's type; only the ct type then goes on to request a code.
            serviceType = CommonUtils.getOperatorType(phone);
            if (serviceType == ServiceType.none) {
                KwToast.show("未知的手机号类型，无法判断运营商，请确认手机号输入正确！");
                DDLog.e(TAG, "unknown phone type :" + phone);
                return;
            }

            if (serviceType.equals(ServiceType.ct)) {
                getCodeButton.setClickable(false);
                // Both branches restart the timer and request a code; the second also records the
                // new number as lastRequestPhone.
                if (phone.equals(lastRequestPhone)) {
                    // 手机号与上次请求的相同，重新获取验证码
                    DDLog.d(TAG,"refresh vcode id from btn");
                    countDownTimer.cancel();
                    countDownTimer.start();
                    requestVerifyCode(phone);
                } else {
                    DDLog.d(TAG,"get trade id from btn");
                    lastRequestPhone = phone;
                    // 获取指定手机号的验证码
                    countDownTimer.cancel();
                    countDownTimer.start();
                    requestVerifyCode(phone);
                }
            }
        }
    }

    /**
     * 重新获取验证码的计时器
     */
    private class CodeCountDownTimer extends CountDownTimer {

        /**
         * The first argument is the total duration and the second the tick interval, both in
         * milliseconds.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        /**
         * Re-enables the button once the full period ends, so a new code can be requested.
         */
        @Override
        public void onFinish() {

            getCodeButton.setClickable(true);
            getCodeButton.setText("重新获取");
        }

        /**
         * The tick value is divided down to whole seconds: 59987 ms left gives 59987 / 1000 = 59,
         * so the button reads 59 followed by the seconds unit.
         */
        @Override
        public void onTick(long millisUntilFinished) {

            getCodeButton.setClickable(false);
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * 向联通请求开通包月业务
     */
    private void openCuVipWithConfirm() {
        // 先请求二次确认页面
        requestCuSecondConfirm();
    }

    /**
     * First cu step: a successful reply with both a confirm URL and an order id opens the web
     * confirm page; a reply without them only hides the progress.
     */
    private void requestCuSecondConfirm() {
        ChinaUnicomUtils.getInstance().subProductWithSecondConfirm(buildLogParams(), new RequestHandler() {

            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);
                hideProgress();
                String msg;
                // Code 2100 gets its own message; every other failure shows the server's reason
                // text.
                if (result.getResCode().equals("2100")) {
                    msg = "当前区域尚未开通包月业务，请耐心等待，本次开通不扣费.";
                } else {
                    msg = "未成功开通多多彩铃包月. 原因:" + result.getResMsg() ;
                }
                MelnodexAlertDialog builder = new MelnodexAlertDialog.Builder(context).setMessage(msg).setTitle(R.string.hint)
                        .setPositiveButton(R.string.ok, null).create();
                builder.show();
                // The alert is created with the caller's context, not the dialog, so it stays up
                // after the failure message dismisses this dialog.
                handler.sendMessage(handler.obtainMessage(MSG_OPEN_VIP_FAILED));
            }

            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                hideProgress();
                // Only a SubProcuctResult carries the confirm fields, so any other result type is
                // ignored.
                if (result instanceof SubProcuctResult) {
                    SubProcuctResult subResult = (SubProcuctResult) result;
                    if (!StringUtil.isNullOrEmpty(subResult.confirmUrl) &&
                            !StringUtil.isNullOrEmpty(subResult.orderId)) {
                        openSecondConfirmPage(subResult);        // 打开二次确认页面
                    }
                }
            }
        });
    }

    /**
     * Subscribes directly with no confirm page; on success it saves and reports the state before
     * the success message closes the dialog.
     */
    private void requestCuSubProduct() {
        ChinaUnicomUtils.getInstance().subProduct(buildLogParams(), new RequestHandler() {

            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);
                hideProgress();
                String msg;
                if (result.getResCode().equals("2100")) {
                    msg = "当前区域尚未开通包月业务，请耐心等待，本次开通不扣费.";
                } else {
                    msg = "未成功开通多多彩铃包月. 原因:" + result.getResMsg() ;
                }
                MelnodexAlertDialog builder = new MelnodexAlertDialog.Builder(context).setMessage(msg).setTitle(R.string.hint)
                        .setPositiveButton(R.string.ok, null).create();
                builder.show();
                handler.sendMessage(handler.obtainMessage(MSG_OPEN_VIP_FAILED));
            }

            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                // State is saved before reporting, so the report reads the updated login type.
                saveVipState();
                reportOpenVip();

                hideProgress();
                handler.sendMessage(handler.obtainMessage(MSG_OPEN_VIP_SUCCESS));
            }
        });
    }

    private void openCtVip(String ver_msg) {
        // Same fields as buildLogParams but without cucid.
        String ringType = "&ctcid=" + ringData.ctcid + "&rid=" + ringData.rid + "&from=" + from + "&phone=" + phone;

        ChinaTelecomUtils.getInstance().openVip(phone, ver_msg, ringType, new RequestHandler() {

            @Override
            public void onFailure(BaseResult result) {
                DDLog.d(TAG,"openVip onFailure:" + result.toString());
                hideProgress();
                MelnodexAlertDialog builder = new MelnodexAlertDialog.Builder(context)
                        .setMessage("未成功开通多多彩铃包月. 原因:" + result.getResMsg())
                        .setTitle(R.string.hint)
                        .setPositiveButton(R.string.ok, null).create();
                builder.show();

                handler.sendMessage(handler.obtainMessage(MSG_OPEN_VIP_FAILED));
                super.onFailure(result);
            }

            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                // With no ring attached, the user gets a success alert here; when a ring is
                // attached, the callback alone handles what happens next.
                if (TextUtils.isEmpty(ringData.rid)) {
                    // 没有铃声时直接提示开通成功
                    hideProgress();
                    MelnodexAlertDialog builder = new MelnodexAlertDialog.Builder(context)
                            .setMessage(R.string.open_vip_success)
                            .setTitle(R.string.hint)
                            .setPositiveButton(R.string.ok, null).create();
                    builder.show();
                }

                // The second hideProgress below finds progressDialog already null after the first
                // and does nothing.
                saveVipState();        // 开通成功，保存用户已订购状态

                reportOpenVip();

                hideProgress();
                handler.sendMessage(handler.obtainMessage(MSG_OPEN_VIP_SUCCESS));
            }
        });
    }

    /**
     * cailingAndVip chooses between the combined ring-plus-subscription request and the
     * subscription-only request.
     */
    private void openCtVipOrCailing(String ver_msg) {
        if (cailingAndVip) {
            openCtCailingAndVip(ver_msg);
        } else {
            openCtVip(ver_msg);
        }
    }

    /**
     * Sends a ctfree_user_click analytics event whose act field holds the given type string.
     */
    final void reportCtFreeClick(String type) {

        Map<String, String> map = new HashMap<>();
        map.put("act", type);
        MobclickAgent.onEvent(BaseApplication.getContext(), "ctfree_user_click", map);
    }

    private void openCtCailingAndVip(String ver_msg) {
        String ringType = "&ctcid=" + ringData.ctcid + "&rid=" + ringData.rid + "&from=" + from + "&phone=" + phone;
        ChinaTelecomUtils.getInstance().openCailingAndVip(phone, ver_msg, ringType, new RequestHandler() {
            @Override
            public void onFailure(BaseResult result) {
                DDLog.d(TAG,"openVip onFailure:" + result.toString());
                hideProgress();
                // These four codes count as still in progress: the state is saved and reported,
                // but the dialog is dismissed without a callback, so the caller hears neither
                // success nor failure.
                if (result.getResCode().equalsIgnoreCase("o0002") ||
                        result.getResCode().equalsIgnoreCase("o9028")
                        || result.getResCode().equalsIgnoreCase("o0764")
                        || result.getResCode().equalsIgnoreCase("o02000000")) {
                    // 这些错误码按开通处理中对待：记录包月状态，并提示稍后短信通知结果
                    dismiss();
                    saveVipState();
                    reportOpenVip();
                    MelnodexAlertDialog dialog = new MelnodexAlertDialog.Builder(context)
                            .setTitle("开通多都彩铃包月")
                            .setMessage("正在为您开通多多彩铃包月业务，稍候会短信通知结果")
                            .setPositiveButton("确认", null).create();
                    dialog.show();
                } else if (result.getResCode().equalsIgnoreCase("o0501")) {
                    // o0501 按开通成功处理
                    saveVipState();
                    // Code o0501 follows the success path and ends with the success message and
                    // callback.
                    reportOpenVip();
                    handler.sendMessage(handler.obtainMessage(MSG_OPEN_VIP_SUCCESS));
                } else {
                    MelnodexAlertDialog builder = new MelnodexAlertDialog.Builder(context)
                            .setMessage("未成功开通多多彩铃包月. 原因:" + result.getResMsg())
                            .setTitle(R.string.hint)
                            .setPositiveButton(R.string.ok, null).create();
                    builder.show();
                    handler.sendMessage(handler.obtainMessage(MSG_OPEN_VIP_FAILED));
                }
                // The base handler runs after the dialog's own handling, unlike the success path
                // where it runs first.
                super.onFailure(result);
            }

            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                if (TextUtils.isEmpty(ringData.rid)) {
                    // 没有铃声时直接提示开通成功
                    hideProgress();
                    MelnodexAlertDialog builder = new MelnodexAlertDialog.Builder(context)
                            .setMessage(R.string.open_vip_success)
                            .setTitle(R.string.hint)
                            .setPositiveButton(R.string.ok, null).create();
                    builder.show();
                }

                saveVipState();
                reportOpenVip();

                hideProgress();
                handler.sendMessage(handler.obtainMessage(MSG_OPEN_VIP_SUCCESS));
            }
        });
    }

    /**
     * Tag sent with the close logs; it is empty for a type outside ct, cu and cm.
     */
    private String getOpenSource() {
        String source = "";
        if (serviceType.equals(ServiceType.ct)) {
            source = cailingAndVip ? "ct:ct_open_cailing_and_diy_sdk" : "ct:ct_open_diy_sdk";
        } else if (serviceType.equals(ServiceType.cu)) {
            source = "cu:cu_open_vip";
        } else if (serviceType.equals(ServiceType.cm)) {
            source = "cm:cm_open_vip";
        }

        return source;
    }

    /**
     * Only one progress dialog exists at a time: a second call while one is showing keeps the
     * first prompt, and posting to the handler lets callers on other threads use this.
     */
    void showProgress(final String prompt) {
        handler.post(new Runnable() {
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(prompt);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Safe to call more than once, since the null check turns later calls into no-ops.
     */
    void hideProgress() {
        handler.post(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * The web page gets the confirm URL, order id, optional ring id, log params and order type 1.
     */
    private void openSecondConfirmPage(SubProcuctResult result) {
        Intent intent = new Intent(context, WebViewActivity.class);
        DDLog.d(TAG,"openSecondConfirmPage: " + result.confirmUrl);
        intent.putExtra("key_url", result.confirmUrl);

        intent.putExtra("order_id", result.orderId);
        if (ringData != null && !StringUtil.isNullOrEmpty(ringData.rid)) {
            intent.putExtra("ring_id", ringData.rid);
        }

        intent.putExtra("log_params", buildLogParams());
        intent.putExtra("order_type", 1);

        context.startActivity(intent);
        // Success is reported as soon as the page is launched, so the callback fires and the
        // dialog closes while the user is still on the confirm page.
        handler.sendMessage(handler.obtainMessage(MSG_OPEN_VIP_SUCCESS));
    }

    /**
     * Used only by the ct paths, which send the phone number to the telecom launch call.
     */
    private void requestVerifyCode(String phone) {
        ChinaTelecomUtils.getInstance().launchVip(phone, new RequestHandler() {
            @Override
            public void onFailure(BaseResult result) {
                super.onFailure(result);
                DDLog.d(TAG,"onfailure  " + result.toString());
                KwToast.show("发送验证码失败，" + result.getResMsg());
                // On failure the countdown stops and the button is unlocked at once, so the user
                // need not wait the full minute.
                countDownTimer.cancel();
                getCodeButton.setClickable(true);
                getCodeButton.setText("重新获取");
            }

            @Override
            public void onSuccess(BaseResult result) {
                super.onSuccess(result);
                DDLog.d(TAG,"onSuccess   " + result.toString());
                KwToast.show("已成功发送验证码，请注意查收");
            }
        });
    }

    /**
     * 保存vip状态，并通知登录及VIP状态变化
     */
    private void saveVipState() {
        // Changes the shared user info object and then stores it through updateUserInfo.
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        int type = 0;
        // Maps the service type to a VIP type code: cm is 1, ct is 2, cu is 3 and anything else is
        // 0.
        switch (serviceType) {
            case cu:
                type = 3;
                break;
            case cm:
                type = 1;
                break;
            case ct:
                type = 2;
                break;
            default:
                type = 0;
                break;
        }
        userInfo.setVipType(type);
        userInfo.setPhoneNum(phone);

        // A user who is not logged in is logged in with the phone, as username and as uid with a
        // phone_ prefix, and login observers get onLogin.
        if (!userInfo.isLogin()) {
            userInfo.setUserName(phone);
            userInfo.setUid("phone_" + phone);

            userInfo.setLoginStatus(1);
            ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER,
                    new MessageManager.Caller<IUserCenterObserver>() {
                        @Override
                        public void call() {
                            ob.onLogin(1, true, "", "");
                        }
                    });
        } else {
            // A logged-in user keeps their identity; only the VIP type and phone change.
            ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
        }

        //通知VIP状态改变
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP,
                new MessageManager.Caller<IVipObserver>() {
                    @Override
                    public void call() {
                        ob.onStateChange();
                    }
                });
    }

    /**
     * 上报开通包月的数据
     */
    private void reportOpenVip() {
        // Called after saveVipState, so the login type reflects a phone login just made there.
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

        final String imsi = CommonUtils.getIMSI();
        String st = CommonUtils.getServiceType().toString();

        String thirdSt;
        // Login type codes 1, 2, 3 and 5 map to names; anything else, such as 4, leaves the field
        // empty.
        switch (userInfo.getLoginType()) {
            case 1:
                thirdSt = "phone";
                break;
            case 2:
                thirdSt = "qq";
                break;
            case 3:
                thirdSt = "weibo";
                break;
            case 5:
                thirdSt = "weixin";
                break;
            default:
                thirdSt = "";
                break;
        }

        String viptype;
        // The ct type always reports ct_open_diy_sdk, whether or not cailingAndVip was set.
        switch (serviceType) {
            case cu:
                viptype = "cu_open_vip";
                break;
            case ct:
                viptype = "ct_open_diy_sdk";
                break;
            case cm:
                viptype = "cm_open_vip";
                break;
            default:
                viptype = "unknown";
                break;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("&newimsi=").append(imsi);
        sb.append("&phone=").append(phone);
        sb.append("&st=").append(st);
        sb.append("&3rd=").append(thirdSt);
        sb.append("&rid=").append(ringData.rid);
        sb.append("&viptype=").append(viptype);

        // For example a ct open with ctFree true ends the query with &ctfree=1.
        if (serviceType == ServiceType.ct) {
            if (ctFree) {
                sb.append("&ctfree=1");        // 电信有免费渠道
            }
        }

        // The request runs on a pool thread so the network call stays off the UI thread; a reply
        // that is not ok is sent one more time only when ctFree is true.
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                // 上报多多统计数据，未返回OK且为电信免费渠道时重试一遍
                String str = HttpRequest.httpGet("&type=openvip", sb.toString());
                if (!"ok".equalsIgnoreCase(str)) {
                    if (ctFree) {
                        str = HttpRequest.httpGet("&type=openvip", sb.toString());
                    }
                }
                DDLog.d(TAG,"open vip report res:" + str);
            }
        });
    }

    /**
     * Builds a single row, so RightsAdapter shows one item.
     */
    private ArrayList<Map<String, Object>> buildRights() {
        ArrayList<Map<String, Object>> items = new ArrayList<>();

        Map<String, Object> item1 = new HashMap<>();

        item1.put("icon", R.drawable.vip_free_s);
        // The cm type gets different title text from the other types.
        item1.put("title", serviceType == ServiceType.cm ? "百万彩铃免费用" : "所有彩铃免费用");
        item1.put("description", "换彩铃不用花钱啦");

        items.add(item1);

        return items;
    }

    /**
     * Reads rightsItems, which the constructor fills, so it is non-null whenever the list asks for
     * rows.
     */
    private class RightsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rightsItems != null ? rightsItems.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return rightsItems != null ? rightsItems.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View listItemView;

            // Reuses the recycled row view when the list passes one in, and inflates a new one
            // only otherwise.
            if (view == null) {
                listItemView = LayoutInflater.from(context)
                        .inflate(R.layout.listitem_vip_rights_small, viewGroup, false);
            } else {
                listItemView = view;
            }

            Map<String, Object> item = rightsItems.get(i);

            ImageView icon = listItemView.findViewById(R.id.icon);
            TextView title = listItemView.findViewById(R.id.title);
            TextView description = listItemView.findViewById(R.id.description);

            // The icon is stored as a resource id boxed in the map, so it is unboxed here.
            icon.setImageResource((int) item.get("icon"));
            title.setText((String) item.get("title"));
            description.setText((String) item.get("description"));

            // The first row's title turns orange; since only that row exists, a recycled view
            // never carries the colour to another row.
            if (i == 0) {
                title.setTextColor(context.getResources().getColor(R.color.text_orange));
            }

            return listItemView;
        }
    }
}
