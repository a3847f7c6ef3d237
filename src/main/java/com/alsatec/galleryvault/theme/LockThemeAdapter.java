/*
 * Shows lock-screen theme thumbnails in a RecyclerView and routes taps by position.
 * onBindViewHolder draws each LockThemeInfo's drawable, shows a check mark on the selected one
 * tinted with the saved app theme's check color, and stores the adapter position in the item
 * layout's tag. The click listener reads that tag: the first item applies the default theme, the
 * last opens the gallery picker, and any other starts a preview activity. Both the first and last
 * branches cast the context to LockThemeActivity, so the adapter must be created with that
 * activity.
 */
package com.alsatec.galleryvault.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fortrust.privatespace.R;

import java.io.Serializable;
import java.util.List;

public class LockThemeAdapter extends RecyclerView.Adapter<LockThemeAdapter.LockThemeViewHolder> {
    private List<LockThemeInfo> themes;
    private LayoutInflater inflater;
    private Context context;

    public LockThemeAdapter(Context context, List<LockThemeInfo> themes) {
        this.themes = themes;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public LockThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the cell the RecyclerView's
        // layout params while leaving attachment to the RecyclerView.
        View view = inflater.inflate(R.layout.cl, viewGroup, false);
        LockThemeViewHolder holder = new LockThemeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LockThemeViewHolder viewHolder, int position) {
        LockThemeInfo theme = themes.get(position);
        viewHolder.thumbnail.setBackgroundResource(theme.drawableRes);

        if (theme.selected) {
            viewHolder.checkMark.setVisibility(View.VISIBLE);

            // With no saved theme a fixed ARGB fallback color is used, so the check mark is still
            // tinted.
            ThemeInfo lastUsedTheme = ThemeManager.getSavedTheme(context);
            int color = lastUsedTheme == null ? 0xff4949b2 : lastUsedTheme.getCheckColor();

            viewHolder.checkMark.getBackground()
                    .setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            viewHolder.checkMark.setVisibility(View.GONE);
        }

        // Holders are recycled, so the tag is rewritten on every bind and the listener reads it at
        // click time instead of capturing the bound position.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // Position 0 is tested first, so in a one-item list a tap applies the default
                // theme rather than opening the gallery.
                if (position == 0) {
                    ((LockThemeActivity) context).applyDefaultTheme();
                } else if (position == themes.size() - 1) {
                    ((LockThemeActivity) context).pickImageFromGallery();
                } else {
                    Intent intent = new Intent(LockThemeAdapter.this.context, LockThemePreviewActivity.class);
                    // The cast needs LockThemeInfo to implement Serializable; otherwise it throws
                    // ClassCastException before the preview starts.
                    intent.putExtra("themeInfo", (Serializable) themes.get(position));
                    context.startActivity(intent);
                }
            }
        });

    }

    public class LockThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView checkMark;
        public RelativeLayout itemLayout;

        public LockThemeViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.mg);
            checkMark = (ImageView) itemView.findViewById(R.id.ck);
            // Set once per holder so that onBindViewHolder only has to tint this background
            // drawable with a color filter.
            checkMark.setBackgroundResource(R.drawable.cy);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.fq);
        }
    }
}
