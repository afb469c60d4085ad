/*
 * Supplies the app's built-in track catalogue as SongDetail objects that read bundled asset files
 * through the context's AssetManager. A lazily created singleton builds a four-track starter list,
 * one track per mood type, and pushes it to a single static listener. That listener must be
 * registered with setPhonemediacontrolinterface before loadMusicList runs. Static helpers return
 * three more tracks for each of the Rest, Focus, GO and Sleep types.
 */
package com.bribenor.musefocus.manager;

import android.content.Context;
import android.database.Cursor;

import com.bribenor.musefocus.R;
import com.bribenor.musefocus.model.SongDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneMediaControl {

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed object.
     */
    private static volatile PhoneMediaControl Instance = null;
    private Context context;

    public static PhoneMediaControlInterface phonemediacontrolinterface;

    public interface PhoneMediaControlInterface {
        void loadSongsComplete(ArrayList<SongDetail> list);
    }

    /**
     * Double-checked locking: the unlocked read keeps later calls cheap, and the second read under
     * the lock stops two threads that both saw null from each creating an instance. The lock is
     * MediaController.class, so this shares a monitor with any other code synchronizing on that
     * class.
     */
    public static PhoneMediaControl getInstance() {
        PhoneMediaControl localInstance = Instance;
        if (localInstance == null) {
            synchronized (MediaController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new PhoneMediaControl();
                }
            }
        }
        return localInstance;
    }

    /**
     * Builds the list and hands it over on the calling thread, so the listener runs before this
     * returns. The list order is Sleep, GO, Focus, Rest, set by the add calls rather than by the
     * ids 0, 1, 2 and 4. With no listener registered, the call fails with NullPointerException,
     * which the catch prints, and the list is discarded.
     */
    public void loadMusicList(Context context) {
        ArrayList<SongDetail> audioList = new ArrayList<SongDetail>();
        try {

            SongDetail s1 = new SongDetail(0, SongDetail.Type.Sleep, context.getAssets(), R.drawable.notify_sleep, "sleep1.mp3", context.getString(R.string.sleep), "Quiet Time");
            SongDetail s2 = new SongDetail(1, SongDetail.Type.Focus, context.getAssets(), R.drawable.notify_focus, "focus1.mp3", context.getString(R.string.focus), "Deep Meditation");
            SongDetail s3= new SongDetail(2, SongDetail.Type.GO, context.getAssets(), R.drawable.notify_go, "go1.mp3", context.getString(R.string.going), "Breathe In Me");
            SongDetail s4 = new SongDetail(4, SongDetail.Type.Rest, context.getAssets(), R.drawable.notify_rest, "rest1.mp3", context.getString(R.string.rest), "Healing Water");

            audioList.add(s1);
            audioList.add(s3);
            audioList.add(s2);
            audioList.add(s4);
            // Only the listener current at this moment receives the list; setting one afterwards
            // does not replay it.
            phonemediacontrolinterface.loadSongsComplete(audioList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Cursor cursor = null;

    public PhoneMediaControl() {
    }

    /**
     * Copying Arrays.asList into a new ArrayList gives callers a resizable list, since the asList
     * view cannot grow or shrink. Every call builds fresh objects. Ids 5 to 7 here continue after
     * the starter list.
     */
    public static List<SongDetail> getRestSongs(Context context) {
        return new ArrayList<SongDetail>(Arrays.asList(
                new SongDetail(5, SongDetail.Type.Rest, context.getAssets(), R.drawable.rest3, "rest2.mp3", context.getString(R.string.rest), "Winds"),
                new SongDetail(6, SongDetail.Type.Rest, context.getAssets(), R.drawable.rest3, "rest3.mp3", context.getString(R.string.rest), "Warm Light"),
                new SongDetail(7, SongDetail.Type.Rest, context.getAssets(), R.drawable.rest3, "rest4.mp3", context.getString(R.string.rest), "Still Lake")

        ));
    }

    /**
     * Ids 8 to 10; all three tracks share the focus3 drawable.
     */
    public static List<SongDetail> getFocusSongs(Context context) {
        return new ArrayList<SongDetail>(Arrays.asList(
                new SongDetail(8, SongDetail.Type.Focus, context.getAssets(), R.drawable.focus3, "focus2.mp3", context.getString(R.string.focus), "Meditation"),
                new SongDetail(9, SongDetail.Type.Focus, context.getAssets(), R.drawable.focus3, "focus3.mp3", context.getString(R.string.focus), "Clear Mind"),
                new SongDetail(10, SongDetail.Type.Focus, context.getAssets(), R.drawable.focus3, "focus4.mp3", context.getString(R.string.focus), "Steady Flow")

        ));
    }

    /**
     * Ids 11 to 13; the label comes from R.string.going, matching the GO starter track.
     */
    public static List<SongDetail> getGoSongs(Context context) {
        return new ArrayList<SongDetail>(Arrays.asList(
                new SongDetail(11, SongDetail.Type.GO, context.getAssets(), R.drawable.go3, "go2.mp3", context.getString(R.string.going), "Forest"),
                new SongDetail(12, SongDetail.Type.GO, context.getAssets(), R.drawable.go3, "go3.mp3", context.getString(R.string.going), "Serenity"),
                new SongDetail(13, SongDetail.Type.GO, context.getAssets(), R.drawable.go3, "go4.mp3", context.getString(R.string.going), "Morning Run")

        ));
    }

    /**
     * Ids 14 to 16, the highest in the catalogue, so ids stay unique across all categories.
     */
    public static List<SongDetail> getSleepSongs(Context context) {
        return new ArrayList<SongDetail>(Arrays.asList(
                new SongDetail(14, SongDetail.Type.Sleep, context.getAssets(), R.drawable.sleep3, "sleep2.mp3", context.getString(R.string.sleep), "Sad Winds"),
                new SongDetail(15, SongDetail.Type.Sleep, context.getAssets(), R.drawable.sleep3, "sleep3.mp3", context.getString(R.string.sleep), "Reflection"),
                new SongDetail(16, SongDetail.Type.Sleep, context.getAssets(), R.drawable.sleep3, "sleep4.mp3", context.getString(R.string.sleep), "Night Rain")

        ));
    }

    public static PhoneMediaControlInterface getPhonemediacontrolinterface() {
        return phonemediacontrolinterface;
    }

    /**
     * Replaces the one global listener; a later call silently overrides an earlier one, and
     * passing null makes loadMusicList fail.
     */
    public static void setPhonemediacontrolinterface(PhoneMediaControlInterface phonemediacontrolinterface) {
        PhoneMediaControl.phonemediacontrolinterface = phonemediacontrolinterface;
    }

}
