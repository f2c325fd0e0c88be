/*
 * Sets a chosen ring as the user's cailing by branching on the ServiceType that CommonUtils
 * derives from the user's phone number, and asks for a number first when there is no logged-in
 * phone. For ct and cu a check request runs, and CtCheckHandler or CuCheckHandler picks the next
 * step: a free confirm, a VIP dialog or a member open dialog. cm goes through a web SDK check and
 * then an order view. Two ProgressDialog fields are shared with those handlers, which close
 * progressDialog through dismissProgress. A successful order saves the ring id under
 * DEFAULT_CAILING_ID and notifies ring-change observers.
 */
package com.soldaren.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.soldaren.common.BaseApplication;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.MelnodexVipDialog;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.MemberOpenDialog;
import com.soldaren.ui.cailing.SetCailingWithPhoneDialog;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static com.soldaren.util.CommonUtils.ServiceType.cm;
import static com.soldaren.util.CommonUtils.ServiceType.ct;
import static com.soldaren.util.CommonUtils.ServiceType.cu;

public class CailingSetHelper {
    private static final String LOG_TAG = "CailingSetHelper";
    /**
     * Package-private so the check handlers and confirm listeners can build dialogs on it.
     * promptPhoneAndSet casts it to Activity on the new-plan path, so that path needs an Activity
     * here.
     */
    Context context;

    /**
     * Used only by the cm check in checkCmCailingAndVip and kept apart from progressDialog, so
     * dismissCheckDialog and dismissProgress each close only their own dialog.
     */
    private ProgressDialog checkDialog = null;
    /**
     * Set by showProgress and cleared only by dismissProgress; while it is non-null, a further
     * showProgress shows nothing new.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Clearing the field after dismissing lets the next showProgress create and show a new dialog.
     * With no dialog open it does nothing, so callbacks may call it on paths that never showed
     * progress.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public CailingSetHelper(Context ctx) {
        context = ctx;
    }

    /**
     * Builds the cm check dialog once and reuses it until dismissCheckDialog clears the field.
     * Back can cancel it but a touch outside cannot, and its OK button only closes it.
     */
    private void showCheckDialog() {
        if (checkDialog == null) {
            checkDialog = new ProgressDialog(context);
            checkDialog.setMessage("正在检查用户信息，请稍后...");
            checkDialog.setIndeterminate(false);
            checkDialog.setCancelable(true);
            checkDialog.setCanceledOnTouchOutside(false);
            checkDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (dialog, which) -> {
                dialog.dismiss();
            });
        }
        checkDialog.show();
    }

    /**
     * Buys a cu ring with postString as the request parameters, then closes the progress dialog
     * and reports the result. On failure the server's message is shown. On success the ring goes
     * into the user log with action 6, its cucid is saved, and ring-change and cailing observers
     * are notified.
     */
    private void buyCuCailing(final RingData data, final String cid, String postString) {
        ChinaUnicomUtils.getInstance().buyVipTone5G(data.cucid, postString, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                dismissProgress();
                UmengEvent.logSetColorRingtoneResult("cu", "failed");

                DDLog.d(LOG_TAG, "订购失败，" + result.toString());
                new MelnodexAlertDialog.Builder(context)
                        .setTitle("设置彩铃")
                        .setMessage(result.getResMsg())
                        .setPositiveButton("确定",null)
                        .create()
                        .show();
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                dismissProgress();
                UmengEvent.logSetColorRingtoneResult("cu", "success");

                DDLog.d(LOG_TAG, "订购成功");
                new MelnodexAlertDialog.Builder(context)
                        .setTitle("设置彩铃")
                        .setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
                        .setPositiveButton("确定",null)
                        .create()
                        .show();
                // This local string shadows the postString parameter and carries only cid and
                // cucid for the user log, not the full purchase parameters.
                String postString = "&from=" + cid
                        + "&cucid=" + data.cucid;
                UserLog.logRingAction(data.rid, 6, postString);

                // The cucid is stored, not rid; the ct success paths store ctcid under the same
                // key.
                SharedPref.savePrefString(context, "DEFAULT_CAILING_ID", data.cucid);
                // Sent through asyncNotify with code 16, the same code the ct success paths use.
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE, new MessageManager.Caller<IRingChangeObserver>() {
                    @Override
                    public void call() {
                        ob.onRingtoneChanged(16, data);
                    }
                });
                // orderCtVip success sets this flag too, but setDefaultCtccRing does not.
                SharedPref.savePrefInt(context, "NeedUpdateCaiLingLib", 1);
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING, new MessageManager.Caller<ICailingObserver>() {
                    @Override
                    public void call() {
                        ob.onOrderCailing();
                    }
                });
            }
        });
    }

    /**
     * Collects or confirms a phone number before setting the ring, and useNewPlan decides which
     * dialog appears. The old plan stores the typed number as the user's phone and then dispatches
     * by its operator. The new plan checks the number in SetCailingWithPhoneDialog and hands off
     * to phoneLoginOrBind.
     */
    final void promptPhoneAndSet(RingData data, String cid, String phoneNum) {
        if (!ChinaMobileWebMgr.getInstance().useNewPlan()) {
            // 请求输入手机号.
            InputPhoneNumDialog dlg = new InputPhoneNumDialog(context, phoneNum, inputPhone -> {
                // The operator comes from the number just typed, which may differ from the
                // phoneNum given as the dialog's starting value.
                ServiceType type = CommonUtils.getOperatorType(inputPhone);
                UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
                // A logged-in user keeps name and uid and only gets the new phone. Otherwise both
                // become the number, e.g. input 12345 gives user name 12345 and uid phone_12345.
                if (!userInfo.isLogin()) {
                    userInfo.setUserName(inputPhone);
                    userInfo.setUid("phone_" + inputPhone);
                }
                userInfo.setPhoneNum(inputPhone);
                // Login status becomes 1 whether or not the user was logged in before.
                userInfo.setLoginStatus(1);
                ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                    @Override
                    public void call() {
                        ob.onLogin(
                                userInfo.getLoginType(),
                                true, "", "");
                    }
                });
                DDLog.d(LOG_TAG, "phoneNumInputted: " + type);
                dispatchByOperator(data, cid, inputPhone, type);
            });

            dlg.show();
        } else {
            // On the new plan a null ring stops the flow before any event or dialog.
            if (data == null) {
                return;
            }
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SET_COLOR_RINGTONE_CHECK_PHONE");
            SetCailingWithPhoneDialog dialog = new SetCailingWithPhoneDialog(context, data, phoneNum, CommonUtils.getOperatorType(phoneNum), new SetCailingWithPhoneDialog.Callback(){
                @Override
                public void onCheckSuccess(String phone) {
                    // Progress opens before the login-or-bind call and is not closed in this
                    // method. PhoneLoginCallback gets the helper, phone, ring and cid to carry on.
                    showProgress("");
                    StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SET_COLOR_RINGTONE_CHECK_PHONE_RESULT", "success");
                    // The cast needs context to be an Activity; any other Context throws
                    // ClassCastException here.
                    RingtoneComponent.Ins.getAppConfig().getRingtoneConfig().phoneLoginOrBind((Activity) context, phone, new PhoneLoginCallback(CailingSetHelper.this, phone, data, cid));
                }
            });
            dialog.show();
        }
    }

    /**
     * 按手机号所属运营商走对应的彩铃设置流程，未登录时先输入手机号.
     *
     * @param cid 来源id
     */
    public void setCailing(RingData data, String cid) {
        // Only a non-empty phone together with a logged-in user skips the number prompt. If either
        // is missing, the user goes to promptPhoneAndSet with a blank number.
        String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
        if(!TextUtils.isEmpty(phoneNum) && ModMgr.getUserInfoMgr().isLogin()) {
            ServiceType type;
            type = CommonUtils.getOperatorType(phoneNum);
            switch (type) {
                case ct:
                    dispatchByOperator(data, cid, phoneNum, ct);
                    break;
                case cm:
                    // For cm the route depends on useNewPlan, isInited and VIP state. Old plan: an
                    // inited SDK with a VIP user goes straight to the order view, and every other
                    // case runs the check first. New plan: an inited SDK goes straight to the
                    // order view whatever the VIP state; otherwise the check runs.
                    if(!ChinaMobileWebMgr.getInstance().useNewPlan()){
                        if (ChinaMobileWebMgr.getInstance().isInited()) {
                            if (ModMgr.getUserInfoMgr().isVip()) {
                                toCmOrderView(data, cid);
                            } else {
                                checkCmCailingAndVip(data, cid);
                            }
                        } else {
                            checkCmCailingAndVip(data, cid);
                        }
                    } else {
                        if (ChinaMobileWebMgr.getInstance().isInited()) {
                            toCmOrderView(data, cid);
                        } else {
                            checkCmCailingAndVip(data, cid);
                        }
                    }
                    break;
                case cu:
                    dispatchByOperator(data, cid, phoneNum, cu);
                    break;
                // Types other than ct, cm and cu end here with no dialog or message.
                default:
                    break;
            }
        } else {
            promptPhoneAndSet(data, cid, "");
        }
    }

    /**
     * Cleared like dismissProgress, so showCheckDialog builds a new dialog next time.
     */
    private void dismissCheckDialog() {
        if (checkDialog != null) {
            checkDialog.dismiss();
            checkDialog = null;
        }
    }

    /**
     * Opens progress before the check; CtCheckHandler dismisses it on every outcome.
     */
    private void checkCtCailing(RingData data, String cid, String phoneNum) {
        showProgress("请稍候...");
        ChinaTelecomUtils.getInstance().checkCailingAndVip(phoneNum, new CtCheckHandler(this, data, cid, phoneNum));
    }

    /**
     * Opens the cm order view only for a non-null ring; a null ring is only logged.
     */
    private void toCmOrderView(final RingData data, final String cid) {
        if (data != null) {
            DDLog.i(LOG_TAG, "toSetCailing: " + ModMgr.getUserInfoMgr().getUserInfo().isVip());
            ChinaMobileWebMgr.getInstance().toOrderRingView(context, data, cid);
        } else {
            DDLog.i(LOG_TAG, "toSetCailing: data is null");
        }
    }

    /**
     * Shows no progress because checkCuLocation already opened it. fromOrder receives that
     * method's qualified-area result, and CuCheckHandler closes the progress.
     */
    private void checkCuCailing(RingData data, String cid, String phoneNum, boolean fromOrder) {
        ChinaUnicomUtils.getInstance().checkCailingAndVip(new CuCheckHandler(this, data, cid, phoneNum, fromOrder));
    }

    /**
     * Returns the date one year from today as eight digits: year, then month, then day. Date keeps
     * years as an offset from 1900, so adding 1 moves one year ahead with month and day unchanged.
     * Because that constructor is lenient, a leap-day start rolls over to the first of the next
     * month.
     */
    @SuppressLint("SimpleDateFormat")
    private String getValidDate() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date sendDate = new Date();
        Date validDate = new Date(sendDate.getYear() + 1, sendDate.getMonth(), sendDate.getDate());
        return sdf.format(validDate);
    }

    /**
     * 联通订购彩铃.
     */
    final void orderCuRing(RingData data, String cid, String phoneNum, boolean free) {

        // Example: rid 7, cid ringlist, cucid c1 and phone 12345 give
        // &rid=7&from=ringlist&cucid=c1&phone=12345&info= followed by the URL-encoded ring name
        // and cusid.
        String params = "&rid=" + data.rid + "&from=" + cid
                + "&cucid=" + data.cucid + "&phone=" + phoneNum
                + "&info="
                + StringUtil.urlEncode("ringname:" + data.name
                + ", cusid:" + data.cusid);

        buyCuCailing(data, cid, params);
    }

    /**
     * Starts the cu flow: stores the number on the cu utility singleton, then asks for the
     * number's province. On success the progress opened here stays open into checkCuCailing; both
     * failure paths close it here.
     */
    private void checkCuLocation(RingData data, String cid, String phoneNum) {
        showProgress("请稍候...");
        ChinaUnicomUtils.getInstance().setPhone(phoneNum);
        ChinaUnicomUtils.getInstance().qryUserLocation(phoneNum, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                dismissProgress();
                new MelnodexAlertDialog.Builder(context)
                        .setTitle("设置彩铃")
                        .setMessage("获取当前手机号信息失败，请稍候再试试。")
                        .setPositiveButton("确定",null)
                        .create()
                        .show();
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                if (result instanceof RequstResult.UserLocationResult) {
                    RequstResult.UserLocationResult locationResult = (RequstResult.UserLocationResult) result;
                    DDLog.d(LOG_TAG, "user location, provinceid:" + locationResult.provinceId
                            + ", province name:" + locationResult.provinceName);
                    // The province decides free. It reaches CuCheckHandler as fromOrder, where it
                    // lets the VIP dialog open even when the 4G VIP check is false.
                    boolean free = ChinaUnicomUtils.getInstance().isInQualifiedArea(locationResult.provinceId);
                    checkCuCailing(data, cid, phoneNum, free);
                } else {
                    // A success that carries another result type is handled as a failure.
                    dismissProgress();
                    KwToast.show("查询手机号信息失败");
                }
            }
        });
    }

    /**
     * Sets data.ctcid as the default ring through setDefaultRing, passing cid as its first
     * argument. Success saves ctcid and notifies ring-change observers only; it makes no cailing
     * observer call and sets no NeedUpdateCaiLingLib flag.
     */
    private void setDefaultCtccRing(final RingData data, final String cid) {
        DDLog.d(LOG_TAG, "setDefaultCtccCailing, id:" + data.ctcid);
        ChinaTelecomUtils.getInstance().setDefaultRing(cid, data.ctcid, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                dismissProgress();
                DDLog.d(LOG_TAG, "setDefaultCtccCailing, onFailure, " + result.toString());
                new MelnodexAlertDialog.Builder(context)
                        .setTitle("设置彩铃")
                        .setMessage("设置未成功, 原因:" + result.getResMsg())
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
                super.onFailure(result);
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                dismissProgress();
                new MelnodexAlertDialog.Builder(context)
                        .setTitle("设置彩铃")
                        .setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
                SharedPref.savePrefString(context, "DEFAULT_CAILING_ID", data.ctcid);
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE, new MessageManager.Caller<IRingChangeObserver>() {
                    @Override
                    public void call() {
                        ob.onRingtoneChanged(16, data);
                    }
                });
                super.onSuccess(result);
            }
        });
    }

    /**
     * Asks whether the ct basic service is open. On failure, a wait_open state only shows a toast;
     * any other state opens the member dialog with showDialog false, which after opening leads to
     * the VIP dialog. On success it only closes progress and logs; no order follows.
     */
    private void openCtBasic(RingData data, String cid, String phoneNum) {
        ChinaTelecomUtils.getInstance().openCheck(phoneNum, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                DDLog.d(LOG_TAG, "彩铃基础业务尚未开通");
                dismissProgress();

                if(ChinaTelecomUtils.getInstance().getCailingState(phoneNum).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
                    KwToast.show("正在为您开通业务，请耐心等待一会儿.");
                }
                else {
                    showMemberOpenDialog(data, cid, ServiceType.ct, phoneNum, false);
                }
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                dismissProgress();
                DDLog.d(LOG_TAG, "基础业务开通状态");

            }
        });
    }

    /**
     * Routes by type: cu starts with the province query, ct with the cailing and VIP check, and cm
     * with the web SDK check. Other types do nothing. Unlike setCailing, cm here always runs the
     * check.
     */
    void dispatchByOperator(RingData data, String cid, String phoneNum, ServiceType type) {
        if (type.equals(cu)) {
            //联通的流程，先查询用户所在的省份。
            checkCuLocation(data, cid, phoneNum);
        } else if (type.equals(ct)) {
            // 电信的流程
            checkCtCailing(data, cid, phoneNum);
        } else if (type.equals(cm)){
            checkCmCailingAndVip(data, cid);
        }
    }

    /**
     * 检查移动彩铃以及vip是否开通，根据开通情况设置彩铃
     * @param data 要设置的彩铃数据
     * @param cid 来源id
     */
    private void checkCmCailingAndVip(final RingData data, final String cid) {
        // The check dialog covers this request, not progressDialog.
        showCheckDialog();
        final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        // Failure resets vipType to 0 and notifies VIP observers but opens no order view. Success
        // records VIP and cailing state from the cm result, then opens the order view.
        ChinaMobileWebMgr.getInstance().initWebSdk(new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                KwToast.show("检查用户信息失败");
                dismissCheckDialog();
                // 0 is the same vipType that setVipState stores for a user without VIP.
                userInfo.setVipType(0);
                ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
                    @Override
                    public void call() {
                        ob.onStateChange();
                    }
                });
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                dismissCheckDialog();
                // Only this result type updates user info; login type 1 matches the type
                // setVipState sends in its onLogin call.
                if (result instanceof RequstResult.CmCheckCailingAndVipResult) {
                    RequstResult.CmCheckCailingAndVipResult cmResult = (RequstResult.CmCheckCailingAndVipResult) result;
                    if (cmResult.vipResult.isSucceed()) {
                        setVipState(true, cm);
                    } else {
                        setVipState(false, cm);
                    }

                    if (cmResult.cailingResult.isSucceed()) {
                        userInfo.setCailingType(1);
                    } else {
                        userInfo.setCailingType(0);
                    }
                    userInfo.setLoginType(1);
                    ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                        @Override
                        public void call() {
                            ob.onLogin(1, true, "", "");
                        }
                    });
                }
                // Reached on every success, including a result of another type where user info was
                // left unchanged.
                toCmOrderView(data, cid);
            }
        }, userInfo.getPhoneNum(), true);

    }

    /**
     * 设置VIP状态，并更新用户信息
     */
    void setVipState(boolean isVip, ServiceType type) {
        DDLog.d(LOG_TAG, "setVipState, isVip:" + isVip + ", type:" + type.toString());

        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

        // Maps the operator to a vipType (cu 3, ct 2, cm 1, any other 0) and stores it only when
        // isVip is true, else 0. For example, setVipState(true, ct) stores 2 and
        // setVipState(false, ct) stores 0.
        int vipType = 0;

        if(type.equals(cu)) {
            vipType = 3;
        }
        else if(type.equals(ct)) {
            vipType = 2;
        }
        else if(type.equals(cm)) {
            vipType = 1;
        }

        userInfo.setVipType(isVip ? vipType : 0);
        // A user who is not logged in is logged in here. The name becomes the phone number, or the
        // fixed VIP name for cm with no phone; uid is phone_ plus the phone in both cases; login
        // observers get onLogin with type 1.
        if (!userInfo.isLogin()) {
            DDLog.d(LOG_TAG, "user is not login, phoneNum:" + userInfo.getPhoneNum());
            if (type == cm && StringUtil.isNullOrEmpty(userInfo.getPhoneNum())) {
                userInfo.setUserName("多多VIP");
                userInfo.setUid("phone_" + userInfo.getPhoneNum());
            } else {
                userInfo.setUserName(userInfo.getPhoneNum());
                userInfo.setUid("phone_" + userInfo.getPhoneNum());
            }
            userInfo.setLoginStatus(1);
            ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                @Override
                public void call() {
                    ob.onLogin(1, true, "", "");
                }
            });
        } else {
            DDLog.d(LOG_TAG, "user is login, update userinfo");
            ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
        }

        // VIP observers are notified on both branches, after the user-center notification when one
        // is sent.
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
            @Override
            public void call() {
                ob.onStateChange();
            }
        });
    }

    /**
     * Creates and shows a dialog only when none exists, so msg is ignored while one is open. For
     * example, a call with an empty message followed by one with text keeps the empty message.
     */
    final void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Inflates the ring info layout used by confirm dialogs, shows the cost notice only when fee
     * is true, and fills its list with the three rows from buildInfoItems.
     */
    final View buildInfoView(RingData data, ServiceType type, final boolean fee) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_cailing_info, null, false);
        ListView listView = view.findViewById(R.id.cailing_info_list);

        if (fee) {
            View costRemind = view.findViewById(R.id.tv_cost_remind);
            costRemind.setVisibility(View.VISIBLE);
        }
        ArrayList<Map<String, Object>> items = buildInfoItems(data, type);
        // from and to pair by index, so divider fills the devider view; both arrays must keep the
        // same length and order.
        String[] from = new String[] { "cailing_info_des", "divider", "cailing_info_content" };
        int[] to = new int[] { R.id.cailing_info_des, R.id.devider, R.id.cailing_info_content };
        SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.listitem_cailing_info, from, to);
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Builds three rows in fixed order, each with a colon divider: name, artist and validity.
     */
    private ArrayList<Map<String, Object>> buildInfoItems(RingData data, ServiceType type) {
        ArrayList<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        item.put("cailing_info_des", "歌名");
        item.put("divider", ":");
        item.put("cailing_info_content", data.name);
        items.add(item);

        item = new HashMap<>();
        item.put("cailing_info_des", "歌手");
        item.put("divider", ":");
        item.put("cailing_info_content", data.artist);
        items.add(item);

        item = new HashMap<>();
        item.put("cailing_info_des", "有效期");
        item.put("divider", ":");
        String valid = "";
        // Validity: ct uses getValidDate when ctVip is 2, else ctvalid; cu uses getValidDate when
        // cuvip is 1, else cuvalid; cm uses valid; any other type leaves it empty.
        switch (type) {
            case ct:
                valid = data.ctVip == 2 ? getValidDate() : data.ctvalid;
                break;
            case cu:
                valid = data.cuvip == 1 ? getValidDate() : data.cuvalid;
                break;
            case cm:
                valid = data.valid;
                break;
            default:
                break;
        }
        item.put("cailing_info_content", valid);
        items.add(item);

        return items;
    }

    /**
     * 显示多多VIP的对话框
     * @param data 要设置为彩铃的铃声
     * @param cid 来源ID
     * @param type 服务类型
     */
    void showVipDialog(RingData data, String cid, String phoneNum, ServiceType type, boolean needPrompt) {
        MelnodexVipDialog dialog = new MelnodexVipDialog(context, type, data,
                "ringlist", false,
                needPrompt, success -> {
            if (success) {
                // isEnabled returns true, so a cu success only closes progress. ct and cm
                // successes ask whether to set this ring through OperatorChoiceDialogListener. A
                // failed result does nothing.
                boolean enabled = isEnabled();
                if (type == cu && enabled) {
                    dismissProgress();
                } else {
                    new MelnodexAlertDialog.Builder(context)
                            .setMessage("多多彩铃会员业务已成功受理，正在为您开通。 是否设置 《"
                                + data.name + "》 为您的当前彩铃？")
                            .setPositiveButton("确定", new OperatorChoiceDialogListener(this, type, data, cid, phoneNum))
                            .setNegativeButton("取消", null)
                            .create()
                            .show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens the member dialog and acts only when it reports the open state. With showDialog true
     * it asks whether to set this ring through OperatorChoiceListener; otherwise it moves on to
     * the VIP dialog without prompt. Other states do nothing.
     */
    void showMemberOpenDialog(final RingData data, final String cid, final ServiceType type, final String phoneNum, final boolean showDialog) {
        MemberOpenDialog dialog = new MemberOpenDialog(context,
                R.style.MelnoDexDialog, type,
                state -> {
                    if (state.equals(MemberOpenDialog.MemberOpenCallback.CailingState.open)) {
                        if(showDialog) {
                            new MelnodexAlertDialog.Builder(context)
                                    .setMessage("多多彩铃业务已成功受理，正在为您开通。 是否设置 《"
                                            + data.name + "》 为您的当前彩铃？")
                                    .setPositiveButton("确定", new OperatorChoiceListener(this, type, data, cid, phoneNum))
                                    .setNegativeButton("取消", null)
                                    .create()
                                    .show();
                        } else {
                            showVipDialog(data, cid, phoneNum, type, false);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Orders a ct ring by ctcid and closes progress on every outcome. type matters only for codes
     * 0574, 0015 and 9001: true gives a toast, false the server message. CtCheckConfirmListener
     * passes false.
     */
    void orderCtVip(RingData data, final String cid, String phoneNum, boolean type) {
        // With no ctcid nothing can be ordered, so progress closes and no request is sent.
        if (StringUtil.isNullOrEmpty(data.ctcid)) {
            DDLog.d(LOG_TAG, "ctcc 包月订购, but ctcid is null, quit order");
            dismissProgress();
            return;
        }

        // Example: rid 7, ctcid c2, cid ringlist and phone 12345 give
        // &rid=7&ctcid=c2&from=ringlist&phone=12345&info= plus the URL-encoded ring name.
        String postString = "&rid=" + data.rid + "&ctcid="
                + data.ctcid + "&from=" + cid + "&phone="
                + phoneNum + "&info="
                + StringUtil.urlEncode("ringname:" + data.name);

        ChinaTelecomUtils.getInstance().vipOrder(phoneNum, data.ctcid, postString,
                new RequestHandler() {
                    @Override
                    public void onFailure(RequstResult.BaseResult result) {
                        dismissProgress();
                        UmengEvent.logSetColorRingtoneResult("ct", "failed");

                        DDLog.d(LOG_TAG, "vipOrder onFailure:" + result.toString());
                        // The result code picks the follow-up: 0536, 0538, 0531 and 10407 call
                        // setDefaultCtccRing; 0703 calls openCtBasic; 0556 and 10406 show the
                        // ring-limit notice; any other code shows the server message.
                        if (result.getResCode().equals("0536")
                                || result.getResCode().equals("0538")
                                || result.getResCode().equals("0531")
                                || result.getResCode().equals("10407")) {
                            setDefaultCtccRing(data, phoneNum);
                        } else if(result.getResCode().equals("0703")) {
                            openCtBasic(data, cid, phoneNum);
                        } else if(result.getResCode().equals("0574")
                                || result.getResCode().equals("0015")
                                || result.getResCode().equals("9001")) {
                            if (type) {
                                KwToast.show("正在为您开通会员业务，请稍等一会儿... ", Toast.LENGTH_LONG);
                            } else {
                                new MelnodexAlertDialog.Builder(context)
                                        .setTitle("设置彩铃")
                                        .setMessage(result.getResMsg())
                                        .setPositiveButton("确定", null)
                                        .create()
                                        .show();
                            }
                        } else if (result.getResCode().equals("0556")
                                || result.getResCode().equals("10406")) {
                            new MelnodexAlertDialog.Builder(context)
                                    .setTitle("设置彩铃")
                                    .setMessage("铃音数量已经达到最大限制, 请到我的彩铃里删除部分彩铃后再购买")
                                    .setPositiveButton("确定", null)
                                    .create()
                                    .show();
                        } else {
                            new MelnodexAlertDialog.Builder(context)
                                    .setTitle("设置彩铃")
                                    .setMessage(result.getResMsg())
                                    .setPositiveButton("确定", null)
                                    .create()
                                    .show();
                        }
                        super.onFailure(result);
                    }

                    @Override
                    public void onSuccess(RequstResult.BaseResult result) {
                        super.onSuccess(result);
                        UmengEvent.logSetColorRingtoneResult("ct", "success");

                        DDLog.d(LOG_TAG, "ctcc vipOrder onSuccess:" + result.toString());
                        dismissProgress();

                        // Success saves ctcid, sets the update flag, and notifies ring-change and
                        // cailing observers before showing the success dialog.
                        SharedPref.savePrefString(context, "DEFAULT_CAILING_ID", data.ctcid);
                        SharedPref.savePrefInt(context, "NeedUpdateCaiLingLib", 1);

                        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE, new MessageManager.Caller<IRingChangeObserver>() {
                            @Override
                            public void call() {
                                ob.onRingtoneChanged(16, data);
                            }
                        });

                        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING, new MessageManager.Caller<ICailingObserver>() {
                            @Override
                            public void call() {
                                ob.onOrderCailing();
                            }
                        });
                        new MelnodexAlertDialog.Builder(context)
                                .setTitle("设置彩铃")
                                .setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
                                .setPositiveButton("确定", null)
                                .create()
                                .show();
                    }
                });
    }

    private boolean isEnabled() {
        return true;
    }
}
