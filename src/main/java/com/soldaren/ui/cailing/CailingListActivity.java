/*
 * Hosts a song-selection list fragment from the ringtone component and hands the picked song to
 * CailingSetHelper. The search keyword comes from server config, with a built-in default. One
 * helper is created per activity and shared by every selection. Each selection builds a minimal
 * RingData holding only the id and name. Pausing the activity pauses the ringtone component's
 * service.
 */
package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.ringtone.R;
import com.soldaren.util.CailingSetHelper;
import com.soldaren.videotemplate.ServerConfig;

/**
 * 换彩铃 (彩铃用户免费换彩铃): 铃声组件的歌曲列表, 选中一首后按手机号所属运营商设为彩铃 (CailingSetHelper.setCailing).
 */
public class CailingListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cailing_list);
        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        final CailingSetHelper helper = new CailingSetHelper(this);
        String keyword = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig(ServerConfig.DEFAULT_SEARCH_MUSIC), "抖音");
        Fragment fragment = RingtoneComponent.Ins.service().newDDListFragment(this, new DDListFragmentConfig.Builder()
                .setFrom("cailing")
                .setKeyword(keyword)
                .setListType("select")
                .setOnSelectClickListener((index, ring) -> {
                    RingData data = new RingData();
                    // Only rid and name are filled; every other RingData field stays at its
                    // default.
                    data.rid = String.valueOf(ring.getRid());
                    data.name = ring.getName();
                    helper.setCailing(data, "user_center");
                })
                .build());
        // commitAllowingStateLoss does not throw if state has already been saved, but the
        // transaction can then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, not only when the activity finishes.
        RingtoneComponent.Ins.service().servicePause();
    }
}
