/*
 * Grid adapter that sizes each cell's image from the screen width and loads the video's path into
 * it with a center crop.
 */
package com.soldaren.videotemplate.ui.user;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.imageloader.GlideOptions;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.repository.UserMadeVideoList;

public class UserMadeVideoAdapter extends CommonAdapter<VideoData> {

	UserMadeVideoAdapter(Activity activity, UserMadeVideoList list) {
		super(activity, list, R.layout.videotemplate_item_user_made_video);
	}

	@Override
	protected void convert(ViewHolder holder, VideoData data, int position) {
		float margin = UserMadeVideoFragment.SPACING * 2;
		// The height is derived from the column width: (screen width - 2*SPACING) / COLUMN * 477 /
		// 358, computed in float. For example, with a width of 1080 and a spacing of 3, the column
		// is 1074 / 3 = 358, so the height is 477.
		holder.resize(R.id.image_iv, ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenWidth() - margin)
				/ UserMadeVideoFragment.COLUMN * 477 / 358);
		ImageView imageView = holder.getView(R.id.image_iv);
		GlideImageLoader.bindImage(mActivity, data.getPath(), imageView, new GlideOptions()
				.centerCrop());
	}
}
