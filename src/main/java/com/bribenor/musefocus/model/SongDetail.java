package com.bribenor.musefocus.model;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;

/**
 * One bundled song: its asset file, the image shown for it and the category it belongs to.
 */
public class SongDetail {

    /**
     * MusicPreferance stores these names as text and reads them with valueOf, so renaming one
     * breaks loading a saved song.
     */
    public enum Type { Rest, Focus, GO, Sleep }

    public int id;
    public Type type;
    public int image;
    public String file;
    public String category;
    public String title;
    /**
     * Kept so openFd needs no context.
     */
    private AssetManager assets;

    public SongDetail(int id, Type type, AssetManager assets, int image, String file,
                      String category, String title) {
        this.id = id;
        this.type = type;
        this.assets = assets;
        this.image = image;
        this.file = file;
        this.category = category;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Opens the song's asset for MediaPlayer.setDataSource; the caller closes it.
     */
    public AssetFileDescriptor openFd() throws IOException {
        // The file must be an uncompressed asset for openFd; otherwise it throws.
        return assets.openFd(file);
    }
}
