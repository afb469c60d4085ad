/*
 * Base for the app's Robolectric tests. It resets shared state before each test, then lets
 * subclasses launch MainActivity with a chosen set of permissions and drive it through clicks and
 * clock steps. The player helpers go through MediaController.getInstance().
 */
package com.bribenor.musefocus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bribenor.musefocus.activity.MainActivity;
import com.bribenor.musefocus.manager.MediaController;
import com.bribenor.musefocus.manager.MyNotificationManager;
import com.bribenor.musefocus.model.SongDetail;
import com.bribenor.musefocus.permissionHandling.PermissionsManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Starts MainActivity from its launcher intent as AppLauncher does, with fresh app singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application application;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetApp() throws Exception {
        // Static singletons outlive a single test in the same JVM. Nulling them by reflection
        // keeps one test's player, observers and pending permission requests from reaching the
        // next test, and renaming any of these fields breaks every test at run time.
        setStatic(MediaController.class, "Instance", null);
        setStatic(MyNotificationManager.class, "Instance", null);
        ((List<?>) field(PermissionsManager.class, "pending").get(PermissionsManager.getInstance())).clear();
        application = RuntimeEnvironment.getApplication();
        // Must come before launch, since the activity reads these host settings while it starts.
        AppLauncher.prepareHost(application);
    }

    /**
     * Launches the app, granting first the given permissions, and runs what the start posts.
     */
    protected MainActivity launch(String... granted) {
        // With no arguments nothing is granted, which lets a test start the app with permissions
        // still refused.
        shadowOf(application).grantPermissions(granted);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // idle(0) runs the tasks already due, but none that were posted with a delay.
        idle(0);
        return activity;
    }

    protected MainActivity launchGranted() {
        return launch(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Moves the simulated clock forward by millis and runs, in order, every main-looper task due
     * by then.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idling after the click runs the work the click handler posts, so the next assertion sees its
     * result.
     */
    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    protected boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static MediaController player() {
        return MediaController.getInstance();
    }

    protected static String playing() {
        SongDetail song = player().getPlayingSongDetail();
        return song == null ? null : song.getTitle();
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones, and
     * setAccessible lets tests read and write private fields.
     */
    protected static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
