/*
 * Binds ThemeInfo presets to grid cells and saves the tapped one as the app theme. Each cell shows
 * the preset's background drawable and, when selected, a check mark tinted with its check color. A
 * tap stores the preset through ThemeManager twice, as Gson JSON and as an object, moves the
 * selected flag to it in the shared list, and sends the THEME_CHANGED broadcast that ThemeActivity
 * listens for to redraw and recolor.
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
import com.google.gson.Gson;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    private List<ThemeInfo> themes;
    private LayoutInflater inflater;
    private Context context;

    public ThemeAdapter(Context context, List<ThemeInfo> themes) {
        this.themes = themes;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.dx, viewGroup, false);
        ThemeViewHolder holder = new ThemeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder viewHolder, int position) {
        ThemeInfo theme = themes.get(position);
        viewHolder.thumbnail.setBackgroundResource(theme.getBackgroundRes());
        if (theme.isSelected()) {
            viewHolder.checkMark.setVisibility(View.VISIBLE);
            viewHolder.checkMark.getBackground()
                    .setColorFilter(theme.getCheckColor(), PorterDuff.Mode.SRC_IN);
        } else {
            viewHolder.checkMark.setVisibility(View.GONE);
        }

        // Rewritten on each bind because holders are recycled; the click reads the current
        // position from here.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                int position = (int) v.getTag();
                // Serialized before clearSelection runs, so the JSON carries the selected flag the
                // preset had before this tap.
                ThemeManager.saveThemeColor(context, gson.toJson(themes.get(position)));

                ThemeManager.saveTheme(context, themes.get(position));
                // Clearing every flag and then setting one leaves exactly one preset selected
                // after a tap, whatever initThemes marked.
                clearSelection();
                themes.get(position).setSelected(true);

                // Sent after the flags change because the receiver calls notifyDataSetChanged;
                // this adapter does not notify itself.
                Intent intent = new Intent("android.intent.action.THEME_CHANGED");
                context.sendBroadcast(intent);
            }
        });

    }

    /**
     * Only resets the flags without notifying, so the views change when ThemeActivity's receiver
     * redraws.
     */
    private void clearSelection() {
        int size = themes.size();
        for (int i = 0; i < size; i++)
            themes.get(i).setSelected(false);

    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView checkMark;
        public RelativeLayout itemLayout;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.mg);
            checkMark = (ImageView) itemView.findViewById(R.id.ck);
            checkMark.setBackgroundResource(R.drawable.cy);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.fq);
        }
    }
}
