/*
 * Runs a screen of four sound categories. Each category is drawn as three stacked vector icons: a
 * base icon that animates, an idle icon and a finished icon. The screen also has one audio
 * visualizer per song type, a touch area that plays a short tap sound under a ripple, and pop-up
 * option dialogs. A category tap goes through handleClick, which picks the tap sound and a song
 * from the host activity's songList and asks MediaController to pause or start that song. It then
 * calls animate, which resets all icons and, after 400 ms, draws the chosen base icon path by
 * path. The isStartAnim flag is shared by handleClick, animate and setVisualizerAndIcon, and
 * setVisualizerAndIcon stores its song and audio session so onViewCreated can apply them again
 * when the view is rebuilt.
 */
package com.bribenor.musefocus.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gauravk.audiovisualizer.visualizer.BlobyVisualizer;
import com.gauravk.audiovisualizer.visualizer.CircleLineVisualizer;
import com.gauravk.audiovisualizer.visualizer.HiFiVisualizer;
import com.gauravk.audiovisualizer.visualizer.WaveVisualizer;
import com.michael.easydialog.EasyDialog;
import com.bribenor.musefocus.R;
import com.bribenor.musefocus.activity.MainActivity;
import com.bribenor.musefocus.manager.MediaController;
import com.bribenor.musefocus.model.SongDetail;
import com.richpath.RichPath;
import com.richpath.RichPathView;
import com.richpathanimator.AnimationBuilder;
import com.richpathanimator.AnimationListener;
import com.richpathanimator.RichPathAnimator;
import com.skyfishjy.library.RippleBackground;

import java.io.IOException;
import java.util.Calendar;

public class SoundCatFragment extends Fragment {
    public static final String TAG = SoundCatFragment.class.getCanonicalName();
    /**
     * Takes no arguments and sets no Bundle, so the fragment's state comes only from later
     * setVisualizerAndIcon calls and taps. Fields bound by ButterKnife stay null until
     * onCreateView runs, which is why several methods check them for null.
     */
    public static SoundCatFragment newInstance() {
        return new SoundCatFragment();
    }

    /**
     * Holds the ripple views that setRipple adds on each touch; they accumulate here until
     * setVisualizerAndIcon clears them with removeAllViews. Its width and height also set the
     * ripple offsets.
     */
    @BindView(R.id.content) FrameLayout content;
    /**
     * Overlay for the fragments opened from settings and alarm; the container id passed to
     * replaceFragmentWithScaleAnim is content_main2. It starts hidden, and onResume hides it
     * again.
     */
    @BindView(R.id.content_main2) FrameLayout content_main;
    /**
     * Greeting chosen from the hour of day in onViewCreated, while tv_sub_title shows the title of
     * the current song.
     */
    @BindView(R.id.tv_title) TextView tv_title;
    @BindView(R.id.tv_sub_title) TextView tv_sub_title;

    /**
     * Category 1 icon set: m1 is the vector whose named paths animate draws, m1_0 is the idle icon
     * shown while no drawing runs, and m1_2 is the finished icon that the relax dialog is
     * positioned from. Categories 2 to 4 follow the same pattern with the focus, go and sleep
     * dialogs.
     */
    @BindView(R.id.m1) RichPathView m1;
    @BindView(R.id.m1_0) RichPathView m1_0;
    @BindView(R.id.m1_2) RichPathView m1_2;

    @BindView(R.id.m2) RichPathView m2;
    @BindView(R.id.m2_0) RichPathView m2_0;
    @BindView(R.id.m2_2) RichPathView m2_2;

    @BindView(R.id.m3) RichPathView m3;
    @BindView(R.id.m3_0) RichPathView m3_0;
    @BindView(R.id.m3_2) RichPathView m3_2;

    @BindView(R.id.m4) RichPathView m4;
    @BindView(R.id.m4_0) RichPathView m4_0;
    @BindView(R.id.m4_2) RichPathView m4_2;

    /**
     * At most one of pause and play is visible once setPlayerMode has run; it swaps them.
     */
    @BindView(R.id.pause) View pause;
    @BindView(R.id.play) View play;

    /**
     * One visualizer per song type: mv1 for Rest, mv2 for Focus, mv3 for GO and mv4 for Sleep. All
     * start invisible. Only the one for the current song is shown again, and only when a positive
     * audio session id is known.
     */
    @BindView(R.id.mv1) HiFiVisualizer mv1;
    @BindView(R.id.mv2) CircleLineVisualizer mv2;
    @BindView(R.id.mv3) WaveVisualizer mv3;
    @BindView(R.id.mv4) BlobyVisualizer mv4;

    @BindView(R.id.alarm) ImageView alarm;

    // Dialogs

    EasyDialog relaxSettingsDialog;
    /**
     * Each dialog stays null until its own MoreToolOptions method first runs; later calls show
     * that same instance again.
     */
    EasyDialog focusSettingsDialog;
    EasyDialog goSettingsDialog;
    EasyDialog sleepSettingsDialog;

    /**
     * Raw resource that startPlaying plays on each touch. handleClick changes it per category (m1
     * sound1, m2 sound2, m3 sound4, m4 sound3), and the default matches the m4 category.
     */
    int rawId = R.raw.sound3;
    /**
     * -1 means no session yet. setVisualizerAndIcon attaches a visualizer only for values above 0,
     * so both -1 and 0 leave every visualizer hidden.
     */
    int audioSessionId = -1;
    /**
     * Last song passed to setVisualizerAndIcon, or null before the first such call. onViewCreated
     * passes it back in, so a rebuilt view shows the same title, visualizer and icon.
     */
    SongDetail currentSong;

    int secondSelection = 0;
    /**
     * Gate for category taps. It is set back to true by a drawing's onStop, by a tap on a finished
     * icon, and by play, pause, settings and alarm. setVisualizerAndIcon starts an icon animation
     * only while it is true.
     */
    boolean isStartAnim = true;

    /**
     * Posts the 400 ms delayed drawings from animate. It is created with no looper argument, so it
     * uses the looper of the thread that constructs the fragment.
     */
    Handler delayAnim = new Handler();

    /**
     * Dismisses whichever of the four option dialogs exist, this one included, so only the relax
     * dialog is up afterwards. It then builds the relax dialog on first use, with top gravity and
     * positioned from m1_2, or shows the stored one again.
     */
    public void relaxMoreToolOptions() {
        if (relaxSettingsDialog != null) {
            relaxSettingsDialog.dismiss();
        }
        if (focusSettingsDialog != null) {
            focusSettingsDialog.dismiss();
        }
        if (goSettingsDialog != null) {
            goSettingsDialog.dismiss();
        }
        if (sleepSettingsDialog != null) {
            sleepSettingsDialog.dismiss();
        }
        // Built lazily because it needs getActivity() and the bound m1_2 view; these builder
        // settings are applied only this once.
        if (relaxSettingsDialog == null) {
            relaxSettingsDialog = new EasyDialog(getActivity())
                    .setLayoutResourceId(R.layout.more_options_relax)//layout resource id
                    .setGravity(EasyDialog.GRAVITY_TOP)
                    .setBackgroundColor(getActivity().getResources().getColor(R.color.background_color_black))
                    .setLocationByAttachedView(m1_2)
                    .setAnimationTranslationShow(EasyDialog.DIRECTION_X, 450, 500, 0)
                    .setAnimationTranslationDismiss(EasyDialog.DIRECTION_X, 500, -50, 800)
                    .setAnimationAlphaDismiss(1000, 1, 0)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(getActivity().getResources().getColor(R.color.outside_color_trans))
                    .show();
        } else {
            relaxSettingsDialog.show();
        }
    }
    /**
     * Same sequence as relaxMoreToolOptions for the focus category, using the more_options_focus
     * layout and positioned from m2_2.
     */
    public void focusMoreToolOptions() {
        if (relaxSettingsDialog != null) {
            relaxSettingsDialog.dismiss();
        }
        if (focusSettingsDialog != null) {
            focusSettingsDialog.dismiss();
        }
        if (goSettingsDialog != null) {
            goSettingsDialog.dismiss();
        }
        if (sleepSettingsDialog != null) {
            sleepSettingsDialog.dismiss();
        }
        if (focusSettingsDialog == null) {
            focusSettingsDialog = new EasyDialog(getActivity())
                    .setLayoutResourceId(R.layout.more_options_focus)//layout resource id
                    .setGravity(EasyDialog.GRAVITY_TOP)
                    .setBackgroundColor(getActivity().getResources().getColor(R.color.background_color_black))
                .setLocationByAttachedView(m2_2)
                    .setAnimationTranslationShow(EasyDialog.DIRECTION_X, 450, 500, 0)
                    .setAnimationTranslationDismiss(EasyDialog.DIRECTION_X, 500, -50, 800)
                    .setAnimationAlphaDismiss(1000, 1, 0)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(getActivity().getResources().getColor(R.color.outside_color_trans))
                    .show();
        } else {
            focusSettingsDialog.show();
        }
    }
    /**
     * Same sequence as relaxMoreToolOptions for the go category, using the more_options_go layout
     * and positioned from m3_2.
     */
    public void goMoreToolOptions() {
        if (relaxSettingsDialog != null) {
            relaxSettingsDialog.dismiss();
        }
        if (focusSettingsDialog != null) {
            focusSettingsDialog.dismiss();
        }
        if (goSettingsDialog != null) {
            goSettingsDialog.dismiss();
        }
        if (sleepSettingsDialog != null) {
            sleepSettingsDialog.dismiss();
        }
        if (goSettingsDialog == null) {
            goSettingsDialog = new EasyDialog(getActivity())
                    .setLayoutResourceId(R.layout.more_options_go)//layout resource id
                    .setGravity(EasyDialog.GRAVITY_TOP)
                    .setBackgroundColor(getActivity().getResources().getColor(R.color.background_color_black))
                    .setLocationByAttachedView(m3_2)
                    .setAnimationTranslationShow(EasyDialog.DIRECTION_X, 450, 500, 0)
                    .setAnimationTranslationDismiss(EasyDialog.DIRECTION_X, 500, -50, 800)
                    .setAnimationAlphaDismiss(1000, 1, 0)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(getActivity().getResources().getColor(R.color.outside_color_trans))
                    .show();
        } else {
            goSettingsDialog.show();
        }
    }

    /**
     * Same sequence as relaxMoreToolOptions for the sleep category, using the more_options_sleep
     * layout and positioned from m4_2.
     */
    public void sleepMoreToolOptions() {
        if (relaxSettingsDialog != null) {
            relaxSettingsDialog.dismiss();
        }
        if (focusSettingsDialog != null) {
            focusSettingsDialog.dismiss();
        }
        if (goSettingsDialog != null) {
            goSettingsDialog.dismiss();
        }
        if (sleepSettingsDialog != null) {
            sleepSettingsDialog.dismiss();
        }
        // Unlike the other three dialogs, the area outside this one uses the transparent color
        // rather than outside_color_trans.
        if (sleepSettingsDialog == null) {
            sleepSettingsDialog = new EasyDialog(getActivity())
                    .setLayoutResourceId(R.layout.more_options_sleep)//layout resource id
                    .setGravity(EasyDialog.GRAVITY_TOP)
                    .setBackgroundColor(getActivity().getResources().getColor(R.color.background_color_black))
                    .setLocationByAttachedView(m4_2)
                    .setAnimationTranslationShow(EasyDialog.DIRECTION_X, 450, 500, 0)
                    .setAnimationTranslationDismiss(EasyDialog.DIRECTION_X, 500, -50, 800)
                    .setAnimationAlphaDismiss(1000, 1, 0)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(getActivity().getResources().getColor(R.color.transparent))
                    .show();
        } else {
            sleepSettingsDialog.show();
        }
    }
    /**
     * Dismisses every dialog that has been built but keeps the references, so a later
     * MoreToolOptions call shows the same instance instead of building a new one.
     */
    public void releaseDialogs() {
        if (relaxSettingsDialog != null) {
            relaxSettingsDialog.dismiss();
        }
        if (focusSettingsDialog != null) {
            focusSettingsDialog.dismiss();
        }
        if (goSettingsDialog != null) {
            goSettingsDialog.dismiss();
        }
        if (sleepSettingsDialog != null) {
            sleepSettingsDialog.dismiss();
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating and then binding fills every @BindView field and wires the @OnClick handler.
        // Before this runs, every bound field is null, which the null checks in
        // setVisualizerAndIcon, releaseVisualizer and setPlayerMode guard against.
        View view = inflater.inflate(R.layout.fragment_sound_cat, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with the overlay and all four visualizers hidden; setVisualizerAndIcon then shows
        // at most one visualizer again.
        content_main.setVisibility(View.INVISIBLE);
        mv1.setVisibility(View.INVISIBLE);
        mv2.setVisibility(View.INVISIBLE);
        mv3.setVisibility(View.INVISIBLE);
        mv4.setVisibility(View.INVISIBLE);

        // Applies the song and session stored by the last successful setVisualizerAndIcon call,
        // for example after the view has been recreated. On a first creation currentSong is null,
        // so the call only empties content and returns.
        setVisualizerAndIcon(currentSong, audioSessionId);

        // The four ranges cover every hour from 0 to 23 with no overlap: 20 to 23 and 0 to 5 give
        // night, 6 to 11 morning, 12 to 16 afternoon, and 17 to 19 evening. For example, hour 19
        // fails the first three tests and gives evening, while hour 5 matches hour < 6 and gives
        // night.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 20 || hour < 6) {
            tv_title.setText(R.string.night);
        } else
        if (hour >= 6 && hour < 12) {
            tv_title.setText(R.string.morning);
        } else
        if (hour >= 12 && hour < 17) {
            tv_title.setText(R.string.afternoon);
        } else
        if (hour >= 17 && hour < 20) {
            tv_title.setText(R.string.evening);
        }

        // Tap sound and ripple on touch down

    content.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN acts, so each new touch plays the tap sound once and adds one
            // ripple; moves and lifts are ignored.
            switch(motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPlaying();
                    // Offsets the touch point from the center of content. With content at 1080 by
                    // 1920 and a touch at (900, 400), x = 900 - 540 = 360 and y = 400 - 960 =
                    // -560. The halves of width and height use integer division before the float
                    // subtraction.
                    float x = motionEvent.getX() - (content.getWidth() / 2);
                    float y = motionEvent.getY() - (content.getHeight() / 2);
                    setRipple(x, y);
                    Log.e("dimes", "X: " + x + " Y: " + y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning false leaves the event to the view's own touch handling instead of
            // consuming it here.
            return false;
        }
    });
    }
    /**
     * Points the screen at a song. It clears the ripples, releases all visualizers, stores the
     * song and session, and shows the title. It attaches that type's visualizer when the session
     * id is positive and animates that type's icon while isStartAnim is true. The empty catch
     * swallows any exception, so a failure partway leaves the earlier steps applied.
     */
    public void setVisualizerAndIcon(SongDetail song, int audioSessionId) {
        try {
            // Runs before the null check, so even a null song clears the ripples. If the view is
            // not created yet, content is null and this call throws into the empty catch, so
            // nothing is stored.
            content.removeAllViews();
            if (song == null) {
                return;
            }
            // Every visualizer is hidden and released first, so at most one is live after the
            // switch below.
            releaseVisualizer();
            this.audioSessionId = audioSessionId;
            this.currentSong = song;
            tv_sub_title.setText(song.getTitle());
            // Rest uses mv1 and m1, Focus uses mv2 and m2, GO uses mv3 and m3, and Sleep uses mv4
            // and m4; a type with no case only updates the title. For example, a Focus song with
            // session 57 makes mv2 visible and hands it session 57. While isStartAnim is true it
            // also calls animate(m2), whose id R.id.m2 schedules the focus drawing.
            switch (song.type) {
                case Rest:
                    if (audioSessionId >0 && mv1 != null) {
                        mv1.setVisibility(View.VISIBLE);
                        mv1.setAudioSessionId(audioSessionId);
                    }
                    if (m1 != null && isStartAnim) {
                        animate(m1);
                    }
                    break;
                case Focus:
                    if (audioSessionId >0 && mv2 != null) {
                        mv2.setVisibility(View.VISIBLE);
                        mv2.setAudioSessionId(audioSessionId);
                    }
                    if (m2 != null && isStartAnim) {
                        animate(m2);
                    }
                    break;
                case GO:
                    if (audioSessionId >0 && mv3 != null) {
                        mv3.setVisibility(View.VISIBLE);
                        mv3.setAudioSessionId(audioSessionId);
                    }
                    if (m3 != null && isStartAnim) {
                        animate(m3);
                    }
                    break;
                case Sleep:
                    if (audioSessionId >0 && mv4 != null) {
                        mv4.setVisibility(View.VISIBLE);
                        mv4.setAudioSessionId(audioSessionId);
                    }
                    if (m4 != null && isStartAnim) {
                        animate(m4);
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }
    /**
     * Hides and releases all four visualizers. Each one is checked for null because the fields are
     * unbound before onCreateView.
     */
    public void releaseVisualizer() {
        if (mv1 != null) {
            mv1.setVisibility(View.INVISIBLE);
            mv1.release();
        }
        if (mv2 != null) {
            mv2.setVisibility(View.INVISIBLE);
            mv2.release();
        }
        if (mv3 != null) {
            mv3.release();
            mv3.setVisibility(View.INVISIBLE);
        }
        if (mv4 != null) {
            mv4.setVisibility(View.INVISIBLE);
            mv4.release();
        }
    }
    /**
     * Creates a new MediaPlayer on every call, so rapid touches each get their own player. The
     * source is the raw resource rawId, addressed as an android.resource URI built from the
     * package name and the resource id. prepare() runs synchronously on the calling thread.
     */
    public void startPlaying() {
        final MediaPlayer player = new MediaPlayer();

        try {
            // Precondition: the fragment must be attached, since getActivity() supplies both the
            // package name and the Context for setDataSource.
            String path = "android.resource://" + getActivity().getPackageName() + "/";
            player.setDataSource(getActivity(), Uri.parse(path + rawId));
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    player.start();
                }
            });
            // Releasing the player in onCompletion is what frees each per-touch player once its
            // playback ends.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    player.release();
                }
            });

        } catch (IOException e) {
            // A missing or unreadable resource is only reported through the stack trace; an
            // IllegalStateException from the player is dropped without any output.
            e.printStackTrace();
        } catch(IllegalStateException exception) {

        }
    }

    /**
     * True shows play and hides pause; false does the reverse. handleClick passes false right
     * after starting playback and true right before pausing. Nothing changes when MediaController
     * has no instance or the two views are not bound.
     */
    public void setPlayerMode(boolean isPlaying) {
        if (MediaController.getInstance() == null || pause == null || play == null) return;
        if (isPlaying) {
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.INVISIBLE);
        } else {
            play.setVisibility(View.INVISIBLE);
            pause.setVisibility(View.VISIBLE);
        }
    }

    public void setRipple(float x, float y) {
        // Each touch adds a new RippleBackground to content and starts it, so ripples from earlier
        // touches stay until content is cleared.
        RippleBackground ripple = new RippleBackground(getActivity(),getResources().getColor(R.color.md_blue_grey_90vc0), 24.0f, 500, 6, 4, 1);
        ripple.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The pivots sit at the center of content. With MATCH_PARENT size and no padding on
        // content, the view is as large as content. Shifting it by the onTouch offsets therefore
        // puts its center on the touch point: in the onTouch example, 360 + 540 = 900 and -560 +
        // 960 = 400.
        ripple.setPivotX(content.getWidth() / 2.0f);
        ripple.setPivotY(content.getHeight() / 2.0f);
        ripple.setX(x);
        ripple.setY(y);
        content.addView(ripple);
        ripple.startRippleAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the settings and alarm overlay each time the fragment resumes; handleClick makes
        // it visible again when settings or alarm is tapped.
        if (content_main != null) {
            content_main.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets all four categories to their idle icon (mN_0), then acts on the tapped view. A frame,
     * base or idle id schedules the drawing animation. A finished id (mN_2) shows the final icon
     * directly and opens the options dialog.
     */
    void animate(View v) {
        // Precondition: the view must be bound, since all twelve icon views below are used without
        // null checks.
        m1_2.setVisibility(View.INVISIBLE);
        m2_2.setVisibility(View.INVISIBLE);
        m3_2.setVisibility(View.INVISIBLE);
        m4_2.setVisibility(View.INVISIBLE);

        m1.setVisibility(View.INVISIBLE);
        m2.setVisibility(View.INVISIBLE);
        m3.setVisibility(View.INVISIBLE);
        m4.setVisibility(View.INVISIBLE);

        m1_0.setVisibility(View.VISIBLE);
        m2_0.setVisibility(View.VISIBLE);
        m3_0.setVisibility(View.VISIBLE);
        m4_0.setVisibility(View.VISIBLE);

        // A view id matching none of these cases keeps only the reset done above, with all four
        // idle icons showing.
        switch (v.getId()) {
            case R.id.fl_m1:
            case R.id.m1:
            case R.id.m1_0:
                // Swaps in the base icon 400 ms after the call; until then the idle icon shown by
                // the reset stays visible.
                delayAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m1.setVisibility(View.VISIBLE);
                        m1_0.setVisibility(View.INVISIBLE);
                        RichPath outline = m1.findRichPathByName("outline1");
                        RichPath hut = m1.findRichPathByName("hut");
                        RichPath window = m1.findRichPathByName("window");
                        RichPath gate = m1.findRichPathByName("gate");
                        RichPath smallr = m1.findRichPathByName("smallr");

                        // Drawing runs only when both outline and hut are found by name. The
                        // starting trims hide outline and smallr fully and show window fully,
                        // because window is erased from 1 to 0 while the other paths are drawn
                        // from 0 to 1.
                        if (outline != null && hut != null) {
                            outline.setTrimPathEnd(0f);
                            window.setTrimPathEnd(1f);
                            smallr.setTrimPathEnd(0f);
                            // hut, window, smallr and gate start together with delays of 140, 180,
                            // 180 and 220 ms, each lasting 400 ms, so the last finishes at 220 +
                            // 400 = 620 ms. thenAnimate starts outline after that group, ending at
                            // about 1020 ms, or about 1420 ms after the tap counting the post
                            // delay.
                            RichPathAnimator.animate(hut)
                                    .trimPathEnd(0f, 1f)
                                    .interpolator(new LinearInterpolator())
                                    .startDelay(140)
                                    .duration(400)
                                    .andAnimate(window)
                                    .trimPathEnd(1f, 0f)
                                    .interpolator(new LinearInterpolator())
                                    .startDelay(180)
                                    .duration(400)
                                    .andAnimate(smallr)
                                    .trimPathEnd(0f, 1f)
                                    .interpolator(new LinearInterpolator())
                                    .startDelay(180)
                                    .duration(400)
                                    .andAnimate(gate)
                                    .trimPathEnd(0f, 1f)
                                    .interpolator(new LinearInterpolator())
                                    .startDelay(220)
                                    .duration(400)
                                    .thenAnimate(outline)
                                    .trimPathEnd(0f, 1f)
                                    .interpolator(new LinearInterpolator())
                                    .duration(400)
                                    .animationListener(new AnimationListener() {
                                        @Override
                                        public void onStart() {

                                        }
                                        @Override
                                        public void onStop() {
                                            // Ends in the finished state with only m1_2 visible
                                            // for this category, and reopens category taps that
                                            // handleClick closed.
                                            m1_2.setVisibility(View.VISIBLE);
                                            m1.setVisibility(View.INVISIBLE);
                                            m1_0.setVisibility(View.INVISIBLE);
                                            isStartAnim = true;
                                        }
                                    })
                                    .start();
                        }
                    }
                }, 400);
                break;
            // A tap on the finished icon skips the drawing. It keeps m1_2 up, hides the idle icon
            // the reset just showed, reopens the tap gate at once and opens the relax options
            // dialog.
            case R.id.m1_2:
                isStartAnim= true;
                m1_0.setVisibility(View.INVISIBLE);

                m1_2.setVisibility(View.VISIBLE);

                relaxMoreToolOptions();

                break;
            case R.id.fl_m2:
            case R.id.m2:
            case R.id.m2_0:
                delayAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m2.setVisibility(View.VISIBLE);
                        m2_0.setVisibility(View.INVISIBLE);
                        RichPath outline = m2.findRichPathByName("outline");
                        RichPath focus1 = m2.findRichPathByName("focus1");
                        RichPath focus2 = m2.findRichPathByName("focus2");
                        RichPath focus3 = m2.findRichPathByName("focus3");
                        RichPath focus4 = m2.findRichPathByName("focus4");
                        RichPath focusf = m2.findRichPathByName("focusf");
                        RichPath circle = m2.findRichPathByName("circle");

                        // Every path starts fully hidden at trim end 0 before the sequence below
                        // draws it in.
                        outline.setTrimPathEnd(0f);
                        focus1.setTrimPathEnd(0f);
                        focus2.setTrimPathEnd(0f);
                        focus3.setTrimPathEnd(0f);
                        focus4.setTrimPathEnd(0f);
                        circle.setTrimPathEnd(0f);
                        focusf.setTrimPathEnd(0f);
                        // focus4, focus2, focus3 and focus1 draw together with delays from 140 to
                        // 260 ms, so the last ends at 260 + 400 = 660 ms. Then circle draws (to
                        // about 1060 ms), focus4 is erased from 1 to 0 (to about 1460 ms), and
                        // finally focusf and outline draw together (to about 1860 ms).
                        RichPathAnimator.animate(focus4)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .startDelay(140)
                                .duration(400)
                                .andAnimate(focus2)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .startDelay(180)
                                .duration(400)
                                .andAnimate(focus3)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .startDelay(220)
                                .duration(400)
                                .andAnimate(focus1)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .startDelay(260)
                                .duration(400)
                                .thenAnimate(circle)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(400)
                                .thenAnimate(focus4)
                                .trimPathEnd(1f, 0f)
                                .interpolator(new LinearInterpolator())
                                .duration(400)
                                .thenAnimate(focusf)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(400)
                                .andAnimate(outline)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(400)
                                .animationListener(new AnimationListener() {
                                    @Override
                                    public void onStart() {

                                    }
                                    @Override
                                    public void onStop() {
                                        // Same finish as category 1: only m2_2 stays visible and
                                        // the tap gate reopens.
                                        m2_2.setVisibility(View.VISIBLE);
                                        m2.setVisibility(View.INVISIBLE);
                                        m2_0.setVisibility(View.INVISIBLE);
                                        isStartAnim = true;
                                    }
                                })
                                .start();// you may set the end listener and start the animation
                    }
                }, 400);

                break;
            // Finished focus icon: shows m2_2 in place of the idle icon, reopens the gate and
            // opens the focus dialog.
            case R.id.m2_2:
                isStartAnim= true;
                m2_2.setVisibility(View.VISIBLE);

                m2_0.setVisibility(View.INVISIBLE);

                focusMoreToolOptions();
            break;
            case R.id.fl_m3:
            case R.id.m3:
            case R.id.m3_0:
                delayAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m3.setVisibility(View.VISIBLE);
                        m3_0.setVisibility(View.INVISIBLE);
                        RichPath outline = m3.findRichPathByName("outline");
                        RichPath a1 = m3.findRichPathByName("a1");
                        RichPath a2 = m3.findRichPathByName("a2");
                        RichPath a3 = m3.findRichPathByName("a3");
                        RichPath g1 = m3.findRichPathByName("g1");
                        RichPath g2 = m3.findRichPathByName("g2");
                        RichPath g3 = m3.findRichPathByName("g3");
                        RichPath g4 = m3.findRichPathByName("g4");
                        RichPath g5 = m3.findRichPathByName("g5");
                        RichPath g6 = m3.findRichPathByName("g6");
                        RichPath gog = m3.findRichPathByName("gog");

                        // The three a paths start fully shown and are erased one after another,
                        // while outline, gog and g1 to g6 start hidden and are drawn in.
                        outline.setTrimPathEnd(0f);
                        a1.setTrimPathEnd(1f);
                        a2.setTrimPathEnd(1f);
                        a3.setTrimPathEnd(1f);
                        gog.setTrimPathEnd(0f);
                        g1.setTrimPathEnd(0f);
                        g2.setTrimPathEnd(0f);
                        g3.setTrimPathEnd(0f);
                        g4.setTrimPathEnd(0f);
                        g5.setTrimPathEnd(0f);
                        g6.setTrimPathEnd(0f);
                        // a3, a2 and a1 are erased in sequence at 200 ms each, taking 600 ms. Then
                        // g1 to g6 draw together after a 140 ms delay and gog draws with them
                        // after 460 ms, so that group ends at 600 + 460 + 400 = 1460 ms. outline
                        // follows for about 400 ms more.
                        RichPathAnimator.animate(a3)
                                .trimPathEnd(1f, 0f)
                                .interpolator(new LinearInterpolator())
                                .duration(200)
                                .thenAnimate(a2)
                                .trimPathEnd(1f, 0f)
                                .interpolator(new LinearInterpolator())
                                .duration(200)
                                .thenAnimate(a1)
                                .trimPathEnd(1f, 0f)
                                .interpolator(new LinearInterpolator())
                                .duration(200)
                                .thenAnimate(g1)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .startDelay(140)
                                .duration(400)
                                .andAnimate(g2)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .startDelay(140)
                                .duration(400)
                                .andAnimate(g3)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .startDelay(140)
                                .duration(400)
                                .andAnimate(g4)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .startDelay(140)
                                .duration(400)
                                .andAnimate(g5)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .startDelay(140)
                                .duration(400)
                                .andAnimate(g6)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .startDelay(140)
                                .duration(400)
                                .andAnimate(gog)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .startDelay(460)
                                .duration(400)
                                .thenAnimate(outline)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(400)
                                .animationListener(new AnimationListener() {
                                    @Override
                                    public void onStart() {

                                    }
                                    @Override
                                    public void onStop() {
                                        // Same finish: only m3_2 stays visible and the tap gate
                                        // reopens.
                                        m3_2.setVisibility(View.VISIBLE);
                                        m3.setVisibility(View.INVISIBLE);
                                        m3_0.setVisibility(View.INVISIBLE);
                                        isStartAnim = true;
                                    }
                                })
                                .start();// you may set the end listener and start the animation
                    }
                }, 400);
                break;
            // Finished go icon: keeps m3_2 up, hides m3_0, reopens the gate and opens the go
            // dialog.
            case R.id.m3_2:
                isStartAnim= true;
                m3_2.setVisibility(View.VISIBLE);

                m3_0.setVisibility(View.INVISIBLE);

                goMoreToolOptions();
                break;
            case R.id.fl_m4:
            case R.id.m4:
            case R.id.m4_0:
                delayAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m4.setVisibility(View.VISIBLE);
                        m4_0.setVisibility(View.INVISIBLE);
                        RichPath outline = m4.findRichPathByName("outline");
                        RichPath moon = m4.findRichPathByName("moon");
                        RichPath bigstar = m4.findRichPathByName("bigs");
                        RichPath smalls = m4.findRichPathByName("smalls");
                        RichPath s1 = m4.findRichPathByName("s1");
                        RichPath s2 = m4.findRichPathByName("s2");
                        RichPath s3 = m4.findRichPathByName("s3");
                        RichPath s4 = m4.findRichPathByName("s4");
                        RichPath s5 = m4.findRichPathByName("s5");
                        RichPath s6 = m4.findRichPathByName("s6");
                        RichPath s7 = m4.findRichPathByName("s7");
                        RichPath s8 = m4.findRichPathByName("s8");
                        RichPath s9 = m4.findRichPathByName("s9");
                        RichPath s10 = m4.findRichPathByName("s10");
                        RichPath s11 = m4.findRichPathByName("s11");

                        // All fifteen named paths start hidden, including bigs, which is held
                        // under the local name bigstar.
                        outline.setTrimPathEnd(0f);
                        moon.setTrimPathEnd(0f);
                        bigstar.setTrimPathEnd(0f);
                        smalls.setTrimPathEnd(0f);
                        s1.setTrimPathEnd(0f);
                        s2.setTrimPathEnd(0f);
                        s3.setTrimPathEnd(0f);
                        s4.setTrimPathEnd(0f);
                        s5.setTrimPathEnd(0f);
                        s6.setTrimPathEnd(0f);
                        s7.setTrimPathEnd(0f);
                        s8.setTrimPathEnd(0f);
                        s9.setTrimPathEnd(0f);
                        s10.setTrimPathEnd(0f);
                        s11.setTrimPathEnd(0f);

                        // moon draws first (0 to 400 ms), then bigstar (400 to 800 ms). smalls,
                        // the eleven s paths and outline all start together at 800 ms. The s paths
                        // finish after 100 ms and smalls and outline after 400 ms, so the drawing
                        // ends at about 1200 ms.
                        RichPathAnimator.animate(moon)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(400)
                                .thenAnimate(bigstar)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(400)
                                .thenAnimate(smalls)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(400)
                                .andAnimate(s1)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(100)
                                .andAnimate(s2)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(100)
                                .andAnimate(s3)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(100)
                                .andAnimate(s4)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(100)
                                .andAnimate(s5)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(100)
                                .andAnimate(s6)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(100)
                                .andAnimate(s7)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(100)
                                .andAnimate(s8)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(100)
                                .andAnimate(s9)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(100)
                                .andAnimate(s10)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(100)
                                .andAnimate(s11)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(100)
                                .andAnimate(outline)
                                .trimPathEnd(0f, 1f)
                                .interpolator(new LinearInterpolator())
                                .duration(400)
                                .animationListener(new AnimationListener() {
                                    @Override
                                    public void onStart() {

                                    }
                                    @Override
                                    public void onStop() {
                                        // Same finish: only m4_2 stays visible and the tap gate
                                        // reopens.
                                        m4_2.setVisibility(View.VISIBLE);
                                        m4.setVisibility(View.INVISIBLE);
                                        m4_0.setVisibility(View.INVISIBLE);
                                        isStartAnim = true;
                                    }
                                })
                                .start();// you may set the end listener and start the animation
                    }
                }, 400);
                break;
            // Finished sleep icon: keeps m4_2 up, hides m4_0, reopens the gate and opens the sleep
            // dialog.
            case R.id.m4_2:
                isStartAnim= true;
                m4_2.setVisibility(View.VISIBLE);

                m4_0.setVisibility(View.INVISIBLE);
                sleepMoreToolOptions();
                break;
        }
    }

    /**
     * ButterKnife wires every listed id to this method, and each tap is passed on to handleClick,
     * which holds the routing.
     */
    @OnClick({R.id.pause, R.id.play, R.id.settings, R.id.fl_m1, R.id.fl_m2, R.id.fl_m3, R.id.fl_m4
            , R.id.m1, R.id.m1_0, R.id.m1_2
            , R.id.m2, R.id.m2_0, R.id.m2_2
            , R.id.m3, R.id.m3_0, R.id.m3_2
            , R.id.m4, R.id.m4_0, R.id.m4_2
            , R.id.alarm
    })
    void onClick(View view) {
        handleClick(view);
    }
    /**
     * Routes taps. Category cases run only while isStartAnim is true and then set it to false
     * until their animation finishes. Any exception, such as a failed MainActivity cast, is
     * caught and the tap is dropped.
     */
    public void handleClick(View v) {
        try {
            switch (v.getId()) {
                // settings and alarm show the overlay and ask the host MainActivity to place
                // MoreOptionsFragment or AlarmFragment in content_main2.
                case R.id.settings:
                    content_main.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).replaceFragmentWithScaleAnim(R.id.content_main2, MoreOptionsFragment.class.getName(), null, null);
                    // play, pause, settings and alarm each set isStartAnim back to true. A
                    // category tap after any of them is therefore accepted even while an earlier
                    // drawing is still running.
                    isStartAnim = true;
                    break;
                case R.id.alarm:
                    content_main.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).replaceFragmentWithScaleAnim(R.id.content_main2, AlarmFragment.class.getName(), null, null);
                    isStartAnim = true;
                    break;
                // Restarts the song that MediaController reports as playing, then shows pause and
                // hides play through setPlayerMode(false).
                case R.id.play:
                    MediaController.getInstance().playAudio(MediaController.getInstance().getPlayingSongDetail());
                    setPlayerMode(false);
                    isStartAnim = true;
                    break;
                case R.id.pause:
                    // The reverse of play: shows play and hides pause before asking
                    // MediaController to pause the current song.
                    setPlayerMode(true);
                    MediaController.getInstance().pauseAudio(MediaController.getInstance().getPlayingSongDetail());
                    isStartAnim = true;
                    break;
                case R.id.fl_m1:
                case R.id.m1:
                case R.id.m1_0:
                case R.id.m1_2:
                    if (isStartAnim) {
                        // rawId is set before the songList check, so the touch sound follows the
                        // last category tapped even when no song can be started.
                        rawId = R.raw.sound1;
                        // Category 1 maps to songList index 3, so the list needs at least 4
                        // entries. With 3 or fewer, the tap only changes rawId and neither the
                        // gate nor the icons change.
                        if (getActivity() != null
                                && ((MainActivity) getActivity()).songList != null
                                && ((MainActivity) getActivity()).songList.size() > 3) {
                            // Closed before animate. For m1_2, animate reopens it at once; for the
                            // other ids, the drawing's onStop reopens it about 1.4 s later.
                            isStartAnim = false;
                            SongDetail song = ((MainActivity) getActivity()).songList.get(3);
                            if (song != null) {
                                // Acts as a toggle. If this song is playing and not paused, it is
                                // paused. Otherwise the whole songList is handed to
                                // MediaController with this song selected and -1 as the third
                                // argument.
                                if (MediaController.getInstance().isPlayingAudio(song) && !MediaController.getInstance().isAudioPaused()) {
                                    MediaController.getInstance().pauseAudio(song);
                                } else {
                                    MediaController.getInstance().setPlaylist(((MainActivity) getActivity()).songList, song, -1);
                                }
                            }
                            // A null entry at index 3 skips playback but still runs animate for
                            // the tapped view.
                            animate(v);
                        }
                    }
                    break;
                case R.id.fl_m2:
                case R.id.m2:
                case R.id.m2_0:
                case R.id.m2_2:
                    if (isStartAnim) {
                        // Category 2 uses sound2 and songList index 2, needing at least 3 entries;
                        // the toggle and animate steps mirror category 1.
                        rawId = R.raw.sound2;
                        if (getActivity() != null
                                && ((MainActivity) getActivity()).songList != null
                                && ((MainActivity) getActivity()).songList.size() > 2) {
                                isStartAnim = false;
                                SongDetail song = ((MainActivity) getActivity()).songList.get(2);
                                if (song != null) {
                                    if (MediaController.getInstance().isPlayingAudio(song) && !MediaController.getInstance().isAudioPaused()) {
                                        MediaController.getInstance().pauseAudio(song);
                                    } else {
                                        MediaController.getInstance().setPlaylist(((MainActivity) getActivity()).songList, song, -1);
                                    }
                                }
                                animate(v);
                            }
                        }
                    break;
                case R.id.fl_m3:
                case R.id.m3:
                case R.id.m3_0:
                case R.id.m3_2:
                    if (isStartAnim) {
                        // Category 3 uses sound4 and songList index 1, needing at least 2 entries;
                        // the rest mirrors category 1.
                        rawId = R.raw.sound4;
                        if (getActivity() != null
                                && ((MainActivity) getActivity()).songList != null
                                && ((MainActivity) getActivity()).songList.size() > 1) {
                                isStartAnim = false;
                                SongDetail song = ((MainActivity) getActivity()).songList.get(1);
                                if (song != null) {
                                    if (MediaController.getInstance().isPlayingAudio(song) && !MediaController.getInstance().isAudioPaused()) {
                                        MediaController.getInstance().pauseAudio(song);
                                    } else {
                                        MediaController.getInstance().setPlaylist(((MainActivity) getActivity()).songList, song, -1);
                                    }
                                }
                                animate(v);
                            }
                        }
                    break;
                case R.id.fl_m4:
                case R.id.m4:
                case R.id.m4_0:
                case R.id.m4_2:
                    if (isStartAnim) {
                        // Category 4 uses sound3 and songList index 0, so any non-empty songList
                        // is enough. Unlike the other three categories, it also checks that the
                        // host is a MainActivity before casting.
                        rawId = R.raw.sound3;
                        if (getActivity() != null && getActivity() instanceof MainActivity
                                && ((MainActivity) getActivity()).songList != null
                                && ((MainActivity) getActivity()).songList.size() > 0) {
                            isStartAnim = false;
                            SongDetail song = ((MainActivity) getActivity()).songList.get(0);
                            if (song != null) {
                                if (MediaController.getInstance().isPlayingAudio(song) && !MediaController.getInstance().isAudioPaused()) {
                                    MediaController.getInstance().pauseAudio(song);
                                } else {
                                    MediaController.getInstance().setPlaylist(((MainActivity) getActivity()).songList, song, -1);
                                }
                            }
                            animate(v);
                        }
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }
    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
