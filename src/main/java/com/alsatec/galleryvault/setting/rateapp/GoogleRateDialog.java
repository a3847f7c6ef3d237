/*
 * Shows a themed prompt asking the user to rate the app; RateAppHelper.showRateDialog adds it.
 * Choosing the rate button opens the store page and sets the "is_dont_show_again" flag, which
 * makes RateAppHelper.evaluateRatePrompt return early on every later launch. The other two
 * controls only dismiss, so the prompt can come back once the launch or day threshold is reached
 * again.
 */
package com.alsatec.galleryvault.setting.rateapp;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.fortrust.privatespace.R;

public class GoogleRateDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Null when the framework recreates the fragment through the no-argument constructor;
     * suppressFutureRating then falls back to getActivity().
     */
    private Context context;

    public GoogleRateDialog() {
    }

    public GoogleRateDialog(Context context) {
        this.context = context;
    }

    // Opens the store page and stops the prompt from showing again
    private void suppressFutureRating() {
        Context ctx = context != null ? context : getActivity();
        RateAppHelper.openMarketPage(ctx);
        RateAppHelper.putBooleanPref(ctx, "is_dont_show_again", true, "AppLockPrefs");
    }

    @Override
    public void onClick(View v) {
        // Only the view bound to btn_rate saves anything; the cancel and close views dismiss
        // without touching preferences.
        switch (v.getId()) {
            case R.id.k5:
                suppressFutureRating();
                this.dismiss();
                break;
            case R.id.cd:
                this.dismiss();
                break;
            case R.id.dd:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.hr);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.b_, null, false);
        ImageView iv_close = rootView.findViewById(R.id.dd);
        TextView btn_rate = rootView.findViewById(R.id.k5);
        TextView btn_cancle_rate = rootView.findViewById(R.id.cd);
        btn_rate.setBackgroundResource(R.drawable.bk);
        btn_cancle_rate.setBackgroundResource(R.drawable.bj);
        ThemeInfo savedTheme = ThemeManager.getSavedTheme(getActivity());
        int mainColor = savedTheme.getPrimaryColor();
        // setBackgroundTintList exists only from API 21, so older devices keep the untinted
        // background drawable set above.
        boolean over21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (over21) {
            btn_rate.setBackgroundTintList(ColorStateList.valueOf(mainColor));
        }
        iv_close.setOnClickListener(this);
        btn_rate.setOnClickListener(this);
        btn_cancle_rate.setOnClickListener(this);

        dialog.setContentView(rootView);
        // Outside taps do not dismiss it, but the back key still can because the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
