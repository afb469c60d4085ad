/*
 * Checks MainActivity end to end: what the start shows, how the permission answers decide whether
 * songs load, how the settings and alarm screens open and close, and how leaving or restarting
 * treats the player and the notification. Fragments are found under the tag their class name
 * gives. A private observer table of MyNotificationManager is read by reflection to tell whether
 * the activity listens for newly loaded songs.
 */
package com.bribenor.musefocus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.widget.TextView;

import com.bribenor.musefocus.AppTestCase;
import com.bribenor.musefocus.MusicPlayerReceiver;
import com.bribenor.musefocus.R;
import com.bribenor.musefocus.fragment.AlarmFragment;
import com.bribenor.musefocus.fragment.MoreOptionsFragment;
import com.bribenor.musefocus.fragment.SoundCatFragment;
import com.bribenor.musefocus.manager.MyNotificationManager;
import com.bribenor.musefocus.preferences.MySharedPreference;
import com.gauravk.audiovisualizer.visualizer.BaseVisualizer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class MainActivityTest extends AppTestCase {

    private Fragment fragment(Class<?> type) {
        // Returns null once the fragment is removed, which the back-press tests rely on.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private boolean observing() throws Exception {
        // observers maps an event id to its list of listeners; a missing list means nobody
        // registered for that id.
        SparseArray<?> observers = (SparseArray<?>) field(MyNotificationManager.class, "observers")
                .get(MyNotificationManager.getInstance());
        List<?> list = (List<?>) observers.get(MyNotificationManager.newaudioloaded);
        return list != null && list.contains(activity);
    }

    @Test
    public void startPlaysTheFirstSongWithItsTitleVisualizerAndButtons() throws Exception {
        launchGranted();
        assertTrue(fragment(SoundCatFragment.class).isVisible());
        assertEquals("Quiet Time", playing());
        assertFalse(player().isAudioPaused());
        assertEquals("Quiet Time", ((TextView) activity.findViewById(R.id.tv_sub_title)).getText().toString());
        assertTrue(visible(R.id.mv4));
        // Reads the view's private Visualizer to prove it was created and enabled; if set-up
        // failed, the field is null and this line throws.
        assertTrue(((Visualizer) field(BaseVisualizer.class, "visualizer")
                .get(activity.findViewById(R.id.mv4))).getEnabled());
        assertTrue(visible(R.id.pause));
        assertFalse(visible(R.id.play));
        assertTrue(observing());
    }

    @Test
    public void recordAudioGrantedInTheDialogLoadsTheSongs() {
        // Launching with no permissions leaves nothing loaded until a permission answer arrives.
        launch();
        assertNull(playing());
        // Granted in the shadow too, so any later permission check agrees with the result
        // delivered by hand.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Delivers the dialog's result directly, with request code 1, as the system would once the
        // user answers.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertEquals("Quiet Time", playing());
        assertEquals(4, activity.songList.size());
    }

    @Test
    public void refusedPermissionsLoadNothingAndTheScreenStillWorks() throws Exception {
        launch();
        // Both permissions refused: no songs load and the activity never registers as an observer,
        // yet the settings button still works.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle(0);
        assertNull(playing());
        assertFalse(observing());
        click(R.id.settings);
        assertTrue(fragment(MoreOptionsFragment.class).isVisible());
    }

    @Test
    public void settingsOpensTheSongChoicesAndBackClosesThem() {
        launchGranted();
        click(R.id.settings);
        assertTrue(fragment(MoreOptionsFragment.class).isVisible());
        // Back first closes the open fragment instead of finishing the activity.
        activity.onBackPressed();
        idle(0);
        assertNull(fragment(MoreOptionsFragment.class));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void everySongButtonPlaysItsSong() {
        launchGranted();
        click(R.id.settings);
        int[] buttons = {R.id.btn_r1, R.id.btn_r2, R.id.btn_r3, R.id.btn_f1, R.id.btn_f2, R.id.btn_f3,
                R.id.btn_g1, R.id.btn_g2, R.id.btn_g3, R.id.btn_s1, R.id.btn_s2, R.id.btn_s3};
        String[] songs = {"Winds", "Warm Light", "Still Lake", "Meditation", "Clear Mind", "Steady Flow",
                "Forest", "Serenity", "Morning Run", "Sad Winds", "Reflection", "Night Rain"};
        int[] categories = {R.string.rest, R.string.focus, R.string.going, R.string.sleep};
        // The buttons come in groups of three per category, so categories[i / 3] picks the
        // category. For i = 4, btn_f2 plays "Clear Mind", and 4 / 3 = 1 gives R.string.focus.
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(songs[i], playing());
            assertEquals(activity.getString(categories[i / 3]), player().getPlayingSongDetail().category);
            assertFalse(player().isAudioPaused());
        }
    }

    @Test
    public void alarmStopsTheMusicWhenItFires() throws Exception {
        launchGranted();
        click(R.id.alarm);
        AlarmFragment alarmFragment = (AlarmFragment) fragment(AlarmFragment.class);
        TextView status = (TextView) alarmFragment.getView().findViewById(R.id.tv_alarm_status);
        assertEquals(activity.getString(R.string.alarm_not_set), status.getText().toString());

        // Setting the alarm updates the status text, stores PREF_IS_ALARM_SET and schedules a
        // future alarm with AlarmManager.
        click(R.id.btn_set_alarm);
        assertEquals(activity.getString(R.string.alarm_set), status.getText().toString());
        assertTrue(MySharedPreference.getBooleanPreference(activity, "PREF_IS_ALARM_SET", false));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Fires the alarm's PendingIntent without moving the clock, as the system would when the
        // time came; this should pause playback and clear the flag.
        alarm.operation.send();
        idle(0);
        assertTrue(player().isAudioPaused());
        assertFalse(MySharedPreference.getBooleanPreference(activity, "PREF_IS_ALARM_SET", true));

        activity.onBackPressed();
        idle(0);
        assertNull(fragment(AlarmFragment.class));
        // Reopening the screen reads the cleared preference, so the status is back to not set.
        click(R.id.alarm);
        status = (TextView) fragment(AlarmFragment.class).getView().findViewById(R.id.tv_alarm_status);
        assertEquals(activity.getString(R.string.alarm_not_set), status.getText().toString());
    }

    @Test
    public void backWithNothingOpenLeavesAndLeavingReleasesThePlayer() {
        launchGranted();
        // With no fragment open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the activity must pause playback and cancel the notification with id 5.
        controller.pause().stop().destroy();
        assertTrue(player().isAudioPaused());
        assertNull(shadowOf((android.app.NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5));
    }

    @Test
    public void restartAfterANotificationCloseResyncsTheButtons() {
        launchGranted();
        controller.pause().stop();
        // Sends an explicit intent to the manifest receiver while the activity is stopped, as the
        // notification's close button does.
        activity.sendBroadcast(new Intent("musicplayer.close").setClass(activity, MusicPlayerReceiver.class));
        idle(0);
        // On coming back, isChangeInNotify is cleared and the buttons show the paused state that
        // the close left behind.
        controller.restart().start().resume();
        idle(0);
        assertFalse(player().isChangeInNotify);
        assertTrue(visible(R.id.play));
        assertFalse(visible(R.id.pause));
    }
}
