/*
 * Drives the MediaController singleton directly, without launching the activity, and records what
 * it reports through an observer registered with MyNotificationManager. The observer turns each
 * event into an "id:title" string, or "loaded:title" for newSongLoaded, so a test can check both
 * which events came and their order. Each restSongs call gives a fresh list from
 * PhoneMediaControl.
 */
package com.bribenor.musefocus.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bribenor.musefocus.AppTestCase;
import com.bribenor.musefocus.model.SongDetail;
import com.bribenor.musefocus.preferences.MySharedPreference;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MediaControllerTest extends AppTestCase {

    private final List<String> events = new ArrayList<>();

    private final MyNotificationManager.NotificationCenterDelegate observer =
            new MyNotificationManager.NotificationCenterDelegate() {
                @Override
                public void didReceivedNotification(int id, Object... args) {
                    // args[0] is cast to SongDetail, so an event whose first argument is not a
                    // song fails the test with ClassCastException.
                    events.add(id + ":" + ((SongDetail) args[0]).getTitle());
                }

                @Override
                public void newSongLoaded(Object... args) {
                    events.add("loaded:" + ((SongDetail) args[0]).getTitle());
                }
            };

    /**
     * All five player event ids, so one loop can add the observer for each and another can remove
     * it.
     */
    private static final int[] EVENTS = {MyNotificationManager.audioDidReset,
            MyNotificationManager.audioPlayStateChanged, MyNotificationManager.audioDidStarted,
            MyNotificationManager.audioProgressDidChanged, MyNotificationManager.newaudioloaded};

    private ArrayList<SongDetail> restSongs() {
        return new ArrayList<>(PhoneMediaControl.getRestSongs(application));
    }

    @Test
    public void observersGetEachPlayerEventUntilRemoved() {
        for (int id : EVENTS) {
            MyNotificationManager.getInstance().addObserver(observer, id);
        }
        SongDetail winds = restSongs().get(0);
        player().playAudio(winds);
        // The load event arrives during playAudio itself, before any idling; the other events need
        // the looper to run.
        assertEquals("[loaded:Winds]", events.toString());
        idle(0);
        // The last played song is saved once the posted work runs.
        assertEquals("Winds", MusicPreferance.getLastSong(application).getTitle());
        // After one second exactly one progress event has arrived, as the expected list below
        // shows.
        idle(1000);
        player().pauseAudio(winds);
        player().cleanupPlayer(application, true, true);
        // Expected order: load, start, one progress, a play-state change from the pause, and a
        // reset from cleanup.
        assertEquals("[loaded:Winds, " + MyNotificationManager.audioDidStarted + ":Winds, "
                + MyNotificationManager.audioProgressDidChanged + ":Winds, "
                + MyNotificationManager.audioPlayStateChanged + ":Winds, "
                + MyNotificationManager.audioDidReset + ":Winds]", events.toString());

        for (int id : EVENTS) {
            MyNotificationManager.getInstance().removeObserver(observer, id);
        }
        player().playAudio(restSongs().get(1));
        idle(2000);
        // Still 5: once removed, the observer gets nothing, even across two seconds of playing.
        assertEquals(5, events.size());
    }

    @Test
    public void playlistWrapsBothWaysAndAnEndedSongPlaysTheNext() {
        ArrayList<SongDetail> songs = restSongs();
        // Starts at Winds, index 0 of the rest songs.
        player().setPlaylist(songs, songs.get(0), -1);
        // Previous from the first song wraps to the last, "Still Lake", and next from there wraps
        // back to "Winds".
        player().playPreviousSong();
        assertEquals("Still Lake", playing());
        player().playNextSong();
        assertEquals("Winds", playing());
        // 61 s passes the 60000 ms duration that prepareHost sets, so the song completes and the
        // next one, "Warm Light", starts.
        idle(61000);
        assertEquals("Warm Light", playing());
        assertFalse(player().isAudioPaused());
    }

    @Test
    public void onlyTheCurrentSongPausesAndPlayingItAgainResumes() {
        ArrayList<SongDetail> songs = restSongs();
        // A null song is ignored and leaves nothing playing.
        player().playAudio(null);
        assertNull(player().getPlayingSongDetail());
        player().playAudio(songs.get(0));
        idle(0);
        // pauseAudio returns false and leaves playback running for a song that is not the current
        // one.
        assertFalse(player().pauseAudio(songs.get(1)));
        assertFalse(player().isAudioPaused());
        assertTrue(player().pauseAudio(songs.get(0)));
        events.clear();
        MyNotificationManager.getInstance().addObserver(observer, MyNotificationManager.newaudioloaded);
        // Playing the paused current song resumes it without loading it again, so no
        // newaudioloaded event arrives.
        player().playAudio(songs.get(0));
        assertFalse(player().isAudioPaused());
        assertTrue(events.isEmpty());
    }

    @Test
    public void favouriteCheckReportsThePreference() {
        SongDetail winds = restSongs().get(0);
        final List<Object> answers = new ArrayList<>();
        // The callback is called before the next line runs, so answers fills without idling; the
        // flag lives under PREF_FAVORITE_ plus the song id and reads false by default.
        player().checkIsFavorite(application, winds, answers::add);
        MySharedPreference.setBooleanPreference(application, "PREF_FAVORITE_" + winds.id, true);
        player().checkIsFavorite(application, winds, answers::add);
        assertEquals("[false, true]", answers.toString());
    }
}
