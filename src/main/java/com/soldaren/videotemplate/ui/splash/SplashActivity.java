/*
 * Splash screen that sizes its artwork, checks for external storage and then opens the main page
 * after a fixed delay. The first start shows a privacy consent dialog, and accepting it runs the
 * statistics, sharing and ringtone setup before the delayed start is scheduled. The delay is a
 * handler message: scheduleMainEntry sends it, handleMsg opens MainActivity, and onDestroy clears
 * the handler.
 */
package com.soldaren.videotemplate.ui.splash;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.WeakHandler;
import com.soldaren.commonres.dialog.AgreePrivacyDialog;
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.RingToneConfig;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.di.AppDepend;
import com.soldaren.videotemplate.ui.main.MainActivity;
import com.soldaren.videotemplate.ui.setting.WebViewActivity;
import com.soldaren.videotemplate.util.TemplateShareUtil;

@StatisticsPage("开屏页面")
public class SplashActivity extends BaseActivity implements WeakHandler.IHandler {

	/**
	 * The activity itself receives the delayed message through handleMsg.
	 */
	private WeakHandler handler = new WeakHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videotemplate_activity_splash);
		// Without a mounted SD card, a blocking dialog is shown and neither the layout sizing nor
		// the privacy check runs; pressing OK finishes the activity.
		if (!checkSdCard()) {
			return;
		}
		View splashView = findViewById(R.id.splash_view);
		View splashBottomView = findViewById(R.id.splash_bottom_view);
		// Posted so the sizing runs after the view is attached. The height gives a 9:16 portrait
		// area: a 1080 px wide screen gives 1080*16/9 = 1920 px.
		splashView.post(() -> {
			ViewGroup.LayoutParams layoutParams = splashView.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = (ScreenUtils.getScreenWidth() * 16 / 9);
				splashView.setLayoutParams(layoutParams);
			}
		});
		splashBottomView.post(() -> {
			int screenRealHeight = ScreenUtils.getScreenRealHeight();
			int splashHeight = (ScreenUtils.getScreenWidth() * 16 / 9);// 9:16比例
			// The bottom view is stretched only when the 9:16 area plus the bottom bar's dimension
			// still fit inside the real screen height. For example, with a real height of 2340 and
			// a 9:16 height of 1920, the bottom view gets 420 px; otherwise it keeps its layout
			// height.
			if (splashHeight + getResources().getDimension(R.dimen.videotemplate_splash_bottom_height) < screenRealHeight) {
				ViewGroup.LayoutParams layoutParams = splashBottomView.getLayoutParams();
				if (layoutParams != null) {
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.height = screenRealHeight - splashHeight;
					splashBottomView.setLayoutParams(layoutParams);
				}
			}
		});
		checkPrivacyAndStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.clear();
	}

	@Override
	public void handleMsg(Message msg) {
		// The message content is ignored, so any message that arrives opens the main page and
		// closes the splash.
		MainActivity.start(mActivity);
		finish();
	}

	/**
	 * 启动主页面
	 */
	private void scheduleMainEntry() {
		// Starts the template component's library download before the two-second wait.
		VideoTemplateComponent.Ins.service().tryDownloadSo();
		// The message arrives in handleMsg after 2000 ms.
		handler.sendEmptyMessageDelayed(1, 2000);
	}

	private boolean checkSdCard() {
		if (!DirManager.hasSDCardMounted()) {
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("未找到有效的SD卡，应用无法运行，点击确定退出。")
					.setPositiveButton("确定", (dialog, which)-> finish())
					.show();
			return false;
		}
		return true;
	}

	private void checkPrivacyAndStart() {
		int appStartCount = AppDepend.Ins.provideDataManager().getAppStartCount();
		// The dialog appears only when consent has not been recorded and the start count is zero;
		// on later starts the main page is scheduled without asking again.
		if (!AppDepend.Ins.provideDataManager().isAgreeSplashPrivacy() && appStartCount == 0) {
			String title = getString(R.string.videotemplate_splash_permission_title);
			String policyTitle = "《隐私政策》";
			String message = getString(R.string.videotemplate_splash_permission_message, getString(R.string.app_name), policyTitle, policyTitle);
			// 高亮文字
			SpannableStringBuilder clickString = new SpannableStringBuilder(message);
			ProtocolClickableSpan protocolClickableSpan = new ProtocolClickableSpan((v)-> {
				WebViewActivity.start(mActivity, "https://www.policy-site.example/wallpaper/private_policy_vtemp.html",
						"隐私政策", false);
			}, false);
			// Only the first occurrence of the policy title becomes clickable, even though the
			// title is passed to the message format twice.
			clickString.setSpan(protocolClickableSpan, message.indexOf(policyTitle), message.indexOf(policyTitle) + policyTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			new AgreePrivacyDialog.Builder(this).setTitle(title).setMessage(clickString)
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.setCallBack(new AgreePrivacyDialog.Callback() {
				@Override
				public void onAccept() {
					// Consent is saved first, then the user ID is reset and the statistics,
					// sharing and ringtone setup run, and only after all of that is the main page
					// scheduled.
					AppDepend.Ins.provideDataManager().agreeSplashPrivacy();
					// 更新id
					AppDepend.Ins.resetUserID();
					// 初始化统计
					StatisticsHelper.init(BaseApplication.getContext(), false);
					// 初始化分享
					TemplateShareUtil.initShare(BaseApplication.getContext());
					// 初始化铃声sdk
					RingtoneComponent.Ins.init(BaseApplication.getApplication(),
							new RingtoneAppConfig.Builder().setRingtoneConfig(new RingToneConfig())
									.build());
					scheduleMainEntry();
				}
				@Override
				public void onRefuse() {
					// Refusing closes the splash without scheduling the main page, so the app goes
					// no further.
					finish();
				}
			}).show();
		} else {
			scheduleMainEntry();
		}
	}

}
