/*
 * Robolectric tests for the picture-picking popup. A plain FragmentActivity hosts HostFragment,
 * which owns the popup and passes every activity result on to it, and the listener records each
 * answer in one list. Helpers register an app that resolves a chosen item's intent, seed
 * MediaStore with a JPEG, and run uCrop's activity from the intent the popup started. Tests cover
 * album picks with and without cropping, a pick whose Uri gives no file path, a cropped camera
 * shot and a camera permission refused for good.
 */
package com.soldaren.videotemplate.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.soldaren.videotemplate.cache.EExternalCacheDir;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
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
        /**
         * Set by setUp once the fragment is committed, because the popup's builder takes the
         * fragment.
         */
        ISelectPicPopupWindow popup;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results for the intents the popup starts come back to this fragment and reach the
            // listener only through this call.
            popup.onActivityResult(requestCode, resultCode, data);
        }
    }

    private FragmentActivity activity;
    private ShadowActivity host;
    private HostFragment fragment;
    /**
     * A success adds two entries, the Uri then the path, while a failure adds one Integer error
     * code.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * The MediaStore Uri of the picture that albumPick inserted.
     */
    private Uri picked;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The cache is cleared before this test's folders are set up, so FileProvider reads its
        // roots afresh.
        clearFileProviderCache();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Checked after mounting so the cache folders exist for this test.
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
    }

    /** FileProvider 按 authority 缓存根目录, 而每个测试的外部缓存目录都不同 */
    public static void clearFileProviderCache() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** 弹出选择框, 点一项; app 是能接这个 Intent 的应用 */
    private void choose(int viewId, Intent app) {
        // The fake gallery entry lets the package manager resolve the item's intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.gallery";
        info.activityInfo.name = "Picker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(app, info);
        fragment.popup.show();
        ((PopupWindow) fragment.popup).getContentView().findViewById(viewId).performClick();
    }

    /** 相册 (MediaStore) 里有一张 width x height 的图, 从弹窗的相册一项选中它 */
    private void albumPick(int width, int height) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "7.jpg");
        // The shadow resolver gives a new Uri for the row, and writePicture then fills it with
        // JPEG bytes.
        picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        writePicture(picked, width, height);
        // Both storage permissions are granted before the click so the album pick goes ahead
        // without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(R.id.album_choose_tv, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        Intent pick = host.getNextStartedActivityForResult().intent;
        // The pick comes back as RESULT_OK with the picked Uri as its data.
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private void writePicture(Uri uri, int width, int height) throws IOException {
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // A blank ARGB_8888 bitmap of the given size is compressed to JPEG at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void albumPickWithoutCropAnswersThePickedImage() throws IOException {
        // With cropping off, the listener is answered straight from the pick.
        fragment.popup.setNeedCrop(false);
        albumPick(80, 40);
        assertEquals(picked, answers.get(0));
        // The path must name an existing file, not just be any string.
        assertTrue(new File((String) answers.get(1)).isFile());
    }

    @Test
    public void albumPickWithoutAFilePathFails() throws IOException {
        fragment.popup.setNeedCrop(false);
        // An empty file in the IMAGE cache folder is shared through FileProviderUtils, so the pick
        // returns a provider Uri rather than a MediaStore one.
        File file = new File(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE), "shared.jpg");
        assertTrue(file.createNewFile());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(R.id.album_choose_tv, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        Intent pick = host.getNextStartedActivityForResult().intent;
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FileProviderUtils.getUriForFile23(file)));
        // Such a Uri yields no file path, so the only answer is ERROR_CODE_URI_EMPTY, with no Uri
        // or path.
        assertEquals(Arrays.asList(SelectPicPopupWindow.ERROR_CODE_URI_EMPTY), answers);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPickIsCroppedByUCrop() throws Exception {
        // An 800x400 picture is not square, so only cropping can make it pass assertCroppedSquare.
        albumPick(800, 400);
        cropInUCrop(host);
        assertCroppedSquare();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTakenWithCameraIsCroppedByUCrop() throws Exception {
        // The camera permission is granted up front so no reason or permission dialog comes first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose(R.id.take_photos_tv, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Intent capture = host.getNextStartedActivityForResult().intent;
        // 相机把照片写到弹窗给它的 Uri
        writePicture(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400, 800);
        // The photo is already at the given Uri, so the result is RESULT_OK with null data; a
        // 400x800 picture again needs cropping.
        host.receiveResult(capture, Activity.RESULT_OK, null);
        cropInUCrop(host);
        assertCroppedSquare();
    }

    /** 裁剪后的图按 1:1 裁好, 以文件和它的 Uri 交给监听 */
    private void assertCroppedSquare() {
        File file = new File((String) answers.get(1));
        // The Uri must be the provider Uri of the returned file.
        assertEquals(FileProviderUtils.getUriForFile23(file), answers.get(0));
        Bitmap cropped = BitmapFactory.decodeFile(file.getPath());
        // Equal sides show the 1:1 crop, for example an 800x400 source giving a square.
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }

    /** 用 uCrop 给的 Intent 打开它的裁剪页, 等它读好图, 点 ✓, 等它写好裁剪结果, 再把它的结果交回 host */
    public static void cropInUCrop(ShadowActivity host) throws InterruptedException {
        Intent crop = host.getNextStartedActivityForResult().intent;
        // The popup's next request must be uCrop's activity, which is then built from that same
        // intent.
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        UCropView view = ucrop.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // uCrop loads the image in the background, so this waits until the crop view has a
        // drawable.
        waitFor(() -> view.getCropImageView().getDrawable() != null);
        shadowOf(ucrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        // Saving the crop also runs in the background, so this waits for the result intent.
        waitFor(() -> shadowOf(ucrop).getResultIntent() != null);
        Intent result = shadowOf(ucrop).getResultIntent();
        // On failure the message shows UCrop's error for that result.
        assertEquals(String.valueOf(UCrop.getError(result)), Activity.RESULT_OK, shadowOf(ucrop).getResultCode());
        // The result is delivered against the crop intent so it reaches the popup's
        // onActivityResult.
        host.receiveResult(crop, Activity.RESULT_OK, result);
    }

    @Test
    public void cameraRefusedForGoodShowsTheDeniedDialog() throws InterruptedException {
        // No camera permission is granted here, so choosing first shows the reason dialog, and its
        // right button goes on to the request.
        choose(R.id.take_photos_tv, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.right_btn).performClick();
        // AndPermission 在自己的线程里打开 BridgeActivity 向系统申请; 用户拒绝且不再询问
        waitFor(() -> host.peekNextStartedActivity() != null);
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, host.getNextStartedActivity()).setup().get();
        // The request code comes from the bridge's own request, so the denial answers that
        // request.
        int requestCode = shadowOf(bridge).getLastRequestedPermission().requestCode;
        bridge.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Waits until a new dialog has replaced the reason dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != reason);

        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        assertEquals("当前状态无法拍照，请在设置应用权限中允许使用相机权限",
                ((TextView) denied.findViewById(R.id.message_tv)).getText().toString());
        // A refusal sends nothing to the listener.
        assertTrue(answers.isEmpty());
    }

    /**
     * Idles the main looper and sleeps 10 ms up to 500 times, about 5 seconds, and returns even if
     * done never holds, leaving the caller's next assertion to fail.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
