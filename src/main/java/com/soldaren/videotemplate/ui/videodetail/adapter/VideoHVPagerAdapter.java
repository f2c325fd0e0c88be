/*
 * Video pager adapter where each VideoData item gets a video layout whose ListVideoView is
 * prepared when the page is preloaded, started when selected and released when destroyed. Each of
 * the three base callbacks first notifies its optional outside listener, then dispatches by item
 * type to a private video method. activeVideoViews collects views that have been prepared but not
 * selected, and currentVideoView holds the last selected one. pause, resume and destroy act on
 * these two, and destroy releases every view still tracked. resolveVideoSource chooses what each
 * view plays.
 */
package com.soldaren.videotemplate.ui.videodetail.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.imageloader.blur.BlurTransformation;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.DownloadProgressButton;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.model.IWallpaperData;
import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.ui.widget.ListVideoView;

import java.util.ArrayList;
import java.util.List;

public class VideoHVPagerAdapter extends ListHVPagerAdapter<IWallpaperData> {

    private static final String TAG = "VideoHVPagerAdapter";

    /**
     * Item type for VideoData. Any other item keeps the base ITEM_TYPE_ITEM, which getLayoutId
     * maps to -1, so instantiating such a page throws in the base onCreateViewHolder.
     */
    private static final int VIEW_TYPE_VIDEO = 2;
    /**
     * Radius and sampling passed to BlurTransformation for the blurred background thumbnail.
     */
    private static final int BLUR_RADIUS = 8;
    private static final int BLUR_SAMPLING = 1;

    private OnPageChangedListener pageChangedListener;
    private OnPagePreloadListener pagePreloadListener;
    private OnEditClickListener editClickListener;
    private ListVideoView currentVideoView; // 当前显示的视频
    private List<ListVideoView> activeVideoViews = new ArrayList<>();   // 激活的视频view

    public VideoHVPagerAdapter(Activity activity, List<IWallpaperData> data) {
        super(activity, new AdapterListData<>(data));
    }

    @Override
    public void destroy() {
        // super unregisters the switch listener first. The selected view was already taken out of
        // activeVideoViews, so it is released separately before the prepared views are.
        super.destroy();
        if (currentVideoView != null) {
            currentVideoView.release();
            currentVideoView = null;
        }
        if (activeVideoViews != null) {
            for (ListVideoView view : activeVideoViews) {
                if (view != null) {
                    view.release();
                }
            }
            activeVideoViews.clear();
            activeVideoViews = null;
        }
    }

    @Override
    protected int getItemViewType(int position) {
        // The type is decided by the item's runtime class: only VideoData instances are video
        // pages.
        IWallpaperData typeData = mData.getListData(position);
        if (typeData instanceof VideoData) {
            return VIEW_TYPE_VIDEO;
        } else {
            return super.getItemViewType(position);
        }
    }

    public void pause() {
        // pause and resume touch only the selected view; resume restarts it with start(), and the
        // other prepared views are left alone.
        if (currentVideoView != null) {
            currentVideoView.pause();
        }
    }

    public void resume() {
        if (currentVideoView != null) {
            currentVideoView.start();
        }
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    public void setOnPagePreloadListener(OnPagePreloadListener listener) {
        this.pagePreloadListener = listener;
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        this.editClickListener = listener;
    }

    @Override
    protected void onPageDestroy(ViewHolder holder, IWallpaperData typeData, int position) {
        super.onPageDestroy(holder, typeData, position);
        if (typeData == null) {
            return;
        }
        // The type is checked from the position before the cast, so only video items reach the
        // VideoData-specific teardown.
        if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
            destroyVideoPage(holder, (VideoData) typeData, position);
        }
    }

    @Override
    protected void onPagePreload(ViewHolder holder, IWallpaperData typeData, int position) {
        // The listener is told about every preload, including ones whose item is null.
        if (pagePreloadListener != null) {
            pagePreloadListener.onPagePreload(position);
        }
        if (typeData == null) {
            return;
        }
        if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
            preloadVideoPage(holder, (VideoData) typeData, position);
        }
    }

    @Override
    protected void onPageSelect(ViewHolder holder, IWallpaperData typeData, int position) {
        // The page-changed listener runs first, even for a null item, so the activity's title
        // update happens before playback starts.
        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(position);
        }
        if (typeData == null) {
            return;
        }
        if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
            selectVideoPage(holder, (VideoData) typeData, position);
        }
    }

    // -------------------- private methods ---------------------------

    /**
     * 页面为：VideoData时，释放页面
     *
     * @param holder holder
     * @param data data
     */
    private void destroyVideoPage(ViewHolder holder, VideoData data, int position) {
        DDLog.d(TAG, "pageDestoryForVideo: position = " + position);
        ListVideoView videoView = holder.getView(R.id.video_view);
        ImageView picView = holder.getView(R.id.pic_iv);
        ImageView blurBgView = holder.getView(R.id.bg_iv);
        ProgressBar loadingPb = holder.getView(R.id.loading_pb);

        // Removed before release, so destroy will not release this view a second time.
        activeVideoViews.remove(videoView);
        videoView.release();
        // Clears the page for reuse: preload shows the thumbnail again and select shows the
        // background.
        picView.setVisibility(View.GONE);
        blurBgView.setVisibility(View.GONE);
        loadingPb.setVisibility(View.GONE);
    }

    /**
     * 页面为：VideoData时，预加载页面。
     *
     * @param holder holder.
     * @param data 视频数据
     */
    private void preloadVideoPage(ViewHolder holder, VideoData data, int position) {
        DDLog.d(TAG, "pagePreloadForVideo: position = " + position);
        ListVideoView videoView = holder.getView(R.id.video_view);
        ImageView picView = holder.getView(R.id.pic_iv);
        ImageView blurBgView = holder.getView(R.id.bg_iv);
        ProgressBar loadingPb = holder.getView(R.id.loading_pb);
        DownloadProgressButton oneKeyButton = holder.getView(R.id.download_btn);

        // 缓存列表预加载
        activeVideoViews.add(videoView);

        // 视频显示
        picView.setVisibility(View.VISIBLE);
        loadingPb.setVisibility(View.GONE);
        // Preparation starts here, ahead of selection, so selectVideoPage only has to call start.
        videoView.prepareAsync(resolveVideoSource(data));

        // The convert view's tag records which item the holder was last bound to. A recycled
        // holder still tagged with equal data skips reloading both thumbnails and rebinding the
        // button. A missing or different tag triggers all three and a retag.
        if (holder.getConvertView().getTag() == null || !holder.getConvertView().getTag().equals(data)) {
            // The same thumbnail is loaded twice: blurred and center-cropped into the background,
            // then center-cropped without blur into picView.
            Glide.with(mActivity)
                .load(data.getThumb_url())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(BLUR_RADIUS, BLUR_SAMPLING)).centerCrop())
                .into(blurBgView);
            Glide.with(mActivity)
                .load(data.getThumb_url())
                .apply(new RequestOptions().centerCrop())
                .into(picView);
            oneKeyButton.setCurrentText("编辑视频");
            oneKeyButton.setMaxProgress(100);
            // The lambda captures this item's data, and rebinding on a tag change replaces it, so
            // a recycled button always edits the item it currently shows.
            oneKeyButton.setOnClickListener(view -> {
                if (editClickListener != null) {
                    editClickListener.onEditClick(data);
                }
            });
            holder.getConvertView().setTag(data);
        }
    }

    /**
     * 页面为：VideoData时，选中后播放当前页面的视频。
     */
    private void selectVideoPage(ViewHolder holder, VideoData data, int position) {
        DDLog.d(TAG, "pageSelectForVideo: position = " + position);
        ListVideoView videoView = holder.getView(R.id.video_view);
        ImageView picView = holder.getView(R.id.pic_iv);
        ImageView blurBgView = holder.getView(R.id.bg_iv);
        ProgressBar loadingPb = holder.getView(R.id.loading_pb);

        // pause, resume and destroy act on this view from now on.
        currentVideoView = videoView;

        // 视频显示
        activeVideoViews.remove(videoView);
        picView.setVisibility(View.VISIBLE);
        blurBgView.setVisibility(View.VISIBLE);
        loadingPb.setVisibility(View.GONE);
        videoView.start();
        picView.setVisibility(View.GONE);
        loadingPb.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId(int type) {
        if (type == VIEW_TYPE_VIDEO) {
            return R.layout.videotemplate_item_wallpaper_video;
        }
        // -1 for every non-video type, which the base onCreateViewHolder rejects.
        return -1;
    }

    private String resolveVideoSource(VideoData data) {
        // A negative data id plays getUrl directly. Otherwise the order is: the local file at
        // getPath if it exists, then the preview URL if it is non-null, then getUrl. Example: id
        // 5, no local file, null preview URL gives getUrl().
        if (data.getDataid() < 0) {
            return data.getUrl();
        } else {
            if (FileUtils.fileExists(data.getPath())) {
                return data.getPath();
            } else if (data.getPreview_url() == null) {
                return data.getUrl();
            } else {
                return data.getPreview_url();
            }
        }
    }

    // ----------------- listener ----------------------
    public interface OnPageChangedListener {
        /**
         * Called from onPageSelect with the newly selected position, before any video work.
         */
        void onPageChanged(int position);
    }

    public interface OnPagePreloadListener {
        /**
         * Called from onPagePreload before a video page is prepared.
         */
        void onPagePreload(int position);
    }

    public interface OnEditClickListener {
        /**
         * Receives the VideoData bound to the page whose edit button was clicked.
         */
        void onEditClick(VideoData video);
    }
}
