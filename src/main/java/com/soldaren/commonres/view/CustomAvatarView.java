/*
 * A square avatar view built from two stacked, centred images: a circular avatar and, drawn over
 * it, a background or frame image. When no background url is given, the background is hidden and
 * the avatar fills 10/12 of the width. Otherwise the avatar shrinks to 4/5 of the width, and the
 * background fills the whole width. updateLayout applies these sizes on every display call and
 * again on each size change, because sizing needs a measured width. With filterRepeatUrl on, a url
 * equal, ignoring case, to the last one stored is not loaded again.
 */
package com.soldaren.commonres.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.R;
import com.soldaren.commonres.utils.GlideRequestOptions;

import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation;

/**
 * 自定义融合头像view
 */

public class CustomAvatarView extends RelativeLayout {

    /**
     * Example at 120 px wide: with no background the avatar is 100 px; with a background the
     * avatar is 96 px and the background 120 px.
     */
    private static final float emptyScale =10.0f/12.0f;    // 底部图片为空时， 头像占父容器的比例
    private static final float selectedScale = 4.0f/5.0f;  // 底部图片不为空时， 头像占父容器的比例
    private static final float fullScale = 1.0f;           // 底部图片不为空时， 底部图片占父容器的比例


    private ImageView avatarView;
    private ImageView backgroundView;

    private String avatarUrl;      // 头像 url
    private String backgroundUrl;  // 背景 url

    // 过滤掉重复的图片链接：url 相同时是否不做刷新
    private boolean filterRepeatUrl;

    /**
     * Shown as placeholder and on error for url avatars, and as the fallback of bindCircleImage.
     */
    private final int defaultAvatarRes = R.drawable.common_icon_default_avatar_circle;

    public CustomAvatarView(Context context) {
        this(context, null);
    }

    public CustomAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // 头像
        avatarView = new ImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams avatarViewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        avatarViewLayoutParams.addRule(CENTER_IN_PARENT);
        // Start size is MATCH_PARENT; scaleView later overwrites width and height on these same
        // params, so the CENTER_IN_PARENT rule is kept.
        addView(avatarView, avatarViewLayoutParams);

        // 背景
        backgroundView = new ImageView(getContext());
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams backgroundViewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        backgroundViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added after the avatar, so the background is drawn on top of it, framing it.
        addView(backgroundView, backgroundViewLayoutParams);

        // 初始状态不过滤重复的链接
        filterRepeatUrl = false;
    }

    /**
     * 显示融合头像
     *
     * @param headerUrl   头像 url
     * @param backgroundUrl  背景 url
     */
    public void display(Context context, String headerUrl, String backgroundUrl) {
        if (avatarView == null || backgroundView == null) {
            return;
        }

        // Runs before loading so visibility and sizes match the new url; before the first layout
        // the width is 0, scaleView does nothing, and onSizeChanged applies the sizes later.
        updateLayout(backgroundUrl);


        // Reloads when the url differs, ignoring case, from the stored one, or whenever filtering
        // is off.
        if (!StringUtils.equalsIgnoreCase(headerUrl, this.avatarUrl) || !filterRepeatUrl) {
            this.avatarUrl = headerUrl;
            GlideImageLoader.bindCircleImage(context, avatarUrl, avatarView, defaultAvatarRes);
        }

        if (!StringUtils.equalsIgnoreCase(backgroundUrl, this.backgroundUrl) || !filterRepeatUrl) {
            this.backgroundUrl = backgroundUrl;
            loadImage(context, backgroundUrl, backgroundView);
        }
    }

    /**
     * 显示带白色边框的融合头像
     *
     * @param headerUrl   头像 url
     * @param backgroundUrl  背景 url
     */
    public void displayWithBorder(Context context, String headerUrl, String backgroundUrl) {
        // The default border is 1 dp, converted to pixels and truncated to int, in white.
        displayWithBorder(context, headerUrl, backgroundUrl, (int) DensityUtils.dp2px(1.0f), Color.WHITE);
    }

    /**
     * 带边框的圆形头像
     */
    public void displayWithBorder(Context context, String headerUrl, String backgroundUrl, int borderWidth, @ColorInt int borderColor) {
        if (avatarView == null || backgroundView == null) {
            return;
        }

        updateLayout(backgroundUrl);

        if (!StringUtils.equalsIgnoreCase(headerUrl, this.avatarUrl) || !filterRepeatUrl) {
            this.avatarUrl = headerUrl;
            // Crops the image to a circle and draws the border inside that transform, so the
            // placeholder and error drawable are not bordered by it.
            RequestOptions options = RequestOptions.bitmapTransform(new CropCircleWithBorderTransformation(borderWidth, borderColor))
                    .placeholder(defaultAvatarRes)
                    .error(defaultAvatarRes);

            GlideImageLoader.bindImage(context, avatarUrl, avatarView, options);
        }

        if (!StringUtils.equalsIgnoreCase(backgroundUrl, this.backgroundUrl) || !filterRepeatUrl) {
            this.backgroundUrl = backgroundUrl;
            loadImage(context, backgroundUrl, backgroundView);
        }
    }

    /**
     * Resource avatar variant: a headerResId of 0 leaves the current avatar image as it is. Load
     * exceptions are swallowed.
     */
    public void display(Context context, @DrawableRes int headerResId, String backgroundUrl) {
        if (avatarView == null || backgroundView == null) {
            return;
        }

        updateLayout(backgroundUrl);

        // avatarUrl is not updated here, so a later url call with filtering on compares against
        // the last url shown, not this resource.
        if (headerResId != 0) {
            try {
                Glide.with(context).load(headerResId).into(avatarView);
            } catch (Exception e) {
            }
        }

        if (!StringUtils.equalsIgnoreCase(backgroundUrl, this.backgroundUrl) || !filterRepeatUrl) {
            this.backgroundUrl = backgroundUrl;
            loadImage(context, backgroundUrl, backgroundView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Makes the view square: width wins when non-zero, else height, else 0. For example, specs
        // of 200 by 300 give 200 by 200, whatever the spec modes.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // View 的有限大小（正方形）
        int viewSize = 0;
        if (viewWidth > 0) {
            viewSize = viewWidth;
        } else if (viewHeight > 0) {
            viewSize = viewHeight;
        }

        //进行自我测量
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(viewSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size would leave scaleView without a parent width, so layout is only updated once
        // the view has real dimensions.
        if (w > 0 && h > 0) {
            updateLayout(backgroundUrl);
        }

    }

    /**
     * url 相同时是否不做刷新
     * 需要在外部手动设置，默认 false
     * @param filterRepeatUrl 是否过滤掉重复的url
     */
    public void setFilterRepeatURL(boolean filterRepeatUrl) {
        // Only url comparisons are affected; the resource avatar in display(Context, int, String)
        // ignores this flag.
        this.filterRepeatUrl = filterRepeatUrl;
    }


    /**
     * 加载图片
     */
    private void loadImage(Context context, String url, ImageView imageView) {

        // Matches ".gif" anywhere in the url, including in a query string; a null url goes to
        // bindImage.
        if(StringUtils.contains(url,".gif")){
            try {
                Glide.with(context)
                        .asGif()
                        .format(DecodeFormat.DEFAULT)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.common_transparent_bg_color_shape)
                        .fallback(R.drawable.common_transparent_bg_color_shape)
                        .placeholder(R.drawable.common_transparent_bg_color_shape)
                        .load(url)
                        .into(imageView);
            } catch (Exception e) {
            }
        } else {
            // Static images use the shared transparent options, so a missing background shows
            // nothing.
            GlideImageLoader.bindImage(context, url, imageView, GlideRequestOptions.getTransparentOptions());
        }
    }




    /**
     * 更新布局
     */
    private void updateLayout(String backgroundUrl) {
        if (avatarView == null || backgroundView == null) {
            return;
        }

        if (StringUtils.isEmpty(backgroundUrl)) {
            //backgroundView不显示
            backgroundView.setVisibility(View.INVISIBLE);

            //将avatarView的大小设置为parent大小的10/12
            scaleView(avatarView, emptyScale);
        } else {
            backgroundView.setVisibility(View.VISIBLE);

            //将avatarView的大小设置为parent大小的4/5
            scaleView(avatarView, selectedScale);

            //将backgroundView的大小设置为parent大小
            scaleView(backgroundView, fullScale);
        }
    }

    /**
     * 根据父容器大小，变换自身宽度和高度
     *
     * @param view  变换宽度和高度的 view 实例
     * @param scale view宽度与父容器宽度的比例
     */
    private void scaleView(ImageView view, float scale) {
        int parentWidth = getWidth();

        // 根据父容器和 scale ，计算 view 的新宽度和高度
        if (view == null || parentWidth <= 0) {
            return;
        }

        // Truncated to int: at 121 px, 121 × 10/12 = 100.83 gives 100 px, and height is set equal
        // to keep the view square.
        int newWidth = (int) (parentWidth * scale);
        int newHeight = newWidth;

        // 更改 viewLayoutParams 的宽度和高度
        ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
        if (viewLayoutParams != null) {
            viewLayoutParams.width = newWidth;
            viewLayoutParams.height = newHeight;
        }

        // 更改后的 viewLayoutParams 设置回给自身
        view.setLayoutParams(viewLayoutParams);
    }
}
