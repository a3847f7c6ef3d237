package com.alsatec.galleryvault.setting.PrivacyPolicy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fortrust.privatespace.R;

/**
 * Settings page 9, opened from the first-run splash: the privacy policy, kept in the app as text
 * (no address for it exists). Tapping the title goes back.
 */
public class PrivacyPolicyFragment extends Fragment {

    public static PrivacyPolicyFragment newInstance() {
        return new PrivacyPolicyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setting_text_page, container, false);
        TextView title = (TextView) root.findViewById(R.id.mn);
        title.setText(R.string.setting_privacy_policy);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ((TextView) root.findViewById(R.id.setting_page_text)).setText(R.string.privacy_policy_content);
        return root;
    }
}
