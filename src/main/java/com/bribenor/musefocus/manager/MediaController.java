/*
 * A single shared player that opens a song from the app's assets, prepares it asynchronously and
 * starts it in onPrepared unless a pause arrived first. Every start goes through startPlayer,
 * which saves the song as the last one, registers the media button receiver, tells the listener,
 * redraws the notification and starts the progress timer. The fields audioPlayer, isPrepared,
 * isPaused and playingSongDetail describe one song at a time and are changed together by
 * playAudio, pauseAudio, resumeAudio and cleanupPlayer. When a song finishes, the next one in the
 * playlist plays. MuseFocusApplication.applicationContext must be set before the first song
 * starts.
 */
package com.bribenor.musefocus.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.bribenor.musefocus.MuseFocusApplication;
import com.bribenor.musefocus.MusicPlayerReceiver;
import com.bribenor.musefocus.R;
import com.bribenor.musefocus.interfaces.ICallBack;
import com.bribenor.musefocus.model.SongDetail;
import com.bribenor.musefocus.preferences.MySharedPreference;

import java.util.ArrayList;

/**
 * The one player of the app: plays songs from a playlist, tells its OnAudioInitialize listener
 * and the MyNotificationManager observers what happens, and keeps the playback notification in
 * step. Called on the main thread.
 */
public class MediaController {

    /**
     * The same id is used to post the notification in updateNotification and to cancel it in
     * cleanupPlayer.
     */
    private static final int NOTIFICATION_ID = 5;

    /**
     * Volatile, so a thread that reads a non-null value also sees a fully built controller.
     */
    private static volatile MediaController Instance = null;

    /**
     * Set whenever the playback notification changes; MainActivity.onRestart clears it and
     * re-syncs its buttons.
     */
    public boolean isChangeInNotify = false;

    private MediaPlayer audioPlayer;
    /**
     * True only from onPrepared of the current player until releasePlayer; it gates start and
     * pause calls on the player.
     */
    private boolean isPrepared;
    /**
     * Starts true because nothing is playing yet. playAudio sets it false before preparing, so it
     * also records whether a start is wanted once the player is ready.
     */
    private boolean isPaused = true;
    private SongDetail playingSongDetail;
    /**
     * A private copy of the list handed to setPlaylist, so later changes to the caller's list have
     * no effect here.
     */
    private ArrayList<SongDetail> playlist = new ArrayList<SongDetail>();
    /**
     * -1 until a position is given or the song is found in the playlist.
     */
    private int currentPlaylistNum = -1;
    private OnAudioInitialize onAudioInitialize;
    /**
     * Bound to the main looper, so progressTimer runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posts audioProgressDidChanged about once a second while a song plays.
     */
    private final Runnable progressTimer = new Runnable() {
        @Override
        public void run() {
            // The chain stops rescheduling itself once the song is paused, released or not yet
            // prepared.
            if (audioPlayer != null && isPrepared && !isPaused) {
                MyNotificationManager.getInstance().postNotificationName(
                        MyNotificationManager.audioProgressDidChanged, playingSongDetail,
                        audioPlayer.getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    public interface OnAudioInitialize {
        /**
         * The song is prepared; audioSessionId is the player's session, for the visualizers.
         */
        void onAudioPrep(SongDetail songDetail, int audioSessionId);

        void onAudioPlay(SongDetail songDetail);

        void onAudioPause(SongDetail songDetail);

        void onAudioClose(SongDetail songDetail);
    }

    public static MediaController getInstance() {
        // Reading the volatile field into a local means the fast path reads it only once. The
        // second check inside the lock stops two racing threads from each creating a controller.
        MediaController localInstance = Instance;
        if (localInstance == null) {
            synchronized (MediaController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MediaController();
                }
            }
        }
        return localInstance;
    }

    /**
     * There is one listener at a time, and a new one replaces the old. Passing null stops these
     * callbacks.
     */
    public void setOnAudioLoadComplete(OnAudioInitialize onAudioInitialize) {
        this.onAudioInitialize = onAudioInitialize;
    }

    /**
     * The list becomes the playlist and songDetail plays. A position of -1 means that the song's
     * place in the list is looked up.
     */
    public void setPlaylist(ArrayList<SongDetail> list, SongDetail songDetail, int position) {
        playlist = new ArrayList<SongDetail>(list);
        currentPlaylistNum = position;
        // If the song is in the list, playAudio overwrites the given position with its index. For
        // example, with the list [A, B, C], position 0 and song C, currentPlaylistNum ends up as
        // 2.
        playAudio(songDetail);
    }

    /**
     * The current song resumes if it is paused; any other song is opened from its asset,
     * prepared asynchronously and started once prepared. A null song does nothing.
     */
    public boolean playAudio(final SongDetail songDetail) {
        if (songDetail == null) {
            return false;
        }
        int index = indexInPlaylist(songDetail);
        if (index >= 0) {
            currentPlaylistNum = index;
        }
        // For the current song with a live player, a playing song is left alone and returns true,
        // and a paused one resumes. After cleanupPlayer the player is null, so the song is opened
        // again below.
        if (audioPlayer != null && isPlayingAudio(songDetail)) {
            return !isPaused || resumeAudio(songDetail);
        }
        // Releasing the old player also clears isPrepared, so the new player is not started before
        // its own onPrepared.
        releasePlayer();
        playingSongDetail = songDetail;
        isPaused = false;
        // Observers receive this through newSongLoaded, before preparation begins.
        MyNotificationManager.getInstance().postNotificationName(MyNotificationManager.newaudioloaded,
                songDetail);
        try {
            audioPlayer = new MediaPlayer();
            // If openFd or setDataSource throws an IOException, the catch below handles it.
            AssetFileDescriptor descriptor = songDetail.openFd();
            try {
                audioPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
            } finally {
                // The descriptor is closed right after setDataSource, also when that call throws.
                descriptor.close();
            }
            audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // A player replaced before it was prepared is already released.
                    if (mediaPlayer != audioPlayer) {
                        return;
                    }
                    isPrepared = true;
                    if (onAudioInitialize != null) {
                        onAudioInitialize.onAudioPrep(songDetail, mediaPlayer.getAudioSessionId());
                    }
                    // A pause that came while preparing keeps the song paused.
                    if (!isPaused) {
                        startPlayer();
                        MyNotificationManager.getInstance().postNotificationName(
                                MyNotificationManager.audioDidStarted, songDetail);
                    }
                }
            });
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playNextSong();
                }
            });
            // Returns at once. A true result means preparation has begun, not that sound is
            // playing.
            audioPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the player is released and the state is marked paused. playingSongDetail
            // still names the song that failed.
            releasePlayer();
            isPaused = true;
            return false;
        }
    }

    public boolean pauseAudio(SongDetail songDetail) {
        if (!isPlayingAudio(songDetail)) {
            return false;
        }
        // While the song is still preparing, the player is left untouched. Setting isPaused below
        // makes onPrepared skip the start.
        if (audioPlayer != null && isPrepared && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        isPaused = true;
        handler.removeCallbacks(progressTimer);
        if (onAudioInitialize != null) {
            onAudioInitialize.onAudioPause(songDetail);
        }
        MyNotificationManager.getInstance().postNotificationName(MyNotificationManager.audioPlayStateChanged,
                songDetail);
        // After cleanupPlayer there is no player, so pausing does not bring the notification back.
        if (audioPlayer != null) {
            updateNotification();
        }
        return true;
    }

    /**
     * Resumes the paused current song; one still preparing starts once prepared.
     */
    public boolean resumeAudio(SongDetail songDetail) {
        // Fails when the player was released (playAudio reopens it), when the song is a different
        // one, or when it is not paused.
        if (audioPlayer == null || !isPlayingAudio(songDetail) || !isPaused) {
            return false;
        }
        isPaused = false;
        // If the player is not yet prepared, onPrepared starts it because isPaused is now false.
        if (isPrepared) {
            startPlayer();
        }
        MyNotificationManager.getInstance().postNotificationName(MyNotificationManager.audioPlayStateChanged,
                songDetail);
        return true;
    }

    public boolean isAudioPaused() {
        return isPaused;
    }

    public boolean isPlayingAudio(SongDetail songDetail) {
        // Songs are compared by id, so two SongDetail objects with the same id count as the same
        // song.
        return songDetail != null && playingSongDetail != null && playingSongDetail.id == songDetail.id;
    }

    public SongDetail getPlayingSongDetail() {
        return playingSongDetail;
    }

    /**
     * Next and previous go round the playlist.
     */
    public void playNextSong() {
        // This guard also avoids a modulo by zero.
        if (playlist.isEmpty()) {
            return;
        }
        // With 3 songs, position 2 wraps to 0, and -1 becomes 0.
        currentPlaylistNum = (currentPlaylistNum + 1) % playlist.size();
        playAudio(playlist.get(currentPlaylistNum));
    }

    public void playPreviousSong() {
        if (playlist.isEmpty()) {
            return;
        }
        // Math.max makes -1 act like 0. With 3 songs: 0 gives (0 - 1 + 3) % 3 = 2, -1 also gives
        // 2, and 1 gives 0.
        currentPlaylistNum = (Math.max(currentPlaylistNum, 0) - 1 + playlist.size()) % playlist.size();
        playAudio(playlist.get(currentPlaylistNum));
    }

    /**
     * Releases the player. notify: tell the listener (onAudioClose) and the observers
     * (audioDidReset); removeNotification: remove the playback notification. The song stays the
     * current one, so playing it again opens it anew.
     */
    public void cleanupPlayer(Context context, boolean notify, boolean removeNotification) {
        handler.removeCallbacks(progressTimer);
        releasePlayer();
        // With the player gone and isPaused true, resumeAudio returns false and playAudio reopens
        // the song.
        isPaused = true;
        if (removeNotification) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(NOTIFICATION_ID);
            isChangeInNotify = true;
        }
        if (notify) {
            if (onAudioInitialize != null) {
                // playingSongDetail is null here if no song was ever played.
                onAudioInitialize.onAudioClose(playingSongDetail);
            }
            MyNotificationManager.getInstance().postNotificationName(MyNotificationManager.audioDidReset,
                    playingSongDetail);
        }
    }

    /**
     * Tells callBack, when given, whether the song is marked favourite in the preferences.
     */
    public void checkIsFavorite(Context context, SongDetail songDetail, ICallBack callBack) {
        if (songDetail != null && callBack != null) {
            // The key joins the prefix and the id, so id 7 reads "PREF_FAVORITE_7". It defaults to
            // false.
            callBack.onComplete(MySharedPreference.getBooleanPreference(context,
                    "PREF_FAVORITE_" + songDetail.id, false));
        }
    }

    private void startPlayer() {
        // A static context from the Application; it is null until Application.onCreate has run.
        Context context = MuseFocusApplication.applicationContext;
        audioPlayer.start();
        // Runs after start, so a song is saved as the last one only once it actually begins to
        // play.
        MusicPreferance.saveLastSong(context, playingSongDetail);
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(
                new ComponentName(context, MusicPlayerReceiver.class));
        if (onAudioInitialize != null) {
            onAudioInitialize.onAudioPlay(playingSongDetail);
        }
        updateNotification();
        // Removing the timer first keeps a single timer chain running; its first tick comes one
        // second after the start.
        handler.removeCallbacks(progressTimer);
        handler.postDelayed(progressTimer, 1000);
    }

    private void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        // Cleared even when there was no player.
        isPrepared = false;
    }

    private int indexInPlaylist(SongDetail songDetail) {
        for (int i = 0; i < playlist.size(); i++) {
            // The first entry with the same id wins if the list holds duplicates.
            if (playlist.get(i).id == songDetail.id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the current song with previous, play or pause, next and close actions, each a
     * musicplayer.* broadcast to MusicPlayerReceiver.
     */
    private void updateNotification() {
        Context context = MuseFocusApplication.applicationContext;
        // playingSongDetail must be set here. The notification is ongoing while the song plays, so
        // it cannot be swiped away then; once paused, it can be dismissed, and the middle action
        // switches between play and pause.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(playingSongDetail.image)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), playingSongDetail.image))
                .setContentTitle(playingSongDetail.getTitle())
                .setOngoing(!isPaused)
                .addAction(android.R.drawable.ic_media_previous, context.getString(R.string.previous),
                        playerAction(context, "musicplayer.previous"))
                .addAction(isPaused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause,
                        context.getString(isPaused ? R.string.play : R.string.pause),
                        playerAction(context, isPaused ? "musicplayer.play" : "musicplayer.pause"))
                .addAction(android.R.drawable.ic_media_next, context.getString(R.string.next),
                        playerAction(context, "musicplayer.next"))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.close),
                        playerAction(context, "musicplayer.close"));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, builder.build());
        // MainActivity reads this flag to know that its buttons may be out of step with the
        // notification.
        isChangeInNotify = true;
    }

    private PendingIntent playerAction(Context context, String action) {
        Intent intent = new Intent(action).setClass(context, MusicPlayerReceiver.class);
        // The request code is taken from the action string. FLAG_UPDATE_CURRENT reuses an existing
        // PendingIntent for the same action when the notification is rebuilt.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
