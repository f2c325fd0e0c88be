/*
 * Builds the home screen as a tab strip over a ViewPager whose pages are template-list fragments
 * requested from the video template component's service. Two pages are requested with the same
 * image ratio and 1dp spacing config. Only the fragments the service actually returns become tabs.
 * The strip is bound to the pager after the adapter is set.
 */
package com.soldaren.videotemplate.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.melnodex.componentbase.template.config.AETempFragmentConfig;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.common.ui.adapter.TabFragmentData;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.videotemplate.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    /**
     * Tab identifier stored in each TabFragmentData; both tabs built here use this same value.
     */
    public static final int LID_AE_TEMP_LIST = 111;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.videotemplate_fragment_home, container, false);

        PagerSlidingTabStrip tab = root.findViewById(R.id.tab_view);
        final ViewPager viewPager = root.findViewById(R.id.content_vp);

        // The order of the adds sets the tab order: the hottest list is page 0 when it exists,
        // otherwise the newest list becomes page 0.
        List<TabFragmentData> tabData = new ArrayList<>();

        // 只有成功创建的Fragment才会添加为Tab
        Fragment hotFragment = VideoTemplateComponent.Ins.service().newAETempFragment(
                "最热",
                new AETempFragmentConfig.Builder()
                        .setImageRatio(0.571885F)
                        .setImageSpacing(DensityUtils.dp2px(1))
                        .build());
        if (hotFragment != null) {
            tabData.add(new TabFragmentData(LID_AE_TEMP_LIST, "最热", hotFragment));
        }

        Fragment newestFragment = VideoTemplateComponent.Ins.service().newAETempFragment(
                "最新",
                new AETempFragmentConfig.Builder()
                        .setImageRatio(0.571885F)
                        .setImageSpacing(DensityUtils.dp2px(1))
                        .build());
        if (newestFragment != null) {
            tabData.add(new TabFragmentData(LID_AE_TEMP_LIST, "最新", newestFragment));
        }

        // The child fragment manager owns the pages because they are nested inside this fragment;
        // if neither fragment was returned, the adapter receives an empty list.
        TabAdapter adapter = new TabAdapter(getChildFragmentManager(), tabData);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Binding comes after setAdapter, so the strip attaches to a pager that already has its
        // pages.
        tab.setViewPager(viewPager);

        return root;
    }
}
