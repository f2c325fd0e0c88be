/*
 * Runs the app's cold start end to end, either as a JUnit test or through main, which turns the
 * test result into an exit status. StubServer is started in the class setup before anything
 * touches the application; with lazy application loading the application object is only built at
 * the first getApplication call in start, so its onCreate already finds the server. start then
 * opens the launcher activity and accepts the first dialog if one shows. It advances the main
 * looper past the splash delay and follows every activity the current one starts through launch.
 * Finally print writes the screen's visible text and the screen is saved as a PNG.
 */
package com.soldaren.videotemplate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.stubs.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * 启动命令 (README): 在 Robolectric 里像 Android 一样启动应用 -- 桩服务器, 清单里的 TemplateApplication,
 * MAIN/LAUNCHER 的 Activity; 首次启动的隐私弹窗点同意, 主线程跑过 2 秒开屏, 打印屏幕文字并存 target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    /**
     * Lets the start sequence run as a plain Java program: failure traces are printed first, then
     * the process exits with 0 only if every test passed and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Runs once for the class, before the test body's first getApplication call creates the
     * application.
     */
    @BeforeClass
    public static void startServers() {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        // 手机上 SD 卡已挂载 (Robolectric 默认没有), 然后按清单创建应用
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With lazy loading this call creates the application, so the mounted storage state set
        // just before is already in place when the application starts.
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Resolves the MAIN/LAUNCHER activity declared in the manifest; launch reads the class
        // name from this intent's component.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        // The latest dialog shown so far; null, or one no longer showing, means there is no prompt
        // to accept and the branch is skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView());
            System.out.println("-> 同意");
            // button1 is the positive button of an Android alert dialog, the one that agrees.
            dialog.findViewById(android.R.id.button1).performClick();
        }
        // Moves the main looper's clock forward 2.5 s, past the 2 s splash, so delayed tasks such
        // as the jump to the next screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Each call consumes one intent started by the current activity; the new activity becomes
        // current, so a chain splash to main is followed until the newest one starts nothing.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = launch(intent);
        }
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
        // real pixels. PNG is lossless, so the quality 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: target/start.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The unchecked cast assumes the component names an Activity subclass on the test
        // classpath; otherwise Class.forName throws or buildActivity fails.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== " + type.getSimpleName());
        // setup drives create, start, postCreate, resume and visible; the idle that follows runs
        // tasks those callbacks posted to the main thread.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first walk: a view that is not VISIBLE hides its whole subtree, and TextViews with
     * empty text print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
