/*
 * Collects a suggestion and an optional contact text and submits them. onCreate binds both fields
 * before the submit button is wired, and submitFeedback reads them only after that. A blank
 * suggestion is rejected with a toast. Otherwise postFeedback is enqueued with no callback, a
 * success toast appears at once and the page closes, so the toast never waits for the request's
 * outcome.
 */
package com.soldaren.videotemplate.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.di.AppDepend;

/**
 * 意见反馈页面
 */
@StatisticsPage(value = "意见反馈")
public class FeedbackActivity extends BaseActivity {
    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is not
     * an Activity, such as the application context. Activity callers keep the current task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    private EditText suggestEditText;
    private EditText contactEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotemplate_activity_feedback);

        suggestEditText = findViewById(R.id.suggest_et);
        contactEditText = findViewById(R.id.contact_et);

        TextView titleNameTV = findViewById(R.id.title_name_tv);
        titleNameTV.setText("意见反馈");

        findViewById(R.id.title_back_iv).setOnClickListener((v) -> finish());
        findViewById(R.id.submit_tv).setOnClickListener((v) -> submitFeedback());
    }

    private void submitFeedback() {
        // Returns quietly if the fields are not yet bound by onCreate.
        if (suggestEditText == null || contactEditText == null) {
            return;
        }
        String suggest = suggestEditText.getText().toString();
        String contact = contactEditText.getText().toString();
        // Only the suggestion is checked. "   " trims to empty and is rejected, while an empty
        // contact is allowed. The untrimmed text is what gets sent.
        if (StringUtils.isEmpty(suggest.trim())) {
            ToastUtils.showShort("请留下您的宝贵意见");
            return;
        }
        AppDepend.Ins.provideDataManager().postFeedback(suggest, contact).enqueue(null);
        ToastUtils.showShort("反馈成功");
        finish();
    }
}
