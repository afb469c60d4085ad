/*
 * Runs the app once under Robolectric as a manual check with no assertions, and lends its host
 * set-up to the test base class. start grants the permissions and calls prepareHost before the
 * activity is built, because the app reads these while it starts. It then runs the activity
 * through create and resume, lets four simulated seconds of posted work run, reads the
 * MediaController singleton and the views, and draws the window into a PNG.
 */
package com.bribenor.musefocus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bribenor.musefocus.activity.MainActivity;
import com.bribenor.musefocus.manager.MediaController;
import com.bribenor.musefocus.model.SongDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, not a test: does the host's part (grants the permissions the app asks for, reports
 * GLES 2, gives the media player its media, runs the main looper), launches MainActivity from
 * its launcher intent, prints what the screen shows and writes target/start.png.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Host set-up shared with the tests: GLES 2 and media info for every data source.
     */
    public static void prepareHost(Application application) {
        ConfigurationInfo configurationInfo = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x20000 is 2.0.
        configurationInfo.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(configurationInfo);
        // Every data source reports a 60000 ms duration and no preparation delay, so a song ends
        // after 60 simulated seconds.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource dataSource) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Granted before the build, so the permission checks the app makes while it starts already
        // pass.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prepareHost(application);
        Intent launch = application.getPackageManager()
                .getLaunchIntentForPackage(application.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Advances the main looper's clock by four seconds and runs every task that falls due in
        // that span, including tasks the start posts with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        SongDetail song = MediaController.getInstance().getPlayingSongDetail();
        System.out.println("Launched: " + launch.getComponent().getClassName());
        System.out.println("Title: " + text(activity, R.id.tv_title));
        System.out.println("Sub-title: " + text(activity, R.id.tv_sub_title));
        // Prints "nothing" when no song is loaded; otherwise the paused flag picks the suffix.
        System.out.println("Playing: " + (song == null ? "nothing" : song.getTitle()
                + (MediaController.getInstance().isAudioPaused() ? " (paused)" : " (playing)")));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("Screen: " + fragment.getClass().getSimpleName()
                    + (fragment.isVisible() ? " (visible)" : ""));
        }

        View decor = activity.getWindow().getDecorView();
        // The decor view takes its size from the layout pass that setup runs; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity's layout.
     */
    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
