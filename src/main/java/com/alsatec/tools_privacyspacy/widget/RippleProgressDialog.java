/*
 * A full-screen, non-cancellable progress dialog with an animated vector indicator and a message,
 * which closes through an exit sequence. On exit the progress layout shrinks and fades over 300 ms
 * while a RippleView spreads from its centre. When the ripple completes, the dialog is dismissed
 * and, if requested, the host Activity is finished. Three ObjectAnimators are built once in the
 * constructor and reused for every exit. show resets the scale and alpha that the exit leaves at
 * zero, so the dialog can be shown again afterwards. The expected order is: construct, optionally
 * call setMessage and setFinishOnComplete, call show, then call startExitAnimation to close.
 */
package com.alsatec.tools_privacyspacy.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alsatec.tools.theme.ThemeColorType;
import com.alsatec.tools.theme.ThemeItem;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.R;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;

public class RippleProgressDialog {

    private Dialog dialog;

    private TextView progressText;

    private RippleView rippleView;

    private ViewGroup progressLayout;

    /**
     * Default false. It is read only in the ripple completion callback, to decide whether to
     * finish the Activity.
     */
    private boolean finishOnComplete = false;

    /**
     * Kept so the completion callback can finish the Activity. It is set to null once the Activity
     * has been finished.
     */
    private Context context;

    /**
     * All three animators target progressLayout and run from 1 to 0. startExitAnimation starts
     * them together and stopAnimations cancels them.
     */
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private ObjectAnimator alphaAnimator;

    public RippleProgressDialog(Context context, int theme) {
        this.context = context;
        dialog = new Dialog(context, R.style.Dialog_transparent);
        // With cancelling off, the back key does not close the dialog. In this class it is
        // dismissed only from the ripple completion callback.
        dialog.setCancelable(false);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);

        dialog.setContentView(R.layout.progress_dialog_layout);

        progressText = (TextView) dialog.findViewById(R.id.tv_progress);
        progressText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AnimatedVectorDrawableCompat.create(context, R.drawable.animvec_crypting), null, null);

        TextView tv_bg = (TextView) dialog.findViewById(R.id.tv_progress_bg);
        // Unlike LoadingDialog, the background view here keeps a background icon in its top slot
        // behind the animated indicator.
        tv_bg.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_progress_bg, 0, 0);

        rippleView = (RippleView) dialog.findViewById(R.id.ripple_view);

        progressLayout = (ViewGroup) dialog.findViewById(R.id.progress_layout);

        setupWindow(context);

        applyThemeColor(context);

        // Must run after the findViewById calls, because the animators and the ripple duration use
        // progressLayout and rippleView.
        initAnimators();
    }

    private void initAnimators() {
        scaleXAnimator = ObjectAnimator.ofFloat(progressLayout, "scaleX", 1f, 0f);
        scaleYAnimator = ObjectAnimator.ofFloat(progressLayout, "scaleY", 1f, 0f);
        alphaAnimator = ObjectAnimator.ofFloat(progressLayout, "alpha", 1f, 0f);
        rippleView.setRippleDuration(100);
    }

    /**
     * Restores the values the exit animation leaves at 0. Without this, a second show would
     * display an invisible, zero-size layout.
     */
    private void resetViewState() {
        progressLayout.setScaleX(1f);
        progressLayout.setScaleY(1f);
        progressLayout.setAlpha(1f);
    }

    /**
     * cancel() leaves each property at its current value instead of jumping to the end value.
     */
    private void stopAnimations() {
        scaleXAnimator.cancel();
        scaleYAnimator.cancel();
        alphaAnimator.cancel();

        // 取消加载动画本身
        Drawable[] compoundDrawablesRelative = progressText.getCompoundDrawablesRelative();
        Drawable progressDrawable = compoundDrawablesRelative[1];
        if (progressDrawable != null && progressDrawable instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) progressDrawable).stop();
        }
    }

    private void setupWindow(Context context) {
        ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            decorView.setBackgroundColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Create a empty view as status bar
            View statusBarTintView = new View(context);
            statusBarTintView.setTag("StatusBarView");

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    StatusBarUtils.getStatusBarHeight(context));
            statusBarTintView.setBackgroundColor(Color.TRANSPARENT);
            decorView.addView(statusBarTintView, lp);
        }
    }

    public void setProgress(int progress) {
    }

    public void show() {
        // The reset runs before show so no frame is drawn in the shrunken, transparent state.
        resetViewState();
        dialog.show();
        Drawable[] compoundDrawablesRelative = progressText.getCompoundDrawablesRelative();
        Drawable progressDrawable = compoundDrawablesRelative[1];
        if (progressDrawable != null && progressDrawable instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) progressDrawable).start();
        }
    }

    /**
     * Unlike LoadingDialog, this also tints the message text, and it is public so it can be
     * re-applied.
     */
    public void applyThemeColor(Context context) {
        ThemeItem tintColor = ThemeManager.getInstance(context).getTheme(ThemeColorType.WIDGET_COLOR);

        if (tintColor != null) {
            progressText.getCompoundDrawablesRelative()[1].setColorFilter(tintColor.getColor(), PorterDuff.Mode.SRC_IN);
            progressText.setTextColor(tintColor.getColor());
        }
    }

    /**
     * The set's 300 ms duration overrides the individual animators' durations. The ripple starts
     * at the centre of rippleView: for a 1080x1920 view that is (540, 960). If the view has not
     * been measured yet, both coordinates are 0.
     */
    public void startExitAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.setDuration(300);
        animatorSet.start();

        // 启动扩散动画
        rippleView.startRipple(rippleView.getMeasuredWidth() / 2, rippleView.getMeasuredHeight() / 2);

        // The listener is replaced on every call, so only the latest exit's callback is
        // registered.
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {

                // The indicator and the scale and fade animators are stopped before the window
                // goes away.
                stopAnimations();
                dialog.dismiss();
                // The Activity is finished only when finishOnComplete is set and the context is an
                // Activity. After that the animators are null, so the exit animation cannot run
                // again on this instance.
                if (finishOnComplete && context instanceof Activity) {
                    ((Activity) context).finish();
                    context = null;
                    scaleXAnimator = null;
                    scaleYAnimator = null;
                    alphaAnimator = null;
                }
            }
        });
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setMessage(String message) {
        progressText.setText(message);
    }

    public void setFinishOnComplete(boolean finishOnComplete) {
        this.finishOnComplete = finishOnComplete;
    }

    public void release(){
    }
}
