/*
 * Paged grid of templates. load(page) asks the host's getAETempList for an XML page, and onLoaded
 * parses it into item Elements kept in mData. The RecyclerView adapter binds each Element's img,
 * name and id. mPage, mHasMore and mLoading are shared by the scroll listener and onLoaded, so the
 * next page is requested only at the bottom, with no request in flight and hasmore set. Page 0
 * replaces the data, and later pages append to it.
 */
package com.melnodex.componentbase.template.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.melnodex.componentbase.template.config.AETempFragmentConfig;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.videotemplate.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 模板列表: 按页取 &lt;list&gt; 里的模板, 网格显示模板图片, 点击打开编辑页.
 * 各 tab 只是请求的 type 不同 (tab 的标题).
 */
public class AETempListFragment extends Fragment {
    /**
     * Items requested per page. The reply's hasmore attribute, not a short page, decides whether
     * more pages exist.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Two columns; SPAN_COUNT is also the divisor in the cell width formula.
     */
    private static final int SPAN_COUNT = 2;

    private String mType;
    /**
     * Parsed DOM item elements kept as-is. Their attributes are read on every bind.
     */
    private final List<Element> mData = new ArrayList<>();
    /**
     * Last page loaded successfully. The scroll listener requests mPage + 1.
     */
    private int mPage;
    /**
     * Starts false, so scroll paging waits until a page reports hasmore="1".
     */
    private boolean mHasMore;
    /**
     * Set by load and cleared when a reply arrives, even for a detached fragment.
     */
    private boolean mLoading;
    private View mFailView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    public static AETempListFragment newInstance(String type, AETempFragmentConfig config) {
        // 放在 arguments 里, 重建后的 fragment 仍有
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putFloat("ratio", config.getImageRatio());
        args.putFloat("spacing", config.getImageSpacing());
        AETempListFragment fragment = new AETempListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.template_fragment_aetemp_list, container, false);
        mType = getArguments().getString("type");
        final float ratio = getArguments().getFloat("ratio");
        // Spacing is truncated to whole pixels, and the halves round down again. For example, 9.8
        // becomes 9, with halves of 4.
        final int spacing = (int) getArguments().getFloat("spacing");
        RecyclerView recyclerView = root.findViewById(R.id.template_list_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        // Half the spacing as padding plus half as each cell's margin gives the full gap at the
        // edges and between cells alike.
        recyclerView.setPadding(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Cell width comes from the list width. For example, width 1080 and spacing 20
                // give (1080-20)/2-20 = 510. Height is then 510/ratio, which is 680 for a ratio of
                // 0.75.
                int width = (parent.getWidth() - spacing) / SPAN_COUNT - spacing;
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, (int) (width / ratio));
                params.setMargins(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
                image.setLayoutParams(params);
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                final Element temp = mData.get(position);
                // The template name doubles as the cell's content description.
                holder.itemView.setContentDescription(temp.getAttribute("name"));
                GlideImageLoader.bindImage(AETempListFragment.this, temp.getAttribute("img"), (ImageView) holder.itemView);
                // type 0: 由模板制作 (-1 为编辑已有视频); 模板从它的图片地址下载
                holder.itemView.setOnClickListener(v -> VideoTemplateComponent.Ins.service().startVideoEditActivity(
                        getActivity(), 0, Integer.parseInt(temp.getAttribute("id")), temp.getAttribute("img"), temp.getAttribute("name")));
            }

            @Override
            public int getItemCount() {
                return mData.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // 滑到底部时取下一页
                if (mHasMore && !mLoading && !view.canScrollVertically(1)) {
                    // Reached only when the list cannot scroll down, no request is in flight and
                    // the last page reported hasmore.
                    load(mPage + 1);
                }
            }
        });
        mFailView = root.findViewById(R.id.template_list_fail_tv);
        // Retry restarts from page 0.
        mFailView.setOnClickListener(v -> load(0));
        // Runs on every view creation. The existing mData is cleared when page 0 arrives.
        load(0);
        return root;
    }

    private void load(final int page) {
        // load itself has no guard. The retry button and the first load call it directly, and only
        // the scroll path checks mLoading.
        mLoading = true;
        // Hidden during the request. onLoaded shows it again only for a failed first page with no
        // data.
        mFailView.setVisibility(View.GONE);
        // from is fixed at 0, and the tab type goes in as key.
        VideoTemplateComponent.Ins.getAppConfig().getVideoTemplateConfig().getAETempList(0, page, PAGE_SIZE, mType)
                .enqueue(response -> onLoaded(page, response));
    }

    private void onLoaded(int page, ApiResponse<byte[]> response) {
        mLoading = false;
        // The reply may arrive after the view is gone, so updates stop once the fragment is
        // detached.
        if (!isAdded()) {
            return;
        }
        Element list = null;
        if (response.getData() != null) {
            // Any parse error leaves list null, which is treated like a failed request.
            try {
                list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(response.getData())).getDocumentElement();
            } catch (Exception ignored) {
            }
        }
        // A failed later page keeps mPage and mHasMore. For example, with page 2 loaded and page 3
        // failing, the next scroll to the bottom asks for page 3 again.
        if (list == null) {
            // 第一页失败时显示失败和重试, 之后的页再滑到底部时重试
            mFailView.setVisibility(page == 0 && mData.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }
        // Page 0 replaces the data, so a retry or reload does not duplicate items.
        if (page == 0) {
            mData.clear();
        }
        // getElementsByTagName searches all descendants in document order, so nested item elements
        // are included too.
        NodeList items = list.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            mData.add((Element) items.item(i));
        }
        // Recorded only on success, so paging resumes after the last good page.
        mPage = page;
        // Any value other than exactly "1" stops scroll paging.
        mHasMore = "1".equals(list.getAttribute("hasmore"));
        // Redraws every cell, covering both the replace and the append case.
        mAdapter.notifyDataSetChanged();
    }
}
