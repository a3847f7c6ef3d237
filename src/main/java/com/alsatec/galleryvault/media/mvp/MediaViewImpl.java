/*
 * Tile for one private album, showing a square cover over a colored background, a count badge, a
 * name, and camera and gallery buttons. The media type comes from XML attributes. changeMediaType
 * gives type 1 an AlbumPhotoLoader and type 2 a VideoCursorLoader, and passes the loader to a
 * MediaPresenter2 along with this view as its AlbumCoverView. The id and name set by setViewID and
 * setViewName choose the default cover, the name clearCover restores, and the arguments sent to
 * the picker screens, so callers set them before resetCover or a click.
 */
package com.alsatec.galleryvault.media.mvp;

import common.util.log.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.media.Photo.AlbumPhotoLoader;
import com.alsatec.galleryvault.media.PrivacyMediaActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.callback.AlbumCoverView;
import com.alsatec.galleryvault.media.callback.CoverLoader;
import com.alsatec.galleryvault.media.callback.SelectionCallback;
import com.alsatec.galleryvault.media.video.VideoCursorLoader;
import com.alsatec.galleryvault.ui.SquareImageView;
import com.alsatec.galleryvault.util.PermissionHelper;
import com.fortrust.privatespace.R;

public class MediaViewImpl extends LinearLayout implements View.OnClickListener,
        AlbumCoverView {
    private RelativeLayout coverContainer;
    private ImageView emptyIcon;

    private EditText nameEdit;
    private TextView nameText;
    /**
     * -1 until read from attributes; only types 1 and 2 get a loader.
     */
    private int mediaType = -1;
    private TextView countText;
    private ImageView cameraButton;
    private ImageView galleryButton;
    private SquareImageView coverImage;
    private ImageView placeholderIcon;
    private CoverLoader mediaHandler;
    private String viewName;
    /**
     * -1 is the default album slot, and -2 and -3 have their own default covers in
     * applyDefaultCover.
     */
    private int viewId = -1;
    /**
     * Created with the first loader and then kept; later loaders are swapped in with setModel.
     */
    private MediaPresenter2 presenter;

    private boolean canDelete = true;

    public MediaViewImpl(Context context) {
        this(context, null);
    }


    /**
     * Picks the empty-state icon for types 1 to 3, and clears it for any other type. The icon
     * stays hidden until setEmptyState(true).
     */
    private void applyEmptyIcon(int type) {
        Drawable emptyIconDrawable = null;

        if (type == 1) {
            emptyIconDrawable = getResources().getDrawable(R.drawable.gh);
        } else if (type == 2) {
            emptyIconDrawable = getResources().getDrawable(R.drawable.gj);
        } else if (type == 3) {
            emptyIconDrawable = getResources().getDrawable(R.drawable.ic_cover1);
        }

        emptyIcon.setImageDrawable(emptyIconDrawable);
        emptyIcon.setVisibility(View.GONE);
    }


    private void initViews() {
        setOrientation(VERTICAL);
        // Attached to this layout, so each findViewById below searches the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.cs, this, true);

        coverImage = (SquareImageView) findViewById(R.id.hb);
        coverImage.setOnClickListener(this);
        coverContainer = (RelativeLayout) findViewById(R.id.ha);
        placeholderIcon = (ImageView) findViewById(R.id.hh);
        countText = (TextView) findViewById(R.id.hd);
        nameText = (TextView) findViewById(R.id.he);
        nameEdit = (EditText) findViewById(R.id.hf);
        cameraButton = (ImageView) findViewById(R.id.hi);
        cameraButton.setOnClickListener(this);

        galleryButton = (ImageView) findViewById(R.id.h_);
        galleryButton.setOnClickListener(this);

        emptyIcon = (ImageView) findViewById(R.id.hc);
    }

    public MediaViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.MediaViewImpl);

        // index 2: media type, 1: camera button icon, 0: placeholder icon
        mediaType = ta.getInteger(2, mediaType);
        int cameraIconResID = ta.getResourceId(1, 0);
        int placeholderIconResID = ta.getResourceId(0, 0);
        ta.recycle();

        // initViews must run before the icon overrides below, because they need the views it looks
        // up.
        initViews();
        initDefaults();
        // A resource id of 0 means the attribute was not set, so the layout's own icon is kept.
        if (cameraButton != null && cameraIconResID != 0) {
            cameraButton.setImageResource(cameraIconResID);
        }

        if (placeholderIcon != null && placeholderIconResID != 0) {
            placeholderIcon.setImageResource(placeholderIconResID);
        }

        // Runs last so the loader and presenter exist after construction. A type from attributes
        // other than 1 or 2 leaves both null and skips the empty icon.
        changeMediaType(mediaType);
    }

    private void applyDefaultCover() {
        Logger.error("setDefaultCover, mediaType:" + mediaType + ", " + viewId);
        Bitmap bitmap;
        int color;
        // The checks run in order. The default slot (-1) gets the video or photo cover by type, -2
        // and -3 get their own covers, type 3 gets the ic_cover1 art, and everything else gets the
        // new-album photo cover; for example, viewId 7 with type 2 gets the new-album photo cover.
        if (viewId == -1 && mediaType == 2) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_video_default);
            color = getContext().getResources().getColor(R.color.cv);
        } else if (viewId == -1 && mediaType == 1) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_photo_default);
            color = getContext().getResources().getColor(R.color.cp);
        } else if (viewId == -2) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_idcard_default);
            color = getContext().getResources().getColor(R.color.cr);
        } else if (viewId == -3) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_collect_default);
            color = getContext().getResources().getColor(R.color.cq);
        } else if (mediaType == 3) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cover1);
            color = getContext().getResources().getColor(R.color.cs);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_newalbum_photo_default);
            color = getContext().getResources().getColor(R.color.cp);
        }
        // decodeResource returns null when the resource cannot be decoded, and in that case the
        // current cover and color are kept.
        if (bitmap != null) {
            setCover(bitmap);
            setCoverColor(color);
        }
    }

    public void changeMediaType(int type) {
        // Types other than 1 and 2 are ignored entirely, including their empty icon.
        if (type != 1 && type != 2) {
            return;
        }

        // A loader is rebuilt only when the type changes or none exists yet, and the old loader's
        // clear is called before it is replaced.
        if (mediaType != type || mediaHandler == null) {
            setMediaType(type);
            if (mediaHandler != null) {
                mediaHandler.clear();
            }
            if (type == 1) {
                mediaHandler = new AlbumPhotoLoader();
            } else if (type == 2) {
                mediaHandler = new VideoCursorLoader();
            }
            if (presenter == null) {
                presenter = new MediaPresenter2(mediaHandler, this);
            } else {
                presenter.setModel(mediaHandler);
            }
        }

        applyEmptyIcon(type);
    }

    private void initDefaults() {

    }

    public void onCameraClick() {
        // The host context must implement SelectionCallback; otherwise the click does nothing.
        if (!(getContext() instanceof SelectionCallback)) {
            return;
        }

        SelectionCallback callback = (SelectionCallback) getContext();
        if (mediaType == 1) {
            // Type 1 reports this slot's viewId, type 2 clears the selection, and any other type
            // only shows a toast.
            callback.onSelectionChanged(viewId);
        } else if (mediaType == 2) {
            callback.onSelectionCleared();
        } else {
            Toast.makeText(getContext(), "addMeidaFromCamera error", Toast.LENGTH_SHORT).show();
        }
    }

    public void onGalleryClick() {
        if (!PermissionHelper.hasPermission(getContext())) {
            // Without the permission, only a request with code 2 is made and no screen is opened.
            PermissionHelper.requestPermission(getContext(), 2);
        } else {
            Intent intent = new Intent();
            // Types 1 to 3 open PrivacyMediaActivity with launch arguments made of the type,
            // viewId and viewName; any other type shows a toast and starts nothing.
            if (mediaType == 1) {
                intent.setClass(getContext(), PrivacyMediaActivity.class);
                SelectMediaActivity.putLaunchArgs(intent, 1, viewId,
                        viewName);
            } else if (mediaType == 2) {
                intent.setClass(getContext(), PrivacyMediaActivity.class);
                SelectMediaActivity.putLaunchArgs(intent, 2, viewId,
                        viewName);
            } else if (mediaType == 3) {
                intent.setClass(getContext(), PrivacyMediaActivity.class);
                SelectMediaActivity.putLaunchArgs(intent, 3, viewId,
                        viewName);
            } else {
                Toast.makeText(getContext(), "addMediaFromGallery error", Toast.LENGTH_SHORT).show();
                return;
            }
            getContext().startActivity(intent);
        }
    }

    public void resetCover() {
        Logger.log("resetCover() ...");
        // The default cover is drawn first. If a loader exists, the presenter is tied to it and
        // asked to load the cover for viewId; otherwise only the default cover shows.
        applyDefaultCover();
        if (mediaHandler != null) {
            if (presenter == null) {
                presenter = new MediaPresenter2(mediaHandler, this);
            } else {
                presenter.setModel(mediaHandler);
            }
            presenter.loadCover(getContext(), viewId);
        }
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getViewID() {
        return viewId;
    }

    public String getViewName() {
        return viewName;
    }

    @Override
    public void onClick(View v) {
        // The cover goes to onGalleryClick, R.id.hi to onCameraClick, and R.id.h_ to
        // openMediaPicker.
        if (v.getId() == R.id.hb) {
            onGalleryClick();
        } else if (v.getId() == R.id.hi) {
            onCameraClick();
        } else if (v.getId() == R.id.h_) {
            openMediaPicker();
        }

    }

    public void setCanDel(boolean bCan) {
        canDelete = !bCan;
        Logger.log("setCanDel, canDel:" + canDelete);
    }

    @Override
    public void setCover(Bitmap cover) {
        coverImage.setImageBitmap(cover);
    }

    @Override
    public void setCoverColor(int color) {
        coverContainer.setBackgroundColor(color);
    }

    public void setCoverSize(int size) {
        // Width and height get the same size, so the cover stays square.
        LayoutParams layoutParams = (LayoutParams) coverImage.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        coverImage.setLayoutParams(layoutParams);
    }

    public void setEmptyState(boolean bEmpty) {
        if (bEmpty) {
            // Types 1 and 2 also swap in their own empty artwork and background color, while other
            // types only show the icon.
            if (mediaType == 1) {
                coverImage.setImageResource(R.drawable.gg);
                coverContainer.setBackgroundColor(getResources().getColor(R.color.co));
            } else if (mediaType == 2) {
                coverImage.setImageResource(R.drawable.gi);
                coverContainer.setBackgroundColor(getResources().getColor(R.color.cu));
            }
            emptyIcon.setVisibility(View.VISIBLE);
        } else {
            emptyIcon.setVisibility(View.GONE);
        }
    }

    public void setMediaType(int type) {
        // Only stores the type; changeMediaType is what swaps the loader and the empty icon.
        mediaType = type;
    }

    public void setMediaViewName(String name) {
        // String.valueOf turns a null name into the text "null".
        nameText.setText(String.valueOf(name));
        nameEdit.setText(String.valueOf(name));
    }

    public void setViewPos(int pos) {
    }

    @Override
    public void setPrivatePhotoCount(int count) {
        // A zero count hides the badge, and the text is set either way so it is current when the
        // badge shows again.
        if (count == 0) {
            countText.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.VISIBLE);
        }
        countText.setText(String.valueOf(count));
    }

    public void setViewID(int id) {
        viewId = id;
        Logger.log("setViewID,viewId :" + viewId);
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
        Logger.log("setViewName, viewName:" + this.viewName);
    }


    public void openMediaPicker() {
        Intent intent = new Intent();
        // Same type rules as onGalleryClick, but the target is SelectMediaActivity and no
        // permission is checked.
        if (mediaType == 1) {
            intent.setClass(getContext(), SelectMediaActivity.class);
            SelectMediaActivity.putLaunchArgs(intent, 1, viewId,
                    viewName);
        } else if (mediaType == 2) {
            intent.setClass(getContext(), SelectMediaActivity.class);
            SelectMediaActivity.putLaunchArgs(intent, 2, viewId,
                    viewName);
        } else if (mediaType == 3) {
            intent.setClass(getContext(), SelectMediaActivity.class);
            SelectMediaActivity.putLaunchArgs(intent, 3, viewId,
                    viewName);
        } else {
            Toast.makeText(getContext(), "addMediaFromGallery error", Toast.LENGTH_SHORT).show();
            return;
        }
        getContext().startActivity(intent);
    }

    @Override
    public void clearCover() {
        String photo = getContext().getString(R.string.default_mediaview_name_photo);
        String video = getContext().getString(R.string.default_mediaview_name_video);

        // The default slot gets the localized photo or video name, which is also stored back into
        // viewName; any other slot shows its saved viewName again.
        if (viewId == -1 && mediaType == 1) {
            setMediaViewName(photo);
            viewName = photo;
        } else if (viewId == -1 && mediaType == 2) {
            setMediaViewName(video);
            viewName = video;
        } else {
            setMediaViewName(viewName);
        }
    }
}
