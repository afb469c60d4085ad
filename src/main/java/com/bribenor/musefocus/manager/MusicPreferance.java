/*
 * Stores the fields of one SongDetail in a private preferences file and rebuilds a SongDetail from
 * them later. MediaController.startPlayer saves the song each time playback begins, so each save
 * replaces the previous one.
 */
package com.bribenor.musefocus.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bribenor.musefocus.model.SongDetail;

/**
 * Remembers the last song that started playing.
 */
public class MusicPreferance {

    /**
     * This file is separate from the one MySharedPreference uses.
     */
    private static final String PREF_NAME = "last_song";

    public static void saveLastSong(Context context, SongDetail song) {
        // The type is stored by name, so a song with a null type throws here. apply writes the
        // values in the background.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putInt("id", song.id)
                .putString("type", song.type.name())
                .putInt("image", song.image)
                .putString("file", song.file)
                .putString("category", song.category)
                .putString("title", song.title)
                .apply();
    }

    /**
     * The last song saved, or null when none has played yet.
     */
    public static SongDetail getLastSong(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The "file" key marks that a song has been saved.
        if (!preferences.contains("file")) {
            return null;
        }
        // The AssetManager is not saved, so it is taken from the context. The type is read back
        // with valueOf, and Sleep is used only when no type was stored.
        return new SongDetail(preferences.getInt("id", -1),
                SongDetail.Type.valueOf(preferences.getString("type", SongDetail.Type.Sleep.name())),
                context.getAssets(), preferences.getInt("image", 0), preferences.getString("file", null),
                preferences.getString("category", null), preferences.getString("title", null));
    }
}
