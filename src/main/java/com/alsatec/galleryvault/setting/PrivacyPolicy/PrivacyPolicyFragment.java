/*
 * Reuses HelpFragment's text page and swaps only the two resources it shows: the privacy policy
 * title and its content string.
 */
package com.alsatec.galleryvault.setting.PrivacyPolicy;

import com.alsatec.galleryvault.setting.help.HelpFragment;
import com.fortrust.privatespace.R;

/**
 * Settings page 9, opened from the first-run splash: the privacy policy, kept in the app as text
 * (no address for it exists), on the same text page as the help. Tapping the title goes back.
 */
public class PrivacyPolicyFragment extends HelpFragment {

    public static PrivacyPolicyFragment newInstance() {
        return new PrivacyPolicyFragment();
    }

    /**
     * Overrides the hooks HelpFragment.onCreateView calls, so the layout and the tap on the title
     * that goes back stay the same.
     */
    @Override
    protected int titleRes() {
        return R.string.setting_privacy_policy;
    }

    @Override
    protected int textRes() {
        return R.string.privacy_policy_content;
    }
}
