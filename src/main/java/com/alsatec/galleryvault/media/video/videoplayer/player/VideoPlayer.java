/*
 * Plays one video on top of a given container: the constructor builds a black FrameLayout holding
 * a VideoView, adds it to the container, attaches a MediaController and sets the uri. The position
 * field carries the place to continue from across pause, resume and a saved state, and start seeks
 * to it before playing. Completion and errors both end in the subclass's onFinished. release tears
 * down the controller, the video view and the overlay, and every other method checks videoView
 * first, so calls after release do nothing.
 */
package com.alsatec.galleryvault.media.video.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.fortrust.privatespace.R;

import common.util.log.Logger;

/**
 * Plays one video inside a pager page with android's own VideoView and MediaController: the
 * constructor lays a black player over the page's container and starts the uri. The host
 * forwards its lifecycle (pause, resume, saveState, release); onFinished is called when the video
 * ends or cannot be played, and usually releases the player and shows the page's thumbnail again.
 */
public abstract class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Bundle key shared by saveState and the restore in the constructor.
     */
    private static final String KEY_POSITION = "video_player_position";

    private ViewGroup container;
    private FrameLayout playerView;
    private VideoView videoView;
    private MediaController controller;
    /** Where playback goes on after a pause, or after the state was restored. */
    private int position;

    /**
     * @param container  the page's view the player is laid over
     * @param host       the page's fragment
     * @param uri        the video to play
     * @param savedState the host's saved state, with the position saveState stored; may be null
     * @param notCreated true when the host has not been created yet; playback then starts at the
     *                   next resume() instead of at once
     */
    public VideoPlayer(ViewGroup container, Fragment host, Uri uri, Bundle savedState, boolean notCreated) {
        this.container = container;
        Context context = container.getContext();
        if (savedState != null) {
            // E.g. 42000 saved by saveState makes start seek to 42000 ms; a missing key gives 0,
            // and start then does not seek.
            position = savedState.getInt(KEY_POSITION, 0);
        }

        playerView = new FrameLayout(context);
        playerView.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        playerView.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Added after the page's existing children and filling the container, so it covers the
        // thumbnail and play button.
        container.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        controller = new MediaController(context);
        // Anchored to the overlay, so the controls appear over the video and not somewhere else on
        // the page.
        controller.setAnchorView(playerView);
        videoView.setMediaController(controller);
        // Both callbacks come back to this object, which is why the class implements both listener
        // interfaces.
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(uri);
        Logger.debug("VideoPlayer: play " + uri + " in " + host);
        // With notCreated true nothing starts here, and the first resume() calls start instead.
        if (!notCreated) {
            start();
        }
    }

    private void start() {
        if (videoView == null) {
            return;
        }
        // Position 0 means the beginning, so no seek is issued.
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
    }

    /** Called when the video has played to its end or cannot be played. */
    public abstract void onFinished();

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Cleared so that a later start plays from the beginning and not from the end.
        position = 0;
        onFinished();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("VideoPlayer: error " + what + ", " + extra);
        // container is null after release, and then no toast is shown.
        if (container != null) {
            Toast.makeText(container.getContext(), R.string.video_play_cannot_play_video, Toast.LENGTH_SHORT).show();
        }
        onFinished();
        // Handled here, so VideoView shows no dialog of its own.
        return true;
    }

    public void pause() {
        // Only a playing video records its position; pausing an idle one keeps the earlier value.
        if (videoView != null && videoView.isPlaying()) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void resume() {
        // This is also what starts a player that was created with notCreated true.
        if (videoView != null && !videoView.isPlaying()) {
            start();
        }
    }

    public void saveState(Bundle outState) {
        if (videoView != null) {
            // A playing video reports its live position, and a paused one reports the position
            // pause stored.
            outState.putInt(KEY_POSITION, videoView.isPlaying() ? videoView.getCurrentPosition() : position);
        }
    }

    /** Plays the video again from its start. */
    public void reset() {
        // Cleared so that a later resume after a pause does not seek back to the old place.
        position = 0;
        if (videoView != null) {
            videoView.seekTo(0);
            videoView.start();
        }
    }

    /** Stops playback and takes the player off the page; the player cannot be used afterwards. */
    public void release() {
        // Each part is nulled after teardown, so a second release, and every method that checks
        // videoView, does nothing.
        if (controller != null) {
            controller.hide();
            controller = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        // Removing the overlay shows the page beneath it again.
        if (container != null && playerView != null) {
            container.removeView(playerView);
        }
        playerView = null;
        container = null;
    }
}
