/*
 * Screen that hosts UserMadeVideoFragment under a title bar labelled with the page name and a back
 * button that finishes the activity.
 */
package com.soldaren.videotemplate.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.videotemplate.R;

public class UserMadeVideoActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, UserMadeVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotemplate_activity_user_made_video);
        TextView nameTv = findViewById(R.id.title_name_tv);
        nameTv.setText("我制作的视频");
        findViewById(R.id.title_back_iv).setOnClickListener((v) -> finish());
        // commitAllowingStateLoss lets the fragment transaction go through even if the activity
        // state has already been saved, instead of throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fl, UserMadeVideoFragment.newInstance())
                .commitAllowingStateLoss();
    }

}
