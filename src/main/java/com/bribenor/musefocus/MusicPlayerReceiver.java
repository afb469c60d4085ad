/*
 * Turns hardware media-button presses and app or system broadcasts into playback commands on the
 * shared MediaController singleton. A media-button intent is first reduced to its key-down
 * KeyEvent, and the key code picks toggle, play, pause, next or previous. Other intents are
 * matched by action string: the "musicplayer.*" actions, the system "audio becoming noisy" action
 * and "notify.alarm". The alarm action also clears the PREF_IS_ALARM_SET preference after pausing.
 */
package com.bribenor.musefocus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.bribenor.musefocus.manager.MediaController;
import com.bribenor.musefocus.preferences.MySharedPreference;

public class MusicPlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // Media-button intents with no extras, or no KeyEvent in them, are dropped without any
            // playback change.
            if (intent.getExtras() == null) {
                return;
            }
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) {
                return;
            }
            // One press sends both a down and an up event, so handling only ACTION_DOWN makes each
            // press trigger one action instead of two.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The headset hook button acts like play/pause: if audio is paused the current
                // song plays, otherwise it is paused.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (MediaController.getInstance().isAudioPaused()) {
                        MediaController.getInstance().playAudio(MediaController.getInstance()
                                .getPlayingSongDetail());
                    } else {
                        MediaController.getInstance().pauseAudio(MediaController.getInstance()
                                .getPlayingSongDetail());
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    MediaController.getInstance().playAudio(MediaController.getInstance()
                            .getPlayingSongDetail());
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    MediaController.getInstance().pauseAudio(MediaController.getInstance()
                            .getPlayingSongDetail());
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    MediaController.getInstance().playNextSong();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    MediaController.getInstance().playPreviousSong();
                    break;
            }
        } else if (intent.getAction().equals("musicplayer.play")) {
            MediaController.getInstance().playAudio(MediaController.getInstance()
                    .getPlayingSongDetail());
        } else if (intent.getAction().equals("musicplayer.pause")
                || intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            MediaController.getInstance().pauseAudio(MediaController.getInstance()
                    .getPlayingSongDetail());
        } else if (intent.getAction().equals("musicplayer.next")) {
            MediaController.getInstance().playNextSong();
        } else if (intent.getAction().equals("musicplayer.close")) {
            MediaController.getInstance().cleanupPlayer(context, true, true);
        } else if (intent.getAction().equals("musicplayer.previous")) {
            MediaController.getInstance().playPreviousSong();
        } else if (intent.getAction().equals("notify.alarm")) {
            MediaController.getInstance().pauseAudio(MediaController.getInstance().getPlayingSongDetail());
            // The alarm pauses the current song and then records that no alarm is set any more.
            MySharedPreference.setBooleanPreference(context, "PREF_IS_ALARM_SET", false);
        }
    }
}
