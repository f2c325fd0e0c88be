/*
 * A full-screen popup that lets the user take a photo or pick one from the gallery, optionally
 * crop it with UCrop, and then report a Uri and file path, or an error code, to a select listener.
 * show builds the menu, and each choice dismisses it and requests the matching permission. On a
 * grant, a permission listener calls openCamera or openAlbum, which start the activity from the
 * fragment if one was given and otherwise from the activity. The host must forward its
 * onActivityResult here, where the request code chooses the next step. imageFile is shared state:
 * the camera writes into it and every crop writes its output to it.
 */
package com.soldaren.videotemplate.ui.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melnodex.componentbase.template.config.ISelectPicPopupWindow;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.cache.EExternalCacheDir;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;

public class SelectPicPopupWindow extends PopupWindow implements ISelectPicPopupWindow {
    /**
     * Error codes passed to onSelectFailed: no activity, no image file, and no Uri or path for a
     * picked image.
     */
    public static final int ERROR_CODE_ACTIVITY_EMPTY = 2001;
    public static final int ERROR_CODE_CREATE_IMAGE_FILE = 2002;
    public static final int ERROR_CODE_URI_EMPTY = 2003;
    private static final String TAG = SelectPicPopupWindow.class.getSimpleName();


    /**
     * These are the request codes for startActivityForResult. onActivityResult matches on them, so
     * the host must forward results carrying these codes.
     */
    public static final int REQUEST_CODE_CAMERA = 1003;
	public static final int REQUEST_CODE_ALBUM = 1005;
    private static final int REQUEST_CODE_PERMISSION = 1004;
    public static final int REQUEST_CODE_CROP = 1006;


    public interface OnSelectListener {
        /**
         * 取得图片完成回调函数
         * @param returnUri 选择的图片Uri
         * @param imagePath 图片路径
         */
        void onSelectFinish(Uri returnUri, String imagePath);
        /**
         * 取得图片失败回调
         * @param errorCode 错误码
         */
        void onSelectFailed(int errorCode);
    }

    /**
     * Holds the settings, activity, fragment and listener. It is package-visible so
     * CameraPermissionListener can reach the activity.
     */
    Builder builder;
    /**
     * createImageFile creates it lazily and the window keeps it, so later shots and crops in the
     * same window reuse one file.
     */
    private File imageFile;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored, and the listener is not told.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        Uri uri;

        switch (requestCode) {
            case REQUEST_CODE_CAMERA: {
                if (imageFile == null) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                    }
                    break;
                }

                // With cropping on, the captured file becomes the crop source. cropImage writes
                // its output back into imageFile, so the shot is overwritten and then reported
                // under REQUEST_CODE_CROP.
                if (builder.needCrop) {
                    cropImage(Uri.fromFile(imageFile));
                } else {
                    if (builder.listener != null) {
                        uri = FileProviderUtils.getUriForFile23(imageFile);
                        builder.listener.onSelectFinish(uri, imageFile.getAbsolutePath());
                    }
                }
                break;
            }
            case REQUEST_CODE_ALBUM: {
                // data can be null when the picker returns no intent. That case and an intent
                // without data both count as ERROR_CODE_URI_EMPTY.
                uri = data == null ? null : data.getData();
                if (uri == null) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_URI_EMPTY);
                    }
                    break;
                }

                if (builder.needCrop) {
                    // The picked Uri is only the crop source; the cropped image lands in imageFile
                    // and is reported under REQUEST_CODE_CROP.
                    cropImage(uri);
                } else {
                    if (builder.listener != null) {
                        // Without cropping, a Uri whose file path cannot be read is reported as a
                        // failure rather than passed on with a null path.
                        String path = parseFilePath(builder.activity, uri);
                        if (path == null) {
                            builder.listener.onSelectFailed(ERROR_CODE_URI_EMPTY);
                        } else {
                            builder.listener.onSelectFinish(uri, path);
                        }
                    }
                }
                break;
            }
            case REQUEST_CODE_CROP:{
                // With no listener the crop result is dropped.
                if (builder.listener != null) {
                    if (imageFile == null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                        break;
                    }

                    uri = FileProviderUtils.getUriForFile23(imageFile);
                    builder.listener.onSelectFinish(uri, imageFile.getAbsolutePath());
                }
                break;
            }
        }
    }
    /**
     * Each ISelectPicPopupWindow setter writes through to the shared Builder. cropImage and
     * onActivityResult read the Builder when they run, so a setter called after show still
     * applies.
     */
    @Override
    public void setAspect(int aspectX, int aspectY) {
        builder.setAspect(aspectX, aspectY);

    }

    @Override
    public void setNeedCrop(boolean needCrop) {
        builder.setNeedCrop(needCrop);
    }

    @Override
    public void setOnSelectListener(ISelectPicPopupWindow.OnSelectListener selectListener) {
        // Wraps the interface's listener in this class's own OnSelectListener. If the listener
        // passed in is null, both callbacks do nothing, but builder.listener itself is never null
        // after this call.
        builder.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelectFinish(Uri returnUri, String imagePath) {
                if(selectListener != null) {
                    selectListener.onSelectFinish(returnUri, imagePath);
                }
            }

            @Override
            public void onSelectFailed(int errorCode) {
                if(selectListener != null) {
                    selectListener.onSelectFailed(errorCode);
                }
            }
        });
    }

    @Override
    public void setOutput(int width, int height) {
        builder.setOutput(width, height);
    }

    @Override
    public void setUseOwnerAlbum(boolean useOwnerAlbum) {
        builder.setUseOwnerAlbum(useOwnerAlbum);
    }


	@Override
	@SuppressLint("CheckResult")
	public void show() {
	    if(builder == null) {
	        return;
        }else if(builder.activity == null){
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }

        View view = View.inflate(builder.activity, R.layout.videotemplate_select_pic_popupwindow, null);
        view.findViewById(R.id.take_photos_tv).setOnClickListener((v)-> {
            // The menu is dismissed before the permission request; CameraPermissionListener then
            // calls openCamera on a grant.
            fadeOrDismiss(false, view);
            PermissionUtils.requestCameraPermission(builder.activity,
                    PermissionDialog.ACTION_MESSAGE_TAKE_PHOTOS,
                    new CameraPermissionListener(this));
        });

        view.findViewById(R.id.album_choose_tv).setOnClickListener((v)-> {
            fadeOrDismiss(false, view);
            UserPermissionUtils.requestStoragePermission(builder.activity, new AlbumPermissionListener(this));
        });
        // Tapping the mask outside the two options dismisses the popup without a choice.
        view.setOnClickListener((v) -> fadeOrDismiss(false, view));
        // Fades the mask from clear to 60% black, alpha 0 to 153, over 150 ms as the window
        // appears.
        fadeOrDismiss(true, view);

        setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable());
		// Shown full-size and centred on the activity's content view, so the dim mask covers the
		// whole content area.
		showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }


	/**
	 * Collects crop and output settings, the host activity or fragment, and the listener.
	 * Builder.show makes a new window on each call, so each call starts without an imageFile.
	 */
	public static class Builder {
        private boolean needCrop;
        private int aspectX;
        private int aspectY;
        private int outputWidth;
        private int outputHeight;
        private boolean useOwnerAlbum;
        FragmentActivity activity;
        private OnSelectListener listener;
        private Fragment fragment;

		/**
		 * 创建popupwindow Builder
		 * @param fragment 使用fragment
		 */
		public Builder(@NonNull Fragment fragment) {
            this.fragment = fragment;
            // Read once here; an unattached fragment gives null, which show and the open methods
            // report as ERROR_CODE_ACTIVITY_EMPTY.
            this.activity = fragment.getActivity();
            initDefaults();
		}

		public Builder(@NonNull FragmentActivity activity) {
			this.activity = activity;
            initDefaults();
		}

		public SelectPicPopupWindow build() {
			return new SelectPicPopupWindow(this);
		}

        public Builder setAspect(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        public Builder setNeedCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder setOnSelectListener(OnSelectListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Maximum width and height of the cropped result, passed to UCrop's withMaxResultSize.
         */
        public Builder setOutput(int maxWidth, int maxHeight) {
            this.outputWidth = maxWidth;
            this.outputHeight = maxHeight;
            return this;
        }

        public Builder setUseOwnerAlbum(boolean useOwn) {
            this.useOwnerAlbum = useOwn;
            return this;
        }

        public void show() {
            build().show();
        }

        /**
         * Defaults are crop on, a square 1:1 aspect, and a result of at most 600 by 600.
         */
        private void initDefaults() {
            this.needCrop = true;
            aspectX = 1;
            aspectY = 1;
            outputWidth = 600;
            outputHeight = 600;
            this.useOwnerAlbum = false;
        }
	}


	private SelectPicPopupWindow(Builder builder) {
	    this.builder = builder;
	}

	final void openCamera() {
		if(builder.activity == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }

        // An earlier file is reused if one exists, so repeated shots in one window write to the
        // same path.
        if (imageFile == null) {
            createImageFile();
        }

        // createImageFile assigns imageFile even when creating it on disk fails, so a missing file
        // is caught here as ERROR_CODE_CREATE_IMAGE_FILE.
        if (!imageFile.exists()) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
            }
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the image to this Uri instead of returning it in the result, which
        // is why the camera result reads imageFile and ignores data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,  FileProviderUtils.getUriForFile(imageFile));

        // The capture intent is started only if some app resolves it; otherwise just a toast
        // appears and the listener hears nothing.
        if (builder.activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            if (builder.fragment != null) {
                // Starting from the fragment sends the result to the fragment's onActivityResult,
                // which must forward it here.
                builder.fragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else{
                builder.activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        } else {
            ToastUtils.showShort("打开相机失败！");
        }
	}


    private void cropImage(Uri uri) {
        if (builder.activity == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }

        if (imageFile == null) {
            createImageFile();
        }

        if (!imageFile.exists()) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
            }
            return;
        }


        UCrop.Options options = new UCrop.Options();
        // Aspect and size are read from the builder at crop time.
        options.withAspectRatio(builder.aspectX, builder.aspectY);
        options.withMaxResultSize(builder.outputWidth, builder.outputHeight);
        options.setHideBottomControls(true);
        options.setStatusBarColor(BaseApplication.getContext().getResources().getColor(R.color.colorPrimaryDark));
        options.setToolbarColor(BaseApplication.getContext().getResources().getColor(R.color.colorAccent));
        options.setAllowedGestures(UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);

        // The output goes to imageFile. After a camera shot that file is also the source, so the
        // crop replaces the original.
        UCrop crop = UCrop.of(uri, Uri.fromFile(imageFile))
                .withOptions(options);

        if (builder.fragment != null) {
            // The fragment overload returns the crop result to the fragment, matching how the
            // camera and album results are routed.
            crop.start(builder.activity, builder.fragment, REQUEST_CODE_CROP);
        } else {
            crop.start(builder.activity, REQUEST_CODE_CROP);
        }
    }


    final void openAlbum() {
        if (builder.activity == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        // ACTION_PICK over external images returns the chosen item's content Uri as the result
        // data.
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (builder.activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            // Starting can still throw even after resolution succeeds; both failure paths end in
            // the same toast, and the listener is not told.
            try {
                if (builder.fragment != null) {
                    builder.fragment.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                } else  {
                    builder.activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                }
            } catch (Exception e) {
                ToastUtils.showShort("打开相册失败！");
            }
        } else {
                ToastUtils.showShort("打开相册失败！");
        }
    }


    private void createImageFile() {
        // The current time in milliseconds gives each newly created file a time-based name in the
        // image cache directory.
        imageFile = new File(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE), "selectpic_" + System.currentTimeMillis() + ".jpg");
        try {
            // The createNewFile result is ignored; openCamera and cropImage check exists()
            // afterwards instead.
            imageFile.createNewFile();
        } catch (IOException e) {

            DDLog.e(TAG, "createImageFile: " + e.getMessage());
        }
    }

    /**
     * Reads the DATA column for the Uri. Any failure, including a null cursor or a Uri without
     * that column, gives null: the Uri then has no file path, unless it is a file Uri, whose path is
     * the file's.
     */
    private String parseFilePath(Context context, @NonNull Uri uri) {
        Cursor cursor = null;
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            cursor = context.getContentResolver().query(uri, filePathColumn,
                    null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            return cursor.getString(columnIndex);
        }catch (Exception e) {
            DDLog.e(TAG, "parseFilePath: " + e.getMessage());
            return "file".equals(uri.getScheme()) ? uri.getPath() : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * true fades in the dim mask; false dismisses the whole popup at once, with no fade-out.
     */
    private void fadeOrDismiss(boolean black, View maskView) {
        if (black) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 0.6f);
            valueAnimator.setDuration(150);
            valueAnimator.addUpdateListener(animation -> {
                // Maps the animated 0 to 0.6 onto alpha 0 to 153; for example, 0.3 gives 76.5,
                // truncated to 76.
                int alpha = (int) (((float) animation.getAnimatedValue()) * 255.0f);
                maskView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            });
            valueAnimator.start();
        } else {
            dismiss();
        }
    }
}
