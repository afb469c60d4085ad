package com.bribenor.musefocus;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for MediaController, whose callers (buttons, the receiver) hand
 * it none when it updates the playback notification or saves the last song.
 */
public class MuseFocusApplication extends Application {

    /**
     * Null until onCreate runs; MediaController reads it whenever a song starts or the
     * notification changes.
     */
    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }
}
