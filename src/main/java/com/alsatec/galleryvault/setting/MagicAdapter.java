/*
 * Feeds the grid of alternative app icons on the magic settings screen. At construction the
 * adapter reads the chosen index from the "GalleryLockPrefs" preferences and loads the saved
 * theme. It draws one tile per entry of two parallel resource arrays and marks the chosen tile
 * with a theme-tinted check. A tap on a tile saves the new index, tells the listener and redraws
 * every tile, so the listener must be set before the grid can be tapped.
 */
package com.alsatec.galleryvault.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.theme.ThemeInfo;
import com.alsatec.galleryvault.theme.ThemeManager;
import com.fortrust.privatespace.R;

import common.util.log.Logger;

public class MagicAdapter extends RecyclerView.Adapter {

    /**
     * Entries pair by index with magicIcons. getItemCount uses this array's length, so both arrays
     * must stay the same size; each has six entries.
     */
    private  static final int[] magicAppNames = new int[]{
            R.string.setting_magic_app_name0,
            R.string.setting_magic_app_name1,
            R.string.setting_magic_app_name2,
            R.string.setting_magic_app_name3,
            R.string.setting_magic_app_name4,
            R.string.setting_magic_app_name5,
    };

    private static final int[] magicIcons = new int[]{
            R.drawable.gf,
            R.drawable.g1,
            R.drawable.gu,
            R.drawable.gt,
            R.drawable.gm,
            R.drawable.g5,
    };

    private MagicSelectListener listener;

    private Context context;

    /**
     * Position of the checked tile; -1, which is stored when the feature is turned off, matches no
     * tile.
     */
    private int selectedIndex = 0;

    private ThemeInfo theme;

    public MagicAdapter(Context context) {
        this.context = context;

        SharedPreferences prefs = context.getSharedPreferences("GalleryLockPrefs", Context.MODE_PRIVATE);
        selectedIndex = prefs.getInt("magic_select_item", 0);

        theme = ThemeManager.getSavedTheme(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MagicViewHolder magicHolder = (MagicViewHolder) holder;

        Logger.debug("onBindViewHolder: mMagicSelected:" + selectedIndex + " position:" + position);
        // The >= 0 test keeps -1 from matching any row. For example, a saved index of 2 shows the
        // check only on the third tile.
        if (selectedIndex >= 0 && selectedIndex == position) {
            magicHolder.checkMark.setVisibility(View.VISIBLE);
            magicHolder.checkMark.getBackground().setColorFilter(theme.getCheckColor(), PorterDuff.Mode.SRC_IN);
        } else {
            magicHolder.checkMark.setVisibility(View.INVISIBLE);
        }
        // SRC_IN keeps the drawable's shape but replaces its colour with the theme colour.
        magicHolder.background.getBackground().setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_IN);
        magicHolder.nameText.setText(magicAppNames[position]);
        magicHolder.nameText.setTextColor(theme.getButtonColor());

        magicHolder.icon.setImageResource(magicIcons[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cm, null);
        return (new MagicViewHolder(view));
    }

    public void setListener(MagicSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the value synchronously with commit and only then updates the field. It does not
     * refresh the views, so callers that need a redraw must ask for one. MagicFragment passes -1
     * here to clear the selection.
     */
    public void saveSelectedIndex(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences("GalleryLockPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("magic_select_item", index);
        editor.commit();

        selectedIndex = index;
    }

    @Override
    public int getItemCount() {
        return magicAppNames.length;
    }

    public interface MagicSelectListener {
        void onMagicSelected(int magicId);
    }

    private class MagicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout background;
        ImageView icon;
        TextView nameText;

        ImageView checkMark;

        public MagicViewHolder(View itemView) {
            super(itemView);

            background = (FrameLayout) itemView.findViewById(R.id.gg);
            // Background drawables are assigned once per holder; onBindViewHolder only tints them.
            background.setBackgroundResource(R.drawable.bg);

            icon = (ImageView) itemView.findViewById(R.id.gf);
            nameText = (TextView) itemView.findViewById(R.id.gi);

            checkMark = (ImageView) itemView.findViewById(R.id.bo);
            checkMark.setBackgroundResource(R.drawable.cy);

            itemView.findViewById(R.id.gh).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition can be -1 while the layout is changing, and the range check
            // ignores taps at such times. For example, tapping the fourth tile gives 3, which is
            // saved and passed to the listener, and the redraw moves the check to that tile.
            int position = getLayoutPosition();
            Logger.debug("onClick: position:" + position);

            if (position >= 0 && position < magicIcons.length) {
                saveSelectedIndex(context, position);
                listener.onMagicSelected(position);
                notifyDataSetChanged();
            }
        }
    }
}
