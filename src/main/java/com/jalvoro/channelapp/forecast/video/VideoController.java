/*
 * Plays a raw video resource, chosen by id, in a VideoView as a muted loop. init must run before
 * the first playVideo so that the prepared listener sets looping and zero volume. changeVideo and
 * resume rely on currentRes, the id last passed to playVideo, where 0 means no video.
 */
package com.jalvoro.channelapp.forecast.video;

import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays the live-background videos (raw resources of this package) in the home screen's
 * VideoView, looping and without sound.
 */
public class VideoController {

    private final VideoView videoView;
    private final String packageName;
    /**
     * Set on every playVideo call, including playVideo(0).
     */
    private int currentRes;

    public VideoController(VideoView videoView, String packageName) {
        this.videoView = videoView;
        this.packageName = packageName;
    }

    public void init() {
        videoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0f, 0f);
        });
    }

    /**
     * Starts the given raw video from its beginning. 0 means no video and stops playback.
     */
    public void playVideo(int rawRes) {
        currentRes = rawRes;
        if (rawRes == 0) {
            videoView.stopPlayback();
            return;
        }
        videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + rawRes));
        videoView.start();
    }

    /**
     * Switches to another video; the same video keeps playing where it is.
     */
    public void changeVideo(int rawRes) {
        // The same id also restarts from the beginning when it is not playing, for example after
        // pause.
        if (rawRes != currentRes || !videoView.isPlaying()) {
            playVideo(rawRes);
        }
    }

    public void resume() {
        // After playVideo(0) nothing starts again, because stopPlayback ran and currentRes is 0.
        if (currentRes != 0 && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
