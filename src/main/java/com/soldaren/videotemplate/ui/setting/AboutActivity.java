/*
 * Shows the about screen: the title, the app name with its version, a fixed release date and an
 * intro text. It also wires the back button and a privacy policy row that opens WebViewActivity. A
 * personal-recommendation switch starts from the value the data manager has stored. Each tap flips
 * the switch, stores the new value and enqueues a personalRecommend call whose callback is null,
 * so that call's result is never handled here.
 */
package com.soldaren.videotemplate.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.AppUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.di.AppDepend;

/**
 * 关于页面
 */
@StatisticsPage(value = "关于页面")
public class AboutActivity extends BaseActivity {

    /**
     * Uses a plain intent with no new-task flag, unlike FeedbackActivity.start, so the given
     * context is expected to be able to start an activity directly.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    public static final String VIDEOTEMPLATE_PRIVACY_STATEMENT_URL = "https://www.videotemplate.example/wallpaper/private_policy_vtemp.html";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotemplate_about_activity);

        TextView titleNameTV = findViewById(R.id.title_name_tv);
        TextView appNameTV = findViewById(R.id.app_name_tv);
        TextView releaseDateTV = findViewById(R.id.release_date_tv);
        TextView introTV = findViewById(R.id.intro_tv);

        titleNameTV.setText("帮助关于");
        // Name and version are joined by one space, for example "AppName 1.2.0".
        appNameTV.setText(String.format("%s %s", AppUtils.getAppName(mActivity),
                AppUtils.getVersionName(mActivity)));
        releaseDateTV.setText("2021/06/23");
        introTV.setText(getResources().getString(R.string.videotemplate_about_intro));

        findViewById(R.id.title_back_iv).setOnClickListener((v)-> finish());
        findViewById(R.id.privacy_statement_ll).setOnClickListener(new PrivacyStatementClickListener());

        ImageButton recommendSwitch = findViewById(R.id.open_switch);
        recommendSwitch.setSelected(AppDepend.Ins.provideDataManager().getPersonalRecommendEnable());
        recommendSwitch.setOnClickListener((view)-> {
            // The switch's own selected flag is the only in-memory state. A tap on a selected
            // switch gives false, which is then shown, stored and sent in that order.
            boolean enable = !recommendSwitch.isSelected();
            recommendSwitch.setSelected(enable);
            AppDepend.Ins.provideDataManager().setPersonalRecommendEnable(enable);
            AppDepend.Ins.provideDataManager().personalRecommend(enable).enqueue(null);
        });
    }

    private class PrivacyStatementClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v){
            // Passes false for showWebControl, so the policy page opens without the bottom back,
            // forward and refresh bar.
            WebViewActivity.start(mActivity, VIDEOTEMPLATE_PRIVACY_STATEMENT_URL, "隐私政策", false);
        }
    }
}
