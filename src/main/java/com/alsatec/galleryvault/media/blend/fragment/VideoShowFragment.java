/*
 * Shows one video as a thumbnail with a play control and, on request, plays it by creating a
 * VideoPlayer over the fragment's inflated layout. The media comes from the "media" argument read
 * in onCreate. The layout is inflated once and reused, and Glide loads the thumbnail through a
 * custom stream loader keyed on the media id. Taps on the thumbnail or the play icon either play
 * the stored uri or, while none is stored, report the media to the pager listener. A created
 * player follows the fragment lifecycle: it is paused, resumed, has its state saved, and is
 * released on destroy, page change or playback finish, the last two also showing the controls
 * again.
 */
package com.alsatec.galleryvault.media.blend.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import common.util.log.Logger;

import com.alsatec.galleryvault.media.blend.adapter.MediaPagerAdapter;
import com.alsatec.galleryvault.media.blend.bean.PrivacyMedia;
import com.alsatec.galleryvault.media.utils.PrivacyThumbnailFetcher;
import com.alsatec.galleryvault.media.video.videoplayer.player.VideoPlayer;
import com.fortrust.privatespace.R;

import java.io.InputStream;
import java.util.Calendar;

public class VideoShowFragment extends Fragment implements View.OnClickListener {
    private MediaPagerAdapter.MediaListener listener;
    private PrivacyMedia media;
    /**
     * Stays null until playVideo first runs; while null, taps go to the listener instead of
     * starting playback.
     */
    private Uri uri = null;
    /**
     * Kept so onCreateView returns the same view tree each time; it is also passed to each
     * VideoPlayer.
     */
    private ViewGroup container;
    private View controls;
    private VideoPlayer player;
    /**
     * The Bundle given to onCreate, handed to VideoPlayer when playback starts.
     */
    private Bundle savedState;
    /**
     * Set true in onCreate and never cleared here; its negation is passed to VideoPlayer, and
     * onFinished returns early while it is false.
     */
    private boolean isCreated;
    public TextView timeView;

    public VideoShowFragment() {
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    private CharSequence formatCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Follows the device's 24-hour setting: for example 14:05 when it is on, otherwise 02:05
        // PM.
        return DateFormat.is24HourFormat(this.getContext())?DateFormat.format("HH:mm", calendar):DateFormat.format("hh:mm aa", calendar);
    }

    private void printPlayerVersion() {
        try {
            // Reads the app's own package version only for the debug log; a failed lookup is
            // logged and otherwise ignored.
            PackageInfo ex = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0);
            Logger.debug("printVideoPlayerVersion: video player : " + ex.versionName);
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.debug("printVideoPlayerVersion: get version error.");
            exception.printStackTrace();
        }
    }

    public void notifyCurrentPageChanged() {
        Logger.error("notifyCurrentPageChanged, mUri:" + uri);
        // Releases any running player and shows the controls again. The uri is kept, so a later
        // tap builds a new player for it.
        if(player != null) {
            player.release();
            player = null;
            controls.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if(uri != null) {
            playVideo(uri);
        } else if(listener != null){
            listener.onMediaClick(media);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if no arguments were set, so instances are expected to come from newInstance.
        setMedia((PrivacyMedia) getArguments().getParcelable("media"));
        savedState = savedInstanceState;
        printPlayerVersion();
        Logger.debug("initView: get uri : " + uri);
        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same container even when a
        // different parent is passed.
        if (this.container == null) {
            this.container = (ViewGroup) inflater.inflate(R.layout.bq, container, false);
            bindViews(this.container);
        }
        return this.container;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            // Errors from release are printed and not rethrown, so super.onDestroy still runs.
            try {
                player.release();
                player = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.debug("onPause: is called.");
        super.onPause();
        if(player == null) {
            return;
        }
        player.pause();

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume: video on resume is called.");
        if(player == null) {
            return;
        }
        // The clock label is refreshed only when a player exists, because the method returns
        // earlier otherwise.
        if(timeView != null) {
            timeView.setText(formatCurrentTime());
        }
        player.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("onSaveInstanceState: save instance state.");
        // Only a running player adds its state; the state handed to the next player is whatever
        // Bundle onCreate received.
        if (player != null) {
            player.saveState(outState);
        }
    }

    private void setMedia(PrivacyMedia media) {
        this.media = media;
    }

    /**
     * The media is kept in the arguments, so it survives when the system recreates the fragment.
     */
    public static VideoShowFragment newInstance(PrivacyMedia media){
        VideoShowFragment fragment = new VideoShowFragment();
        Bundle args = new Bundle();
        args.putParcelable("media", media);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(MediaPagerAdapter.MediaListener listener) {
        this.listener = listener;
    }

    private void bindViews(View container) {
        controls = container.findViewById(R.id.ns);
        ImageView album = (ImageView) container.findViewById(R.id.fe);
        ImageView playView = (ImageView) container.findViewById(R.id.nr);
        playView.setVisibility(View.VISIBLE);
        // The play icon and the thumbnail share onClick, so tapping either one behaves the same.
        playView.setOnClickListener(this);
        album.setOnClickListener(this);

        if (media != null) {
            loadThumbnail(album, media);
        }
    }

    private void loadThumbnail(View thumbnailView, PrivacyMedia groupMedia) {
        ImageView imageView = (ImageView) thumbnailView;
        try {
            // The model string is "photo_video" followed by the media id; for example, id 42 gives
            // "photo_video42". The custom loader turns each such string into a
            // PrivacyThumbnailFetcher. Animation is off so the bitmap appears at once, and any
            // exception during setup is printed and leaves the view unchanged.
            BitmapRequestBuilder builder =  Glide.with(getContext()).using(new StreamModelLoader<String>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
                PrivacyThumbnailFetcher fetcher = new PrivacyThumbnailFetcher(getContext(), model, 102);
                return fetcher;
            }
            }).load("photo_video" + String.valueOf(groupMedia.getId())).asBitmap();
            builder.dontAnimate();
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playVideo(Uri uri) {
        // With no player, hides the controls, builds a VideoPlayer with the saved state and stores
        // the uri. With a player already present, calls reset on it and leaves the stored uri
        // unchanged, even if a different one is passed.
        if(player == null) {
            controls.setVisibility(View.GONE);
            player = new VideoPlayer(container, this, uri, savedState, !isCreated) {
                @Override
                public void onFinished() {
                    // Ignores the callback unless isCreated is set and a player still exists, then
                    // restores the thumbnail state the same way notifyCurrentPageChanged does.
                    if(!isCreated || player == null) {
                        return;
                    }
                    player.release();
                    player = null;
                    controls.setVisibility(View.VISIBLE);
                }
            };
            this.uri = uri;
        } else {
            player.reset();
        }
    }
}
