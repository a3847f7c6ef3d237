/*
 * Shows one hidden video as a pager page and, when the activity asks, plays it on top of that
 * page. onCreate reads the video from the arguments and keeps the saved state, and onCreateView
 * inflates the page, sends both click targets to onClick and loads the thumbnail through Glide.
 * The activity hears taps through PlaybackListener and answers with playVideo, which lays a
 * VideoPlayer over root and hides the play button. releasePlayer undoes both and is reached from
 * the player's end, from onPrimary and from onDestroyView, while pause, resume and state saving
 * are passed on to whatever player exists.
 */
package com.alsatec.galleryvault.media.video.videoplayer;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import com.alsatec.galleryvault.media.utils.PrivacyThumbnailFetcher;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.videoplayer.player.VideoPlayer;
import com.fortrust.privatespace.R;

import java.io.InputStream;

/**
 * One page of VideoPageActivity: the hidden video's stored thumbnail with a play button. The play
 * button asks the listener to play (the listener answers with playVideo); a tap elsewhere on the
 * page is reported too, so the activity can show or hide its bars.
 */
public class VideoPlayFragement extends Fragment implements View.OnClickListener {

    /** What a page reports to its activity. */
    public interface PlaybackListener {
        /** The play button of this video's page was tapped. */
        void onPlayVideo(PrivacyVideo video);

        /** The page (not its play button) was tapped. */
        void onVideoTapped(PrivacyVideo video);
    }

    /**
     * Read under "video" in onCreate; it stays null when no arguments were set, and then no
     * thumbnail loads and the listener receives null.
     */
    private PrivacyVideo video;
    /**
     * May stay null, and onClick then ignores every tap.
     */
    private PlaybackListener listener;
    /**
     * Set in onCreateView and cleared in onDestroyView; playVideo does nothing while it is null.
     */
    private ViewGroup root;
    private View controls;
    private VideoPlayer player;
    /**
     * The bundle onCreate received, handed to each new VideoPlayer so it can pick up the position
     * its saveState stored; null on a first creation.
     */
    private Bundle savedState;
    /**
     * Becomes true in onCreate and never goes back, so a player built after onCreate gets
     * notCreated false and starts at once.
     */
    private boolean isCreated;

    /** The video goes into the arguments, so the page survives being recreated. */
    public static VideoPlayFragement newInstance(PrivacyVideo video) {
        Bundle args = new Bundle();
        // The key must match the one onCreate reads.
        args.putParcelable("video", video);
        VideoPlayFragement fragment = new VideoPlayFragement();
        fragment.setArguments(args);
        return fragment;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            video = getArguments().getParcelable("video");
        }
        savedState = savedInstanceState;
        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.video_play_page, container, false);
        controls = root.findViewById(R.id.video_page_play);
        // The play button and the whole page both report to onClick, which tells them apart by id.
        controls.setOnClickListener(this);
        root.setOnClickListener(this);
        if (video != null) {
            loadThumbnail((ImageView) root.findViewById(R.id.video_page_thumb), video);
        }
        return root;
    }

    private void loadThumbnail(ImageView imageView, PrivacyVideo video) {
        try {
            // Glide gets a loader that turns the string model into a PrivacyThumbnailFetcher
            // stream, so the thumbnail is read through that fetcher and not from a path; the model
            // is "video" plus the id, e.g. id 7 gives "video7".
            BitmapRequestBuilder<String, ?> builder = Glide.with(this).using(new StreamModelLoader<String>() {
                @Override
                public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
                    return new PrivacyThumbnailFetcher(getContext(), model, 101);
                }
            }).load("video" + video.getId()).asBitmap();
            // No cross-fade; the bitmap is shown as soon as it has loaded.
            builder.dontAnimate();
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing.
        if (listener == null) {
            return;
        }
        // Only the play button has this id; any other view, which here means root, counts as a
        // page tap.
        if (v.getId() == R.id.video_page_play) {
            listener.onPlayVideo(video);
        } else {
            listener.onVideoTapped(video);
        }
    }

    /**
     * The pager calls this on the page that becomes current and on the one it leaves: either way
     * playback stops and the thumbnail with its play button shows again.
     */
    public void onPrimary() {
        releasePlayer();
    }

    /** Plays the uri over the page; asked again while playing, it starts the video over. */
    public void playVideo(Uri uri) {
        // Before onCreateView or after onDestroyView there is no page to lay the player on.
        if (root == null) {
            return;
        }
        // First request: hide the play button and build a player whose onFinished releases it,
        // which shows the button again.
        if (player == null) {
            controls.setVisibility(View.GONE);
            player = new VideoPlayer(root, this, uri, savedState, !isCreated) {
                @Override
                public void onFinished() {
                    releasePlayer();
                }
            };
        } else {
            // A player already exists, so it starts over from 0 instead of stacking a second
            // player on the page.
            player.reset();
        }
    }

    private void releasePlayer() {
        // A second call finds player null and only makes controls visible again.
        if (player != null) {
            player.release();
            player = null;
        }
        // controls is null before onCreateView and after onDestroyView.
        if (controls != null) {
            controls.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The player writes its position into outState; after recreation onCreate keeps that
        // bundle in savedState for the next player.
        if (player != null) {
            player.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // The player is released while root is still set, because release removes its overlay from
        // that view.
        releasePlayer();
        root = null;
        controls = null;
        super.onDestroyView();
    }
}
