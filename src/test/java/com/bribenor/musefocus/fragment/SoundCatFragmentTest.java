/*
 * Checks the category screen. Tapping a category frame plays its song and shows its visualizer,
 * and the icon animation finishes within four simulated seconds. A finished icon opens a song
 * dialog, and the play, pause and background-touch controls act on the players. Each step clicks
 * or touches a view, idles the main looper, and then reads fragment fields, view visibility or the
 * MediaController singleton.
 */
package com.bribenor.musefocus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bribenor.musefocus.AppTestCase;
import com.bribenor.musefocus.R;
import com.skyfishjy.library.RippleBackground;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class SoundCatFragmentTest extends AppTestCase {

    private SoundCatFragment fragment() {
        // Looks the fragment up by the tag its class name gives; the result is null if the
        // fragment is not added.
        return (SoundCatFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SoundCatFragment.class.getName());
    }

    @Test
    public void categoryTapPlaysItsSongDrawsItsIconAndPausesWhenPlaying() {
        launchGranted();
        click(R.id.fl_m1);
        assertEquals("Healing Water", playing());
        // rawId holds the raw resource of the chosen category.
        assertEquals(R.raw.sound1, fragment().rawId);
        assertTrue(visible(R.id.mv1));
        assertFalse(visible(R.id.mv4));
        // Right after the tap isStartAnim is still false; it turns true only once the animation
        // has run.
        assertFalse(fragment().isStartAnim);

        // Four seconds cover the icon animation, after which the finished icon m1_2 replaces m1_0.
        idle(4000);
        assertTrue(visible(R.id.m1_2));
        assertFalse(visible(R.id.m1_0));
        assertTrue(fragment().isStartAnim);

        // Tapping the icon of the category already playing pauses it rather than switching songs.
        click(R.id.m1);
        assertEquals("Healing Water", playing());
        assertTrue(player().isAudioPaused());
    }

    @Test
    public void tapsAreIgnoredWhileAnIconAnimates() {
        launchGranted();
        click(R.id.m3);
        click(R.id.fl_m2);
        assertEquals("Breathe In Me", playing());
        idle(4000);
        // The first fl_m2 tap, made right after m3, played "Breathe In Me"; the same tap made
        // after the animation has run gives "Deep Meditation".
        click(R.id.fl_m2);
        assertEquals("Deep Meditation", playing());
    }

    @Test
    public void eachFinishedIconOpensItsSongDialog() {
        launchGranted();
        int[] frames = {R.id.fl_m1, R.id.fl_m2, R.id.fl_m3, R.id.fl_m4};
        int[] finished = {R.id.m1_2, R.id.m2_2, R.id.m3_2, R.id.m4_2};
        int[] buttons = {R.id.btn_r2, R.id.btn_f2, R.id.btn_g2, R.id.btn_s2};
        String[] songs = {"Warm Light", "Clear Mind", "Serenity", "Reflection"};
        // Index i ties each frame to its finished icon, to the middle song button of that
        // category's dialog and to the song that button plays.
        for (int i = 0; i < frames.length; i++) {
            click(frames[i]);
            idle(4000);
            click(finished[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(buttons[i]).performClick();
            // The 2 s idle runs the delayed work the button posts before the song and the dialog
            // are checked.
            idle(2000);
            assertEquals(songs[i], playing());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void playAndPauseButtonsDriveThePlayer() {
        launchGranted();
        click(R.id.pause);
        assertTrue(player().isAudioPaused());
        assertTrue(visible(R.id.play));
        assertFalse(visible(R.id.pause));
        click(R.id.play);
        assertFalse(player().isAudioPaused());
        assertTrue(visible(R.id.pause));
        assertFalse(visible(R.id.play));
    }

    @Test
    public void backgroundTouchPlaysTheTapSoundAndRipplesUnderTheFinger() {
        // Set before launch, so every MediaPlayer made from then on, including the tap-sound
        // player, is recorded in creation order.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        launchGranted();
        click(R.id.fl_m2);
        ViewGroup content = activity.findViewById(R.id.content);
        long now = SystemClock.uptimeMillis();
        // Touches 30 px right of and 40 px above the centre of the content view.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                content.getWidth() / 2f + 30, content.getHeight() / 2f - 40, 0));
        // The ripple view is taken to be the last child added to the content view.
        RippleBackground ripple = (RippleBackground) content.getChildAt(content.getChildCount() - 1);
        assertTrue(ripple.isRippleAnimationRunning());
        idle(0);

        // The last player created belongs to the touch; it must hold raw/sound2 and be started.
        ShadowMediaPlayer tap = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(activity, Uri.parse("android.resource://"
                + activity.getPackageName() + "/" + R.raw.sound2)), tap.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, tap.getState());
        // The ripple's X and Y equal the touch's offset from the content centre: with the content
        // 1000 px wide, a touch at x 530 gives X 30.
        assertEquals(30f, ripple.getX(), 0.5f);
        assertEquals(-40f, ripple.getY(), 0.5f);
    }
}
