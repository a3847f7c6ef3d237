/*
 * Renders the news card on the home screen. reset rebuilds the child views, takes the NewsBean out
 * of msgData, fills the texts, starts the Glide image loads, applies theme colours and restores
 * the last action from preferences. A click on the close, up, down or share view records that
 * action through NewsUtils, and a click anywhere else opens the article in NewsWebActivity.
 * lastAction is shared by onClick, recordAction and setTheme: -1 none, 0 close, 1 up, 2 down, 3
 * share. Once it is above 0, further up and down clicks are ignored, and setTheme highlights only
 * that action's icon.
 */
package com.alsatec.galleryvault.home.msg.news;

import common.util.log.Logger;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatec.tools.home.item.HomeItem;
import com.alsatec.tools.home.item.HomeItemExtra;
import com.alsatec.tools.home.msg.HomeMsgLayout;
import com.alsatec.tools.theme.ThemeColorType;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeManager;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fortrust.privatespace.R;

public class NewsMsgLayout extends HomeMsgLayout implements View.OnClickListener {

    /**
     * Set in reset from msgData; while it is null, bindData and onClick return at once.
     */
    private NewsBean newsBean;

    private ImageView iconView;
    private TextView titleView;
    private TextView summaryView;
    private ImageView closeView;
    private TextView upView;
    private TextView downView;
    private TextView shareView;
    private ImageView posterView;
    private RequestManager requestManager;

    private int lastAction = -1;

    /**
     * Marks that the theme was applied: setTheme stops early when this is set and syncWithToolbar
     * returns false, and initViews clears it so freshly inflated views are always themed.
     */
    private ThemeItem toolbarColor;
    private ThemeItem iconColor;

    public NewsMsgLayout(Context context) {
        this(context, null);
    }

    public NewsMsgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Static, so it is shared by every card: it keeps the last positive measured width, letting a
     * poster that arrives before this view is measured still be sized. It stays 0 until some
     * instance has been measured.
     */
    private static int cachedWidth;

    public NewsMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 应用主题颜色
     */
    private void setTheme() {
        ThemeManager themeManager = ThemeManager.getInstance(getContext().getApplicationContext());
        if (toolbarColor != null && !themeManager.syncWithToolbar(toolbarColor)) {
            return;
        }
        toolbarColor = themeManager.getTheme(ThemeColorType.TOOLBAR_BG_COLOR);

        ThemeItem bgColor = themeManager.getTheme(ThemeColorType.PLUGIN_BG_COLOR);
        if (bgColor != null) {
            setBackgroundColor(bgColor.getColor());
        }

        ThemeItem titleColor = themeManager.getTheme(ThemeColorType.PLUGIN_TITLE_COLOR);
        if (titleColor != null) {

            titleView.setTextColor(titleColor.getColor());

            summaryView.setTextColor(titleColor.getColor());

            upView.setTextColor(titleColor.getColor());
            downView.setTextColor(titleColor.getColor());
            shareView.setTextColor(titleColor.getColor());
        }

        iconColor = themeManager.getTheme(ThemeColorType.PLUGIN_ICON_COLOR);
        if (iconColor != null) {
            // Only the icon matching lastAction takes the theme colour, and the others take the
            // fixed colour 0xFFC1C1C0; for example lastAction 2 themes the down icon and leaves up
            // and share in the fixed colour.
            tintDrawables(upView, lastAction == 1 ? iconColor.getColor() : 0xFFC1C1C0);
            tintDrawables(downView, lastAction == 2 ? iconColor.getColor() : 0xFFC1C1C0);
            tintDrawables(shareView, lastAction == 3 ? iconColor.getColor() : 0xFFC1C1C0);
        }

    }

    /**
     * 替换图标颜色。
     */
    private void tintDrawables(TextView view, int color) {
        // getCompoundDrawables returns the left, top, right and bottom slots; initViews fills only
        // the left one, so null slots are skipped. SRC_IN keeps each icon's shape and replaces its
        // colour.
        Drawable[] drawables = view.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawables[i].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private void openWebPage() {
        // An article without webUrl opens nothing and is not marked opened.
        if (TextUtils.isEmpty(newsBean.webUrl)) {
            return;
        }
        NewsWebActivity.launch(getContext(), newsBean);
        extra.markOpened(getContext(), msgData);
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        // Removing the old children keeps repeated reset calls from stacking copies of the
        // inflated layout, and clearing toolbarColor makes the next setTheme run in full on the
        // new views.
        removeAllViews();
        toolbarColor = null;
        LayoutInflater.from(getContext()).inflate(R.layout.cc, this, true);
        iconView = (ImageView) findViewById(R.id.ev);
        iconView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.ez);
        titleView.setOnClickListener(this);
        summaryView = (TextView) findViewById(R.id.ey);
        summaryView.setOnClickListener(this);
        closeView = (ImageView) findViewById(R.id.et);
        closeView.setOnClickListener(this);
        posterView = (ImageView) findViewById(R.id.ew);
        posterView.setOnClickListener(this);
        upView = (TextView) findViewById(R.id.f1);
        upView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bv, 0, 0, 0);
        upView.setOnClickListener(this);
        downView = (TextView) findViewById(R.id.eu);
        downView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt, 0, 0, 0);
        downView.setOnClickListener(this);
        shareView = (TextView) findViewById(R.id.ex);
        shareView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bu, 0, 0, 0);
        shareView.setOnClickListener(this);
        // The card itself also listens, so a tap outside the listed views falls to the default
        // branch of onClick and opens the page.
        setOnClickListener(this);
        requestManager = Glide.with(getContext());
    }

    private void loadImages() {
        if (!TextUtils.isEmpty(newsBean.iconUrl)) {
            iconView.setVisibility(VISIBLE);
            // The icon loads straight into its ImageView, falling back to the launcher icon on
            // error; SOURCE caches the downloaded original on disk.
            DrawableRequestBuilder requestBuilder = requestManager.load(newsBean.iconUrl);
            requestBuilder.crossFade();
            requestBuilder.error(R.mipmap.ic_launcher);//如果加载失败，显示的默认图片
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            requestBuilder.into(iconView);
        }else{
            iconView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(newsBean.posterUrl)) {
            posterView.setVisibility(VISIBLE);
            DrawableTypeRequest<String> requestBuilder = requestManager.load(newsBean.posterUrl);
            requestBuilder.crossFade();
            requestBuilder.centerCrop();
            requestBuilder.error(R.mipmap.ic_launcher);//如果加载失败，显示的默认图片
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            // The poster goes to a SimpleTarget instead of the view, so the view can be resized to
            // the image's aspect ratio before the drawable is set.
            requestBuilder.into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    invalidate();
                    int w = resource.getIntrinsicWidth();
                    int h = resource.getIntrinsicHeight();
                    // Calculate height based on width and scale
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) posterView.getLayoutParams();
                    //如果界面未初始化完成，则无法获得正确宽度
                    if (getMeasuredWidth() > 0) {
                        cachedWidth=getMeasuredWidth();
                    }
                    // Width is the card width minus the poster's side margins, and height keeps
                    // the image's ratio, with float division so it is not truncated early.
                    // Example: cachedWidth 1080 and margins of 16 each give width 1048; a 600×300
                    // image then gives height 1048 × 300 / 600 = 524.
                    params.width=cachedWidth - params.getMarginStart() - params.getMarginEnd();
                    params.height = (int) (params.width * h / (1.0f * w));

                    Logger.debug("size = "+params.width+","+params.height);
                    posterView.setLayoutParams(params);
                    posterView.setImageDrawable(resource);
                }
            });
        }else {
            posterView.setVisibility(GONE);
        }

    }

    /**
     * Counts of 1000 or more show as "999+"; 999 shows as "999", 1000 as "999+".
     */
    private String formatCount(int count) {
        if (count >= 1000) {
            return "999+";
        }
        return String.valueOf(count);
    }

    /**
     * 设置数据^_^
     */
    private void bindData() {
        if (newsBean == null) {
            return;
        }

        titleView.setText(newsBean.title);
        summaryView.setText(newsBean.summary);

        upView.setText(formatCount(newsBean.upCount));
        downView.setText(formatCount(newsBean.downCount));
        shareView.setText(formatCount(newsBean.shareCount));
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving before reset has found a NewsBean are ignored.
        if (newsBean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.et:
                // Close sets lastAction to 0 without saving it, and since the vote checks test for
                // a value above 0, up and down stay allowed. Clearing the hasNews flag means
                // NewsMsgProvider.shouldShow drops the card on its next check.
                lastAction = 0;
                NewsUtils.logAction(getContext(), newsBean, "close");
                NewsUtils.setHasNews(getContext(), false);
                extra.bind(item, position);
                extra.markIgnored(getContext(), msgData);
                break;
            case R.id.eu:
                // After any recorded up, down or share (lastAction above 0), up and down do
                // nothing; share has no such check, so each share click is counted again.
                if (lastAction > 0) {
                    return;
                }

                // The bean incremented here is the same object held in msgData, so the new count
                // stays with the message data as well as being saved by recordAction.
                newsBean.downCount++;
                recordAction(2, "down", downView, newsBean.downCount);
                break;
            case R.id.ex:
                newsBean.shareCount++;
                recordAction(3, "share", shareView, newsBean.shareCount);
                break;
            case R.id.f1:
                if (lastAction > 0) {
                    return;
                }
                newsBean.upCount++;
                recordAction(1, "up", upView, newsBean.upCount);
                break;
            default:
                openWebPage();
        }
    }

    /**
     * The parameter lastAction shadows the field, so this.lastAction below is the field. Steps:
     * log the action, clear the hasNews flag, save the bean with its new count, store the action,
     * tint the icon, show the new count and mark the message opened.
     */
    private void recordAction(int lastAction, String msg, TextView view, int newCount) {
        NewsUtils.logAction(getContext(), newsBean, msg);
        NewsUtils.setHasNews(getContext(), false);
        NewsUtils.saveNewsBean(getContext(), newsBean);
        this.lastAction = lastAction;
        NewsUtils.setLastAction(getContext(), this.lastAction);
        // iconColor is null until setTheme runs, or when the theme has no plugin icon colour.
        if (iconColor != null) {
            tintDrawables(view, iconColor.getColor());
        }
        view.setText(formatCount(newCount));
        extra.markOpened(getContext(), msgData);
    }

    @Override
    public void setExtra(HomeItemExtra extra) {
        super.setExtra(extra);
    }

    @Override
    public void bind(HomeItem item, int position) {
        super.bind(item, position);
    }

    /**
     * Order matters: views must be inflated before bindData, loadImages and setTheme use them.
     * lastAction is reloaded only after setTheme, so the tint uses the value this instance already
     * held, which is -1 for a new card.
     */
    @Override
    public void reset() {
        super.reset();
        initViews();
        if (msgData != null && msgData.getData() != null && msgData.getData() instanceof NewsBean) {
            newsBean = (NewsBean) msgData.getData();
            bindData();
            loadImages();
        }
        setTheme();
        // refresh writes -1 here when a new article is stored, so voting is possible again for it.
        lastAction = NewsUtils.getLastAction(getContext());
    }
}
