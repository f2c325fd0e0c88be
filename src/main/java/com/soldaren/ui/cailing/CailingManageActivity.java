package com.soldaren.ui.cailing;

import android.os.Bundle;

import com.soldaren.common.ui.base.BaseActivity;

/**
 * 我的彩铃管理页 (铃声多多的彩铃管理内容不在本应用中)
 */
public class CailingManageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("彩铃管理");
    }
}
