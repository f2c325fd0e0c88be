package com.soldaren.ui.cailing;

import android.os.Bundle;

import com.soldaren.common.ui.base.BaseActivity;

/**
 * 会员换彩铃的彩铃列表页 (铃声多多的彩铃列表内容不在本应用中)
 */
public class CailingListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("换彩铃");
    }
}
