package com.soldaren.videotemplate.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.componentbase.template.config.ISelectPicPopupWindow;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.cache.DirManager;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SelectPicPopupWindowTest {
    /** 宿主把结果转给弹窗, 就像使用它的组件那样 */
    public static class HostFragment extends Fragment {
        ISelectPicPopupWindow popup;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            popup.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static final Uri PICKED = Uri.parse("content://com.example.gallery/images/7");
    private FragmentActivity activity;
    private ShadowActivity host;
    private HostFragment fragment;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // FileProvider 按 authority 缓存根目录, 而每个测试的外部缓存目录都不同
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DirManager.getInstance().checkExternalDir();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = shadowOf(activity);
        fragment = new HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        fragment.popup = new SelectPicPopupWindow.Builder(fragment).build();
        fragment.popup.setOnSelectListener(new ISelectPicPopupWindow.OnSelectListener() {
            @Override
            public void onSelectFinish(Uri returnUri, String imagePath) {
                answers.addAll(Arrays.asList(returnUri, imagePath));
            }

            @Override
            public void onSelectFailed(int errorCode) {
                answers.add(errorCode);
            }
        });
        // 相册里这张图的文件路径
        shadowOf(activity.getContentResolver()).setCursor(PICKED, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String columnName) {
                return 0;
            }

            @Override
            public String getString(int columnIndex) {
                return "/sdcard/DCIM/7.jpg";
            }

            @Override
            public void close() {
            }
        });
    }

    /** 弹出选择框, 点一项; app 是能接这个 Intent 的应用 */
    private void choose(int viewId, Intent app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.gallery";
        info.activityInfo.name = "Picker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(app, info);
        fragment.popup.show();
        ((PopupWindow) fragment.popup).getContentView().findViewById(viewId).performClick();
    }

    private void albumPick() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(R.id.album_choose_tv, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        Intent pick = host.getNextStartedActivityForResult().intent;
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
    }

    @Test
    public void albumPickWithoutCropAnswersThePickedImage() {
        fragment.popup.setNeedCrop(false);
        albumPick();
        assertEquals(Arrays.asList(PICKED, "/sdcard/DCIM/7.jpg"), answers);
    }

    @Test
    public void albumPickWithCropAnswersTheCroppedFile() {
        albumPick();
        Intent crop = host.getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        assertEquals(PICKED, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        host.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        assertEquals(cropped, answers.get(0));
        File file = new File((String) answers.get(1));
        assertTrue(file.isFile());
        assertEquals(cropped, FileProviderUtils.getUriForFile23(file));
    }

    @Test
    public void photoTakenWithCameraAnswersItsFile() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fragment.popup.setNeedCrop(false);
        choose(R.id.take_photos_tv, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Intent capture = host.getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        host.receiveResult(capture, Activity.RESULT_OK, null);

        assertEquals(output, answers.get(0));
        File file = new File((String) answers.get(1));
        assertTrue(file.isFile());
        assertEquals(output, FileProviderUtils.getUriForFile(file));
    }

    @Test
    public void cameraRefusedForGoodShowsTheDeniedDialog() throws InterruptedException {
        choose(R.id.take_photos_tv, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.right_btn).performClick();
        // AndPermission 在自己的线程里打开 BridgeActivity 向系统申请; 用户拒绝且不再询问
        waitFor(() -> host.peekNextStartedActivity() != null);
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, host.getNextStartedActivity()).setup().get();
        int requestCode = shadowOf(bridge).getLastRequestedPermission().requestCode;
        bridge.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> ShadowDialog.getLatestDialog() != reason);

        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        assertEquals("当前状态无法拍照，请在设置应用权限中允许使用相机权限",
                ((TextView) denied.findViewById(R.id.message_tv)).getText().toString());
        assertTrue(answers.isEmpty());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
