/*
 * Inflates a shared text page and fills its title and body from two overridable resource hooks,
 * titleRes and textRes; subclasses such as PrivacyPolicyFragment change only those hooks.
 */
package com.alsatec.galleryvault.setting.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fortrust.privatespace.R;

/**
 * Settings page 8: the questions users ask most, as plain text. Tapping the title goes back.
 */
public class HelpFragment extends Fragment {

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setting_text_page, container, false);
        // A tap on the R.id.mn title finishes the whole hosting activity, not just this fragment.
        TextView title = (TextView) root.findViewById(R.id.mn);
        title.setText(titleRes());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ((TextView) root.findViewById(R.id.setting_page_text)).setText(textRes());
        return root;
    }

    /**
     * These defaults give the help page; a subclass that overrides both turns the page into
     * another text page.
     */
    protected int titleRes() {
        return R.string.setting_help_title;
    }

    protected int textRes() {
        return R.string.help_content;
    }
}
