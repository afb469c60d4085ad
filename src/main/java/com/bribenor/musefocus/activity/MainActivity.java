/*
 * Hosts a full-screen OpenGL particle renderer under a fragment container, starts on
 * SoundCatFragment, and connects the device song library to MediaController. After RECORD_AUDIO is
 * granted in onCreate, PhoneMediaControl loads the songs; its callback stores them, routes
 * MediaController prepare/play/pause events to SoundCatFragment, and queues or pauses the first
 * song. The replaceFragment helpers all remove any fragment with the same tag, build a new one
 * from the class name, and swap it into a container, with an optional back-stack entry.
 * MyNotificationManager observers are added in onResume once WRITE_EXTERNAL_STORAGE is granted,
 * and removed in onPause and onDestroy.
 */
package com.bribenor.musefocus.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bribenor.musefocus.R;
import com.bribenor.musefocus.fragment.AlarmFragment;
import com.bribenor.musefocus.fragment.MoreOptionsFragment;
import com.bribenor.musefocus.fragment.SoundCatFragment;
import com.bribenor.musefocus.manager.MediaController;
import com.bribenor.musefocus.manager.MusicPreferance;
import com.bribenor.musefocus.manager.MyNotificationManager;
import com.bribenor.musefocus.manager.PhoneMediaControl;
import com.bribenor.musefocus.model.SongDetail;
import com.bribenor.musefocus.particlesys.ParticleSystemRenderer;
import com.bribenor.musefocus.permissionHandling.PermissionsManager;
import com.bribenor.musefocus.permissionHandling.PermissionsResultAction;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements MyNotificationManager.NotificationCenterDelegate {

    /**
     * Filled in by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.gl_surface_view)
    GLSurfaceView mGlSurfaceView;

    /**
     * Starts empty and is replaced as a whole by the list handed to loadSongsComplete; it is never
     * appended to.
     */
    public ArrayList<SongDetail> songList = new ArrayList<SongDetail>();

    /**
     * Assigned only by showAlarmFragment.
     */
    private AlarmFragment mAlarmFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before ButterKnife.bind, or the bound view cannot be found in
        // the layout.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // reqGlEsVersion holds the major version in its upper 16 bits. A device reporting 0x30000
        // (ES 3.0) passes this check, and one reporting 0x10001 (ES 1.1) fails it.
        final boolean supportsEs2 =
                configurationInfo.reqGlEsVersion >= 0x20000;

        if (supportsEs2) {
            // Request an OpenGL ES 2.0 compatible context.
            mGlSurfaceView.setEGLContextClientVersion(2);
        } else {
            // Without ES 2.0 support, activity creation ends in this exception instead of falling
            // back to some other renderer.
            throw new UnsupportedOperationException();
        }

        // The client version is set above, before setRenderer, because GLSurfaceView does not
        // accept that setting once a renderer is attached.
        final ParticleSystemRenderer renderer = new ParticleSystemRenderer(mGlSurfaceView);

        mGlSurfaceView.setRenderer(renderer);
        // Continuous mode redraws every frame on the GL thread, not only when requestRender is
        // called.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // The fragment is tagged with its class name; the lookups in the playback callbacks,
        // moreSongsClick and onBackPressed find it by that tag.
        replaceFragmentWithScaleAnim(SoundCatFragment.class.getName(), null, null);

        // Songs load only when RECORD_AUDIO is granted. On denial the event is only logged, and
        // songList stays empty.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        Log.e("write..", "yes");
                        loadAllSongs();
                    }

                    @Override
                    public void onDenied(String permission) {
                        Log.e("write...", "no");
                    }
                });

    }

    /**
     * Load all songs
     */
    private void loadAllSongs() {
        PhoneMediaControl phoneMediaControl = PhoneMediaControl.getInstance();

        // The callback is registered statically before loadMusicList starts, so it is in place
        // when loading completes.
        PhoneMediaControl.setPhonemediacontrolinterface(new PhoneMediaControl.PhoneMediaControlInterface() {
            @Override
            public void loadSongsComplete(ArrayList<SongDetail> songList) {
                MainActivity.this.songList = songList;
                // The first loaded song becomes the one that is queued, or paused if it is already
                // playing.
                SongDetail songDetail = MainActivity.this.songList.get(0);

                // Each callback looks up SoundCatFragment by tag at call time, because it may have
                // been replaced or removed. When it is absent, the event is ignored.
                MediaController.getInstance().setOnAudioLoadComplete(new MediaController.OnAudioInitialize() {
                    @Override
                    public void onAudioPrep(SongDetail songDetail, int bufferedAudioDuration) {
                        SoundCatFragment fragment = (SoundCatFragment) getSupportFragmentManager()
                                .findFragmentByTag(SoundCatFragment.class.getName());
                        if (fragment != null) {
                            fragment.setVisualizerAndIcon(songDetail, bufferedAudioDuration);
                        }
                    }

                    @Override
                    public void onAudioPlay(SongDetail songDetail) {
                        SoundCatFragment fragment = (SoundCatFragment) getSupportFragmentManager()
                                .findFragmentByTag(SoundCatFragment.class.getName());
                        if (fragment != null) {
                            // setPlayerMode(false) on play and setPlayerMode(true) on pause keep
                            // the fragment's controls in line with the player state.
                            fragment.setPlayerMode(false);
                        }
                    }

                    @Override
                    public void onAudioPause(SongDetail songDetail) {
                        SoundCatFragment fragment = (SoundCatFragment) getSupportFragmentManager()
                                .findFragmentByTag(SoundCatFragment.class.getName());
                        if (fragment != null) {
                            fragment.setPlayerMode(true);
                        }
                    }

                    @Override
                    public void onAudioClose(SongDetail songDetail) {

                    }
                });

                // If the first song is already playing and not paused, it is paused. Otherwise the
                // whole loaded list is set as the playlist, starting at that song.
                if (songDetail != null) {
                    if (MediaController.getInstance().isPlayingAudio(songDetail) &&
                            !MediaController.getInstance().isAudioPaused()) {
                        MediaController.getInstance().pauseAudio(songDetail);
                    } else {
                        MediaController.getInstance().setPlaylist(MainActivity.this.songList, songDetail, -1);
                    }
                }
            }
        });
        phoneMediaControl.loadMusicList(this);
    }

    /**
     * fragmentTag is also the class name that Fragment.instantiate builds, so it must be a fully
     * qualified Fragment subclass name. Any fragment already under that tag is removed in its own
     * committed transaction before the replace transaction.
     */
    public void replaceFragment(String fragmentTag,
                                String backStackName,
                                Bundle data) {
        Fragment existFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (existFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(existFragment).commit();
        }

        Fragment fragment = Fragment.instantiate(this, fragmentTag, data);

        // A null backStackName adds no back-stack entry, so Back will not undo this replace.
        // commitAllowingStateLoss lets the swap run even after the state has been saved.
        if (backStackName != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                    .replace(R.id.content_main, fragment, fragmentTag)
                    .addToBackStack(backStackName)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                    .replace(R.id.content_main, fragment, fragmentTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Same flow as replaceFragment, but with zoom-in and zoom-out animations instead of the slide
     * animations, into content_main.
     */
    public void replaceFragmentWithScaleAnim(String fragmentTag, String backStackName,
                                             Bundle bundle) {
        Fragment existFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (existFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(existFragment).commit();
        }
        Fragment fragment = Fragment.instantiate(this, fragmentTag, bundle);
        if (backStackName != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.zoom_in, 0, 0, R.anim.zoom_out)
                    .replace(R.id.content_main, fragment, fragmentTag)
                    .addToBackStack(backStackName)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.zoom_in, 0, 0, R.anim.zoom_out)
                    .replace(R.id.content_main, fragment, fragmentTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Zoom-animated replace into the caller-given container id res, instead of content_main.
     */
    public void replaceFragmentWithScaleAnim(int res, String fragmentTag, String backStackName,
                                             Bundle bundle) {
        Fragment existFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (existFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(existFragment).commit();
        }

        Fragment fragment = Fragment.instantiate(this, fragmentTag, bundle);

        if (backStackName != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.zoom_in, 0, 0, R.anim.zoom_out)
                    .replace(res, fragment, fragmentTag)
                    .addToBackStack(backStackName)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.zoom_in, 0, 0, R.anim.zoom_out)
                    .replace(res, fragment, fragmentTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Like the res overload, but it also maps sharedElement to transitionName so the view can take
     * part in a shared-element transition into the new fragment.
     */
    public void replaceFragmentWithScaleAnimSharedElement(int res, String fragmentTag, String backStackName,
                                                          Bundle bundle, View sharedElement,
                                                          String transitionName) {
        Fragment existFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (existFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(existFragment).commit();
        }

        Fragment fragment = Fragment.instantiate(this, fragmentTag, bundle);

        if (backStackName != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .addSharedElement(sharedElement, transitionName)
                    .setCustomAnimations(R.anim.zoom_in, 0, 0, R.anim.zoom_out)
                    .replace(res, fragment, fragmentTag)
                    .addToBackStack(backStackName)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .addSharedElement(sharedElement, transitionName)
                    .setCustomAnimations(R.anim.zoom_in, 0, 0, R.anim.zoom_out)
                    .replace(res, fragment, fragmentTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Same remove, instantiate and replace flow into content_main, with no custom animations.
     */
    public void replaceFragmentWithoutAnimation(String fragmentTag,
                                                String backStackName,
                                                Bundle data) {
        Fragment existFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (existFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(existFragment).commit();
        }

        Fragment fragment = Fragment.instantiate(this, fragmentTag, data);

        if (backStackName != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_main, fragment, fragmentTag)
                    .addToBackStack(backStackName)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_main, fragment, fragmentTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Runs from onResume once storage permission is granted.
     */
    private void loadAlreadyPlaying() {
        MusicPreferance.getLastSong(this);
    }

    /**
     * Adds the alarm fragment on top of content_main instead of replacing it, with the tag
     * "greetings". It slides downward on enter and on pop-enter.
     */
    private void showAlarmFragment() {
        mAlarmFragment = AlarmFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_downward, 0, R.anim.slide_downward, 0)
                .add(R.id.content_main, mAlarmFragment, "greetings")
                .commit();
    }

    /**
     * Queues every removal in one transaction. A null tagName removes all fragments; otherwise
     * only those whose tag differs from tagName are removed. Null entries in the manager's list
     * are skipped.
     */
    public void removeAllFragmentExcept(@Nullable String tagName) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment toFragment = fragments.get(i);
            if (toFragment != null) {
                if (tagName != null) {
                    if (!tagName.equals(toFragment.getTag())) {
                        ft.remove(toFragment);
                    }
                } else {
                    ft.remove(toFragment);
                }
            }
        }

        ft.commit();
    }


    /**
     * Registers for five notification ids. removeObserver removes the same five, so add and remove
     * stay paired over resume and pause.
     */
    public void addObserver() {
        MyNotificationManager.getInstance().addObserver(this,
                MyNotificationManager.audioDidReset);
        MyNotificationManager.getInstance().addObserver(this,
                MyNotificationManager.audioPlayStateChanged);
        MyNotificationManager.getInstance().addObserver(this,
                MyNotificationManager.audioDidStarted);
        MyNotificationManager.getInstance().addObserver(this,
                MyNotificationManager.audioProgressDidChanged);
        MyNotificationManager.getInstance().addObserver(this,
                MyNotificationManager.newaudioloaded);
    }

    public void removeObserver() {
        MyNotificationManager.getInstance().removeObserver(this,
                MyNotificationManager.audioDidReset);
        MyNotificationManager.getInstance().removeObserver(this,
                MyNotificationManager.audioPlayStateChanged);
        MyNotificationManager.getInstance().removeObserver(this,
                MyNotificationManager.audioDidStarted);
        MyNotificationManager.getInstance().removeObserver(this,
                MyNotificationManager.audioProgressDidChanged);
        MyNotificationManager.getInstance().removeObserver(this,
                MyNotificationManager.newaudioloaded);
    }


    // change songs
    public void moreSongsClick(View view) {
        SoundCatFragment soundCatFragment = (SoundCatFragment) getSupportFragmentManager()
                .findFragmentByTag(SoundCatFragment.class.getName());
        switch (view.getId()) {

            case R.id.btn_f1:
                // play first
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getFocusSongs(this).get(0));
                break;
            case R.id.btn_f2:
                // play second
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getFocusSongs(this).get(1));
                break;
            case R.id.btn_f3:
                // play third
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getFocusSongs(this).get(2));
                break;
            case R.id.btn_g1:
                // play first
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getGoSongs(this).get(0));
                break;
            case R.id.btn_g2:
                // play second
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getGoSongs(this).get(1));
                break;
            case R.id.btn_g3:
                // play third
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getGoSongs(this).get(2));
                break;
            case R.id.btn_r1:
                // play first
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getRestSongs(this).get(0));
                break;
            case R.id.btn_r2:
                // play second
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getRestSongs(this).get(1));
                break;
            case R.id.btn_r3:
                // play third
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getRestSongs(this).get(2));
                break;
            case R.id.btn_s1:
                // play first
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getSleepSongs(this).get(0));
                break;
            case R.id.btn_s2:
                // play second
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getSleepSongs(this).get(1));
                break;
            case R.id.btn_s3:
                // play third
                MediaController.getInstance().playAudio(PhoneMediaControl
                        .getSleepSongs(this).get(2));
                break;
        }

        // After any click, including an id not handled above, open SoundCatFragment dialogs are
        // dismissed if the fragment is visible.
        if (soundCatFragment != null && soundCatFragment.isVisible()) {
            soundCatFragment.releaseDialogs();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            SoundCatFragment soundCatFragment = (SoundCatFragment) getSupportFragmentManager()
                    .findFragmentByTag(SoundCatFragment.class.getName());

            // When SoundCatFragment is visible, its dialogs are dismissed first. Back is then
            // handed to a visible AlarmFragment, else to a visible MoreOptionsFragment, and only
            // then to default handling. Both are looked up by their class-name tag.
            if (soundCatFragment != null && soundCatFragment.isVisible()) {
                soundCatFragment.releaseDialogs();

                AlarmFragment af = (AlarmFragment) getSupportFragmentManager()
                        .findFragmentByTag(AlarmFragment.class.getName());

                MoreOptionsFragment mf = (MoreOptionsFragment) getSupportFragmentManager()
                        .findFragmentByTag(MoreOptionsFragment.class.getName());
                if (af != null && af.isVisible()) {
                    af.onBackPressed();
                } else if (mf != null && mf.isVisible()) {
                    mf.onBackPressed();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL thread is resumed and paused in step with the activity lifecycle, as
        // GLSurfaceView requires.
        mGlSurfaceView.onResume();

        // Observers are attached and the last song is loaded only after WRITE_EXTERNAL_STORAGE is
        // granted. On denial, no notifications are observed until a later resume.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        addObserver();
                        loadAlreadyPlaying();
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGlSurfaceView.onPause();
        // Removes the observers added in onResume, so notifications are not delivered while the
        // activity is in the background.
        removeObserver();
    }

    @Override
    protected void onDestroy() {
        removeObserver();

        // Playback is paused first; the player is cleaned up only if that left the audio in the
        // paused state.
        MediaController.getInstance().pauseAudio(MediaController.getInstance().getPlayingSongDetail());
        if (MediaController.getInstance().isAudioPaused()) {
            MediaController.getInstance().cleanupPlayer(this, true, true);
        }
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results so PermissionsManager can run the PermissionsResultAction callbacks
        // registered in onCreate and onResume.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Only audioProgressDidChanged is acted on; every other registered id is ignored here.
        if (id == MyNotificationManager.audioProgressDidChanged) {
            MediaController.getInstance().getPlayingSongDetail();
        }
    }

    @Override
    public void newSongLoaded(Object... args) {
        // args[0] must be the newly loaded SongDetail; any other first argument makes this cast
        // throw.
        SongDetail songDetail = (SongDetail) args[0];
        MediaController.getInstance().checkIsFavorite(this,
                songDetail, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // No request codes are handled here; results go only to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Runs only when MediaController has set isChangeInNotify, and the flag is cleared first
        // so the block runs once per change.
        if (MediaController.getInstance() != null && songList != null &&
                MediaController.getInstance().isChangeInNotify) {
            MediaController.getInstance().isChangeInNotify = false;
            // The paused state is read before pausing. Audio that was playing (false) is paused
            // and then resumed, while audio that was already paused (true) stays paused.
            boolean isAlreadyPaused = MediaController.getInstance().isAudioPaused();

            MediaController.getInstance().pauseAudio(MediaController.getInstance()
                    .getPlayingSongDetail());
            if (!isAlreadyPaused) {
                // audio was playing so resume it
                MediaController.getInstance().resumeAudio(MediaController.getInstance()
                        .getPlayingSongDetail());
            }
        }
    }
}
