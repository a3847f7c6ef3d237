/*
 * Home-screen card for the media-folder message that MediaMsgManager chose. reset fills the text
 * and icon from the bound message data and applies the saved theme. The two buttons act on
 * MediaMsgManager.currentMsg: open starts AlbumPhotoActivity or AlbumVideoActivity for that folder
 * and raises the folder's stored count, and dismiss lowers it. Once the count is zero or below,
 * dismiss instead asks whether to stop the message, saving -1 on OK or 5 on Cancel, and each
 * action then calls extra.bind with the inherited item and position. Leaving the window closes the
 * dialog and drops the manager's cached folder list, so counts are reread from preferences next
 * time.
 */
package com.alsatec.galleryvault.media.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.alsatec.tools.home.msg.HomeMsgLayout;
import com.fortrust.privatespace.R;

public class MediaMsgLayout extends HomeMsgLayout implements View.OnClickListener {

    private View topDivider;
    private View bottomDivider;
    private ImageView photoIcon;
    private TextView contentText;
    private TextView openButton;
    private TextView dismissButton;
    /**
     * Built on first need and reused for later dismissals; onDetachedFromWindow nulls it so a
     * fresh one is built the next time.
     */
    private AlertDialog confirmDialog;

    public MediaMsgLayout(Context context) {
        this(context, null);
    }

    @Override
    public void onClick(View v) {
        // R.id.h1 is the open button and R.id.h2 the dismiss button, as wired in initViews; clicks
        // from any other id do nothing.
        switch (v.getId()) {
            case R.id.h1:
                openMedia();
                break;
            case R.id.h2:
                dismissMsg();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A dialog still showing when the card leaves the window is closed here, and nulling it
        // makes showConfirmDialog create a new one against the current context.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        // Dropping the cached list makes the next ensureMsgList rebuild it from the counts saved
        // in media_prefs, including any set by the dialog.
        MediaMsgManager.clearMsgList();
    }

    public MediaMsgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaMsgLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.VERTICAL);
        // initViews must run before reset or applyTheme, because both use the child views it looks
        // up.
        initViews();
    }

    private void applyTheme() {
        ThemeInfo themeInfo = ThemeManager.getSavedTheme(getContext());
        // The card background takes the theme's divider color, so the two divider lines below are
        // drawn dark gray when that color is R.color.eh and light gray otherwise, to stand apart
        // from it.
        setBackgroundColor(themeInfo.getDividerColor());
        openButton.setTextColor(themeInfo.getIconColor());
        contentText.setTextColor(themeInfo.getIconColor());

        if (themeInfo.getDividerColor() == getContext().getResources().getColor(R.color.eh)) {
            topDivider.setBackgroundColor(Color.DKGRAY);
            bottomDivider.setBackgroundColor(Color.DKGRAY);
        }else {
            topDivider.setBackgroundColor(Color.LTGRAY);
            bottomDivider.setBackgroundColor(Color.LTGRAY);
        }

        // SRC_IN keeps the icon's shape (its alpha) and fills it with the primary color; it tints
        // whichever drawable is current, which is why reset sets the icon before calling
        // applyTheme.
        photoIcon.getDrawable().setColorFilter(themeInfo.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
    }

    private void openMedia() {
        // The intent targets the photo or video album screen for currentMsg's folder and carries
        // its folder string as album_path.
        Intent intent = MediaMsgManager.createOpenIntent(getContext());
        getContext().startActivity(intent);
        // Opening adds 1 to the folder's count and saves it, e.g. 2 becomes 3, which also moves
        // the folder earlier in the list sorted by count.
        MediaMsgManager.adjustMsgCount(getContext(), true);
        extra.markOpened(getContext(), msgData);
        extra.bind(item, position);
    }

    private void dismissMsg() {
        // getMsgCount is 10 when no message is current, so that case takes the else branch, where
        // adjustMsgCount changes nothing. With a count of 1, a dismissal saves 0, and the next
        // dismissal finds 0 and shows the dialog.
        if (MediaMsgManager.getMsgCount() <= 0) {
            showConfirmDialog();
        } else {
            MediaMsgManager.adjustMsgCount(getContext(), false);
            extra.markIgnored(getContext(), msgData);
            extra.bind(item, position);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cp, this);

        topDivider = findViewById(R.id.h5);
        bottomDivider = findViewById(R.id.h6);
        photoIcon = (ImageView) findViewById(R.id.h4);
        contentText = (TextView) findViewById(R.id.h3);
        openButton = (TextView) findViewById(R.id.h1);
        dismissButton = (TextView) findViewById(R.id.h2);

        openButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
    }

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Don't show this msg again?");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // OK saves -1 as the folder's count, and shouldShowMsg skips folders with a
                    // negative count once the list is rebuilt.
                    MediaMsgManager.recordMsgAction(getContext(), true);
                    extra.bind(item, position);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel saves 5 as the folder's count, so after the list is rebuilt from
                    // preferences, five more dismissals bring it back to zero.
                    MediaMsgManager.recordMsgAction(getContext(), false);
                    extra.bind(item, position);
                }
            });

            confirmDialog = builder.create();
        }

        confirmDialog.show();
    }

    @Override
    public void reset() {
        // The data is the string MediaMsgProvider built with getMsgContent. A photo folder's text
        // contains the photo_message_content string and gets the cj icon, and any other text gets
        // d0. Empty text leaves the icon and text as they were.
        String contentStr = (String) msgData.getData();
        if (!TextUtils.isEmpty(contentStr)) {
            String photoContent = getContext().getString(R.string.photo_message_content);
            if (contentStr.contains(photoContent)) {
                photoIcon.setImageResource(R.drawable.cj);
            } else {
                photoIcon.setImageResource(R.drawable.d0);
            }

            contentText.setText(contentStr);
        }

        applyTheme();
    }
}
