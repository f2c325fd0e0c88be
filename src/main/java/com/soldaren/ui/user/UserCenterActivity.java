/*
 * Shows the user's ringback-tone and membership status and drives the carrier-specific subscribe
 * and unsubscribe flows. onCreate wires the views and calls refreshView, which queries the current
 * tone and switches the subscribe entry and the title's unsubscribe entry. openVipFlow works out
 * the carrier from the stored phone number and hands off to one of three check methods. Those
 * methods update the shared UserInfo and notify the VIP observers, which call refreshView again.
 * The serviceType field must be set before a check runs, because updateVipState and the dialogs
 * read it. The progress dialog is only touched from Runnables posted to the handler, except in
 * onDestroy.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.RingtoneService;
import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig.OnPhoneLoginOrBindListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.messagemgr.MessageManager.Caller;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.CailingListActivity;
import com.soldaren.ui.cailing.CailingManageActivity;
import com.soldaren.ui.cailing.MelnodexVipDialog;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.MemberOpenDialog;
import com.soldaren.ui.cailing.MemberOpenDialog.MemberOpenCallback.CailingState;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.StringUtil;
import com.soldaren.util.cailing.CailingUtils;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.cailing.RequstResult.BaseResult;
import com.soldaren.util.cailing.RequstResult.CtCheckCailingAndVipResult;
import com.soldaren.util.cailing.RequstResult.CuCheckCailingAndVipResult;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = "UserCenterActivity";
	/**
	 * Built once in onCreate by buildRightsList and read by VipRightsAdapter by position; each map
	 * holds the keys "icon", "title", "description" and "arrow".
	 */
	private ArrayList<Map<String, Object>> rightsItems; //权益列表
	private TextView titleNameTv;
	private TextView titleRightTv;
	private TextView cailingNameTv;//彩铃名称
	private RelativeLayout openVipLayout; //开通会员入口
	/**
	 * Used to tell a return from CailingManageActivity apart in onActivityResult.
	 */
	private final static int REQUEST_CODE_CAILING_MANAGE = 100;
	private ListView rightList;
	private TextView costHintTv;
	private Button changePhoneBtn;
	private TextView curCailingTv;
	/**
	 * Created on first use and then reused, so later calls to showPhoneInputDialog keep the number
	 * it was first built with.
	 */
	private InputPhoneNumDialog loginPhoneDialog;
	/**
	 * Created on the first unsubscribe attempt without verification and reused afterwards.
	 */
	private InputPhoneNumDialog cancelPhoneDialog;
	/**
	 * Carrier of the number being checked; openVipFlow and the phone-login success set it before
	 * checkCailingByOperator, and updateVipState, showMemberOpenDialog and showVipDialog read it.
	 */
	private ServiceType serviceType;
	/**
	 * Number shown in the unsubscribe confirmation; the cancel dialog's callback compares the
	 * typed number against it.
	 */
	private String phoneNum;
	/**
	 * Starts false and is set only when the typed number equals phoneNum; it stays true for the
	 * rest of this activity's life.
	 */
	private boolean phoneVerified;
	/**
	 * Created in onCreate on the main thread, so the Runnables posted by showProgress and
	 * dismissProgress run on the UI thread.
	 */
	private Handler handler;
	public UserCenterActivity() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The management screen ends with RESULT_CANCELED, which is when the current tone may have
		// changed; other results leave the view as it is.
		if (requestCode == REQUEST_CODE_CAILING_MANAGE && resultCode == RESULT_CANCELED) {
			refreshView();
		}
	}

	@Override
	public void onClick(final View view) {
		int id = view.getId();
		if (id == R.id.btn_manage_cailing) {
			StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_MY_COLOR_RINGTONE_MANAGER_LIST_PAGE");
            // The carrier comes from the stored phone number, not from the device service type
            // used elsewhere.
            ServiceType serviceType = CommonUtils.getOperatorType(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum());
            if (serviceType.equals(ServiceType.cm)) {
                RingtoneService service = RingtoneComponent.Ins.service();
                // The ringtone service can be absent, so it is stopped only when present, before
                // the web manager view opens.
                if(service != null) {
                	service.serviceStop();
				}
                ChinaMobileWebMgr.getInstance().toRingManagerView();

            } else {
                Intent intent = new Intent(this, CailingManageActivity.class);
                // Started for a result so that onActivityResult can refresh the view on return.
                startActivityForResult(intent, REQUEST_CODE_CAILING_MANAGE);
            }
        } else if (id == R.id.title_back_iv) {
			finish();
		} else if (id == R.id.open_vip) {
			openVipFlow();
			StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_OPEN_COLOR_RINGTONE_VIP_MANAGER_PAGE");
        } else if (id == R.id.title_right_tv) {
            // 退订包月业务
            final String phone = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
			// Copied into the field so that the cancel dialog's callback, built once, compares
			// against the number of the latest attempt.
			phoneNum = phone;

			new MelnodexAlertDialog.Builder(this)
                    .setMessage("确定要退订 " + phone + " 的多多彩铃包月业务吗？"+ "退订后您将失去所有的包月特权，包括彩铃免费设置的权利" + ".")
                    .setPositiveButton("狠心退订", new DialogInterface.OnClickListener() {

						@Override
                        public void onClick(final DialogInterface dialog, int which) {
							// Until a matching number has been typed, confirming only opens the
							// number dialog; the unsubscribe request goes out on a later confirm,
							// once phoneVerified is true.
							if (phoneVerified) {
								// On success, vip type 0 is stored through updateUserInfo and the
								// confirmation dialog is dismissed; on failure the dialog stays
								// open and the result text is shown in a toast.
								ChinaTelecomUtils.getInstance().closeVip(phone, new RequestHandler() {

									@Override
                                    public void onFailure(RequstResult.BaseResult r) {
										DDLog.d("UserCenterActivity", "closeVip onFailure:" + r.toString());
										KwToast.show("退订失败 " + r.toString());

										HashMap<String, String> map = new HashMap<>();
										map.put("res", "fail");
										map.put("msg", r.toString());
										// Reports the outcome as an analytics event with "res" set
										// to "fail" and the result text under "msg".
										MobclickAgent.onEvent(BaseApplication.getContext(), "ctcc_user_cancel_vip", map);

										super.onFailure(r);
									}

									@Override
                                    public void onSuccess(RequstResult.BaseResult r) {
										DDLog.d("UserCenterActivity", "closeVip onFailure:" + r.toString());
										KwToast.show("退订成功！包月业务当月退订，次月生效");
										UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
										// A vip type of 0 marks the user as non-member.
										userInfo.setVipType(0);
										ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
										HashMap<String, String> map = new HashMap<>();
										map.put("res", "success");
										MobclickAgent.onEvent(BaseApplication.getContext(), "ctcc_user_cancel_vip", map);

										dialog.dismiss();

										super.onSuccess(r);
									}
								});
                            } else {
								if (cancelPhoneDialog == null) {
									cancelPhoneDialog = new InputPhoneNumDialog(UserCenterActivity.this, phone, new InputPhoneNumDialog.PhoneNumCallback() {

										@Override
										public void phoneNumInputted(String inputtedPhone) {
											// Only an exact match sets the flag; any other input
											// is just logged, and the user must confirm again to
											// retry.
											if (inputtedPhone.equals(phoneNum)) {
												DDLog.d(TAG, "退订业务，手机号验证通过， phone:" + inputtedPhone);
												phoneVerified = true;
											} else {
												DDLog.d(TAG, "退订业务，手机号验证错误， phone:" + inputtedPhone);
											}
										}
									});
								}
								cancelPhoneDialog.show();
                            }
                        }
                    })
                    .setNegativeButton("再想想", null)
                    .create().show();
        }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_center);
		handler = new Handler();

		findViewById(R.id.title_back_iv).setOnClickListener(this);
		titleNameTv = findViewById(R.id.title_name_tv);
		titleNameTv.setText("彩铃管理");
		titleRightTv = findViewById(R.id.title_right_tv);
		titleRightTv.setText("退订");
		titleRightTv.setOnClickListener(this);
		findViewById(R.id.btn_manage_cailing).setOnClickListener(this);
		rightList = findViewById(R.id.right_list);

		openVipLayout = findViewById(R.id.open_vip);
		openVipLayout.setOnClickListener(this);
		costHintTv = findViewById(R.id.cost_hint);
		// The list must be built before the adapter is set, because the adapter reads rightsItems
		// for its count.
		rightsItems = buildRightsList();
		rightList.setAdapter(new VipRightsAdapter());

		cailingNameTv = findViewById(R.id.cailing_name);
		changePhoneBtn = findViewById(R.id.btn_change_phone);
		curCailingTv = findViewById(R.id.tv_cur_cailing);
		String phone = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
		// The label keeps its layout default when no phone number is stored.
		if(!StringUtil.isNullOrEmpty(phone)){
			curCailingTv.setText("当前彩铃 (手机号:" + phone + ")");
		}
		ServiceType serviceType = CommonUtils.getServiceType();
		// The price hint follows the device service type: cm and ct share one string and cu uses
		// another; any other type leaves the hint unset and logs a warning.
		switch (serviceType){
			case cm:
				costHintTv.setText(R.string.six_yuan_per_month);
				break;
			case cu:
				costHintTv.setText(R.string.five_yuan_per_month);
				break;
			case ct:
				costHintTv.setText(R.string.six_yuan_per_month);
				break;
			default:
				DDLog.w(TAG, "unknown service type ");
				break;
		}

		// The name label and the two entries depend on the carrier and on the membership state, so
		// they are set once all views are bound.
		refreshView(); // 界面显示元素跟运营商和当前状态相关，加载完资源后需要刷新一下

		// These two registrations are removed in onDestroy; both observers only call refreshView.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIP, vipObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);

		StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_OPEN_COLOR_RINGTONE_MANAGER_PAGE");
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops refreshView from running against a destroyed activity.
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIP, vipObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
		// Dismissed here, not posted: a posted dismiss would run after the window is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (loginPhoneDialog != null){
			loginPhoneDialog.dismiss();
		}
		if (cancelPhoneDialog != null) {
			cancelPhoneDialog.dismiss();
		}
    }

	/**
	 * Opens the mobile carrier's web page for subscribing; checkMobileCailing calls it for users
	 * without a tone or membership.
	 */
	private void openVip() {
        // 开通包月服务
        ChinaMobileWebMgr.getInstance().toOpenVipView();
	}

	/**
	 * On a successful login or bind, the number is saved into UserInfo and the carrier check is
	 * run again for it. A user who was not logged in also gets a user name equal to the number and
	 * the uid "phone_" plus the number. On failure only a toast is shown.
	 */
	private void showPhoneInputDialog(String initNum) {
		if (loginPhoneDialog == null) {
			loginPhoneDialog = new InputPhoneNumDialog(this, initNum, new InputPhoneNumDialog.PhoneNumCallback() {

				@Override
				public void phoneNumInputted(String phone) {
					RingtoneComponent.Ins.getAppConfig().getRingtoneConfig().phoneLoginOrBind(UserCenterActivity.this, phone, new OnPhoneLoginOrBindListener() {

						@Override
                        public void onFailed() {
                            ToastUtils.showShort("请求失败");
						}

						@Override
                        public void onSuccess(String phone) {
							// 手机登录并且完成鉴权
							UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
							if (!userInfo.isLogin()) {
								userInfo.setUserName(phone);
								userInfo.setUid("phone_" + phone);
							}
							userInfo.setPhoneNum(phone);
							userInfo.setLoginStatus(1);
							ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

							// Set before the check because updateVipState and the dialogs opened
							// by the check read this field.
							serviceType = CommonUtils.getOperatorType(userInfo.getPhoneNum());
							checkCailingByOperator(phone);
						}
					});
				}
			});
		}
		loginPhoneDialog.show();
	}

	/**
	 * Every user-info update, whatever its type, redraws the view; login and logout events are
	 * ignored here.
	 */
	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {

		@Override
		public void onLogin(int loginType, boolean isCailingUser, String phone, String tip) {
		}

		@Override
		public void onLogout(int logoutType) {
		}

		@Override
        public void onUserInfoUpdate(int updateType) {
			refreshView();
		}
	};

	
	/**
	 * Fired by updateVipState and checkMobileCailing after the stored vip type changes.
	 */
	private IVipObserver vipObserver = new IVipObserver() {

		@Override
		public void onStateChange() {
			refreshView();
		}
	};
	
	/**
	 * For tone users the name label is first set to a querying text and is replaced when the
	 * asynchronous query for the default tone answers. Other users get a hint text in orange, and
	 * the change-phone button is hidden.
	 */
	private void refreshView() {
		if (ModMgr.getUserInfoMgr().isCailingUser()) {
			cailingNameTv.setText("正在查询彩铃...");
			// 查询当前彩铃
			ServiceType serviceType = CommonUtils.getServiceType();
			CailingUtils.getDefaultCailing(serviceType, new CailingUtils.ResponseHandler() {
				@Override
                public void onFailure(String message, String phone) {
					cailingNameTv.setText("当前彩铃查询失败");
				}

				@Override
                public void onSuccess(CailingUtils.CailingInfo info) {
					cailingNameTv.setText(info.songname + "-" + info.singer);
				}
			});
		} else {
			cailingNameTv.setText("尚未设置，订购彩铃可设置彩铃");
			cailingNameTv.setTextColor(getResources().getColor(R.color.text_orange));
			changePhoneBtn.setVisibility(View.GONE);
		}
		// The title's unsubscribe entry shows only for telecom VIP users.
		if (ModMgr.getUserInfoMgr().isVip()) {
			openVipLayout.setVisibility(View.INVISIBLE);
			if (CommonUtils.getServiceType().equals(ServiceType.ct)) {
				titleRightTv.setVisibility(View.VISIBLE);
			} else {
				titleRightTv.setVisibility(View.GONE);
			}
		} else {
			openVipLayout.setVisibility(View.VISIBLE);
			titleRightTv.setVisibility(View.GONE);
		}
	}

	/**
	 * With a stored number the carrier check runs at once; without one the user must first log in
	 * with a number through the input dialog, which then runs the same check.
	 */
	private void openVipFlow() {
		final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		String phone = userInfo.getPhoneNum();
		if (!StringUtil.isNullOrEmpty(phone)) {
			serviceType = CommonUtils.getOperatorType(userInfo
					.getPhoneNum());
			checkCailingByOperator(userInfo.getPhoneNum());
		} else {
			showPhoneInputDialog("");
		}
	}

	/**
	 * Created only in the Runnable posted by showProgress and cleared by dismissProgress or
	 * onDestroy; null means no dialog is on screen.
	 */
	private ProgressDialog progressDialog = null;

	// 检测用户当前的彩铃和会员状态
	private void checkUnicomCailing(final String numberStr) {
		showProgress("请稍候...");
		ChinaUnicomUtils.getInstance().qryUserLocation(numberStr, new RequestHandler(){

			@Override
            public void onFailure(BaseResult r) {
				super.onFailure(r);
				dismissProgress();
				new MelnodexAlertDialog.Builder(UserCenterActivity.this)
						.setTitle("设置彩铃")
						.setMessage("获取当前手机号信息失败，请稍候再试试。")
						.setPositiveButton("确定", null)
						.create().show();
			}

			@Override
            public void onSuccess(BaseResult r) {
				super.onSuccess(r);
				if (r instanceof RequstResult.UserLocationResult) {
					RequstResult.UserLocationResult ret = (RequstResult.UserLocationResult)r;
					DDLog.d(TAG, "user location, provinceid:" + ret.provinceId
							+ ", province name:" + ret.provinceName);
					// The area flag is used later only when the user is not a member, to decide
					// between the VIP dialog and the area-not-supported alert.
					boolean isQualifiedUser =  ChinaUnicomUtils.getInstance().isInQualifiedArea(ret.provinceId);
					handleUnicomCheckResult(numberStr, isQualifiedUser);
				}
			}
		});

	}

	/**
	 * Picks the check by the carrier of this number, not from the serviceType field; an unknown
	 * carrier is logged and nothing is shown.
	 */
	private void checkCailingByOperator(String phone){
		ServiceType serviceType = CommonUtils.getOperatorType(phone);
		switch (serviceType){
			case cm:
				checkMobileCailing(phone);
				break;
			case cu:
				DDLog.d(TAG,"当前手机号" + phone);
				checkUnicomCailing(phone);
				break;
			case ct:
				checkTelecomCailing(phone);
				break;
			default:
				DDLog.e(TAG, "unknown phone type");
				break;
		}

	}

	/**
	 * Unicom path, step two, decides the outcome. Codes 40307 or 40308 force a phone login; an
	 * open membership marks the user as VIP; otherwise the VIP dialog is shown. A non-member who
	 * is neither in a qualified area nor 4G with VIP support gets an alert instead.
	 */
	private void handleUnicomCheckResult(final String numberStr, final boolean isQualifiedUser) {
		// The check call takes no number, so the number is put on the shared instance first.
		ChinaUnicomUtils.getInstance().setPhone(numberStr);
		ChinaUnicomUtils.getInstance().checkCailingAndVip(new RequestHandler(){

			@Override
            public void onFailure(BaseResult r) {
				super.onFailure(r);
				dismissProgress();
			}

			@Override
            public void onSuccess(BaseResult r) {
				super.onSuccess(r);
				if (r instanceof CuCheckCailingAndVipResult) {
					CuCheckCailingAndVipResult result = (CuCheckCailingAndVipResult) r;
					// The forced phone login comes instead of the VIP toast or dialogs.
					if (result.cailingResult.getResCode().equals("40307") || result.cailingResult.getResCode().equals("40308")) { // 错误码，需要强制启动登录
						dismissProgress();

						showPhoneInputDialog(numberStr);
					} else if (result.isVipOpen()) {
						DDLog.d(TAG, "会员已经开通，炫铃：" + result.isCailingOpen());

						dismissProgress();

						updateVipState(true);
						KwToast.show("当前手机号已经开通多多彩铃啦");
					} else {
						DDLog.d(TAG, "会员未开通，炫铃：" + result.isCailingOpen());
						dismissProgress();

						// Example: isQualifiedUser false and is4GAndSupportVip false gives the
						// alert; if either one is true, the VIP dialog is shown.
						if (!isQualifiedUser && !result.is4GAndSupportVip()) {
							new MelnodexAlertDialog.Builder(UserCenterActivity.this)
									.setTitle("设置彩铃")
									.setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！")
									.setPositiveButton("确定", null)
									.create().show();
						} else {
							showVipDialog(false);
						}
					}
				}
			}
		});
	}


	/**
	 * 电信鉴权的方法。
	 * @param numberStr 当前的认证手机号码
	 */
	private void checkTelecomCailing(String numberStr) {
		showProgress("正在查询...");
		// The handling depends on two flags: whether the tone service is open, and whether VIP or
		// DIY is open. Tone and VIP give a toast that the user is already a member; tone only
		// gives the VIP dialog. VIP only marks the user as VIP and opens the member dialog with
		// true. Neither opens it with false. When the tone's opening is still pending (wait_open),
		// both of the last two cases only show a waiting toast.
		ChinaTelecomUtils.getInstance().checkCailingAndVip(numberStr, new RequestHandler(){

			@Override
            public void onFailure(BaseResult r) {
				super.onFailure(r);
				dismissProgress();
			}

			@Override
            public void onSuccess(BaseResult r) {
				super.onSuccess(r);
				dismissProgress();
				// Results of any other type are ignored after the progress dialog has been
				// dismissed.
				if (r != null && r instanceof CtCheckCailingAndVipResult) {
					CtCheckCailingAndVipResult result = (CtCheckCailingAndVipResult) r;
					if (result.isCailingOpen() && (result.isVipOpen() || result.isDiyOpen())) {
						updateVipState(true);
						KwToast.show("当前手机号已经开通多多彩铃啦");
					} else if (result.isCailingOpen() && !result.isVipOpen() && !result.isDiyOpen()) {
						showVipDialog(false);
					} else if (!result.isCailingOpen() && (result.isVipOpen() || result.isDiyOpen())) {
						updateVipState(true);
						// The vip state is stored before the pending check, so a user whose tone
						// is still being opened is already recorded as a member.
						if (ChinaTelecomUtils.getInstance().getCailingState(numberStr).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
							KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
						} else {
							showMemberOpenDialog(true);
						}
					} else if (!result.isCailingOpen() && !result.isVipOpen() && !result.isDiyOpen()) {
						if (ChinaTelecomUtils.getInstance().getCailingState(numberStr).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
							KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
						} else {
							showMemberOpenDialog(false);
						}
					}
				}
			}
		});

	}

	/**
	 * Maps the carrier in serviceType to a stored vip type, for example cu to 3, ct to 2 and cm to
	 * 1, anything else to 0. A closed state always stores 0. It also sets the login status to 1,
	 * saves the user, and notifies the VIP observers at once, which brings refreshView.
	 */
	private void updateVipState(boolean isOpen) {
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		int vipType = 0;
		if (serviceType.equals(ServiceType.cu)) {
			vipType = 3;
		} else if (serviceType.equals(ServiceType.ct)) {
			vipType = 2;
		} else if (serviceType.equals(ServiceType.cm)) {
			vipType = 1;
		}
		userInfo.setVipType(isOpen?vipType:0);

		userInfo.setLoginStatus(1);
		ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>(){

			@Override
			public void call() {
				ob.onStateChange();
			}
		});
	}

	/**
	 * The callback opens the VIP dialog only when the membership was not already open and the
	 * dialog reports the tone as open; in every other case nothing follows.
	 */
	private void showMemberOpenDialog(boolean isMemberOpen) {
		MemberOpenDialog openDlg = new MemberOpenDialog(this, R.style.MelnoDexDialog, serviceType, new MemberOpenDialog.MemberOpenCallback() {
			@Override
			public void onMemberOpen(CailingState state) {
				if (!isMemberOpen) { // 会员没有开通，这个时候需要显示会员订购框
					if (state.equals(CailingState.open)) {
						showVipDialog(false);
					}
				}
			}
		});

		openDlg.show();
	}

	/**
	 * Gives two rows: position 0 is the change-tone right and position 1 is the support contact.
	 * VipRightsAdapter handles each by its position.
	 */
	private ArrayList<Map<String, Object>> buildRightsList() {
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("icon", R.drawable.vip_free);
		map.put("title", "换彩铃");
		map.put("description", "彩铃用户免费换彩铃");
		map.put("arrow", R.drawable.arraw_right);
		list.add(map);

		map = new HashMap<>();
		map.put("icon", R.drawable.vip_service);
		map.put("title", "客服QQ");
		map.put("description", "123456789");
		map.put("arrow", R.drawable.arraw_right);
		list.add(map);
		return list;
	}

	/**
	 * Mobile path. Without a login or a stored number the user is sent to phone input. With the
	 * web SDK already set up, non-tone users go to the subscribe page and tone users get a toast.
	 * Otherwise the SDK is set up with the stored number, and its result sets the vip type, the
	 * tone type and the login type.
	 */
	private void checkMobileCailing(final String phone) {
		final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		if (!ModMgr.getUserInfoMgr().isLogin()
				|| TextUtils.isEmpty(userInfo.getPhoneNum())) {
			showPhoneInputDialog("");
		} else if (ChinaMobileWebMgr.getInstance().isInited()) {
			if (!userInfo.isCailingUser()) {
				openVip();
			} else {
				KwToast.show("当前手机号已经开通多多彩铃啦");
			}
		} else {
			showProgress("正在查询用户信息...");
			ChinaMobileWebMgr.getInstance().initWebSdk(new RequestHandler() {
				@Override
                public void onFailure(RequstResult.BaseResult r) {
					KwToast.show("检查用户信息失败");
					dismissProgress();
					// On failure the user is stored as a non-member and the observers are told, so
					// the view shows the subscribe entry again.
					userInfo.setVipType(0);
					ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP,
                            new MessageManager.Caller<IVipObserver>() {
                                @Override
                                public void call() {
                                    ob.onStateChange();
                                }
                            });
				}

				@Override
                public void onSuccess(RequstResult.BaseResult r) {
					dismissProgress();
					if (r instanceof RequstResult.CmCheckCailingAndVipResult) {
						RequstResult.CmCheckCailingAndVipResult result = (RequstResult.CmCheckCailingAndVipResult) r;
						// The vip type is set and observers notified before updateUserInfo runs,
						// so refreshView, which reads through the user-info manager, may still see
						// the old state until the user-center notice below.
						if (result.vipResult.isSucceed()) {
							userInfo.setVipType(1);
                            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP,
                                    new MessageManager.Caller<IVipObserver>() {
                                        @Override
                                        public void call() {
                                            ob.onStateChange();
                                        }
                                    });
						} else {	// 非会员
							userInfo.setVipType(0);
                            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP,
                                    new MessageManager.Caller<IVipObserver>() {
                                        @Override
                                        public void call() {
                                            ob.onStateChange();
                                        }
                                    });
							// Non-members are sent straight on to the subscribe page.
							openVip();
						}

						if (result.cailingResult.isSucceed()) {
							userInfo.setCailingType(1);
						} else {
							userInfo.setCailingType(0);
						}

						userInfo.setLoginType(1);
						ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
                        // Sends a login event; this activity's observer ignores onLogin.
                        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER,
                                new Caller<IUserCenterObserver>() {
                                    @Override
                                    public void call() {
                                        ob.onLogin(1, true, "", "");
                                    }
                                });
					}
				}
			}, userInfo.getPhoneNum(), false);
		}
	}


    /**
     * Posted so callers on any thread can use it; if a dialog already exists, the new message is
     * dropped and the old dialog stays. A finishing activity gets the dialog object but it is
     * never shown.
     */
    void showProgress(final String message) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(UserCenterActivity.this);
					progressDialog.setMessage(message);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					if (!isFinishing()) {
						progressDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Posted to the same handler as showProgress, so a show and a dismiss issued in that order
	 * also run in that order.
	 */
	void dismissProgress() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});

	}

	/**
	 * Always called with false from this class; the carrier passed is the serviceType field.
	 */
	private void showVipDialog(boolean isImmediate) {
		MelnodexVipDialog vipDlg = new MelnodexVipDialog(UserCenterActivity.this, serviceType, null,
                "user_center", false, isImmediate, null);
		vipDlg.show();
	}

	/**
	 * Binds rightsItems to the rights list; the action button depends on the row position rather
	 * than on the item's contents.
	 */
	private class VipRightsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rightsItems.size();
		}

		@Override
		public Object getItem(int position) {
			return rightsItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when there is no recycled view, so every field of a
				// reused row is set again below.
				convertView = LayoutInflater.from(UserCenterActivity.this).inflate(R.layout.listitem_vip_rights, parent, false);
			}
			Map<String, Object> item = rightsItems.get(position);
			ImageView icon = convertView.findViewById(R.id.icon);
			TextView title = convertView.findViewById(R.id.title);
			TextView desc = convertView.findViewById(R.id.description);
			Button btn = convertView.findViewById(R.id.btn_action);
			// The icon is stored as an Integer resource id, so the cast matches what
			// buildRightsList puts in.
			icon.setImageResource((Integer) item.get("icon"));
			title.setText((String)item.get("title"));
			desc.setText((String)item.get("description"));
			if (position == 0) {
				title.setTextColor(getResources().getColor(R.color.text_orange));
				btn.setText("换一首");
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Members go to the tone list; everyone else is sent into the same
						// subscribe flow as the open-VIP entry.
						if (ModMgr.getUserInfoMgr().isVip()) {
							startActivity(new Intent(UserCenterActivity.this, CailingListActivity.class));
							StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_OPEN_COLOR_RINGTONE_MANAGER_LIST_PAGE");
						} else {
							openVipFlow();
						}
					}
				});
			} else if (position == 1) {
				// The support row has no action, so its button is hidden but still takes up its
				// space.
				btn.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}
