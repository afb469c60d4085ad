/*
 * Checks that media-button broadcasts, the audio-becoming-noisy broadcast and the notification's
 * action buttons control the MediaController singleton. Each step sends a broadcast or fires a
 * notification PendingIntent, then runs the main looper so the receiver's work lands before the
 * assertion. The start plays "Quiet Time", and next moves to "Breathe In Me".
 */
package com.bribenor.musefocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class MusicPlayerReceiverTest extends AppTestCase {

    /**
     * Sends an implicit media-button broadcast carrying the key event, then idles so the
     * receiver's posted work finishes.
     */
    private void key(int action, int code) {
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        idle(0);
    }

    private Notification notification() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only the first notification is read; the result is null when none is posted, as after
        // the close action.
        return notifications.size() == 0 ? null : notifications.getAllNotifications().get(0);
    }

    private void tapAction(int index) throws Exception {
        // Sends the action's PendingIntent directly, as a tap would, and throws
        // NullPointerException if no notification is shown.
        notification().actions[index].actionIntent.send();
        idle(0);
    }

    @Test
    public void mediaButtonsAndBecomingNoisyDriveThePlayer() {
        launchGranted();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player().isAudioPaused());
        // The key-up half of the press leaves the state alone, so only down events toggle.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player().isAudioPaused());
        // HEADSETHOOK acts like play/pause here: from paused, it resumes.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(player().isAudioPaused());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(player().isAudioPaused());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertFalse(player().isAudioPaused());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Breathe In Me", playing());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Quiet Time", playing());

        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(0);
        assertTrue(player().isAudioPaused());
    }

    @Test
    public void notificationShowsTheSongAndItsActionsDriveThePlayer() throws Exception {
        launchGranted();
        Notification shown = notification();
        assertEquals("Quiet Time", shown.extras.getString(Notification.EXTRA_TITLE));
        // As the taps below show, the four actions are, in order, previous, play/pause, next and
        // close.
        assertEquals(4, shown.actions.length);
        assertEquals("Pause", shown.actions[1].title.toString());

        tapAction(2);
        assertEquals("Breathe In Me", playing());
        assertEquals("Breathe In Me", notification().extras.getString(Notification.EXTRA_TITLE));
        tapAction(0);
        assertEquals("Quiet Time", playing());
        tapAction(1);
        assertTrue(player().isAudioPaused());
        assertEquals("Play", notification().actions[1].title.toString());
        tapAction(1);
        assertFalse(player().isAudioPaused());

        // Cleared first, so the assertion after close proves that the close action set it.
        player().isChangeInNotify = false;
        tapAction(3);
        assertEquals(null, notification());
        assertTrue(player().isAudioPaused());
        assertTrue(player().isChangeInNotify);
    }
}
