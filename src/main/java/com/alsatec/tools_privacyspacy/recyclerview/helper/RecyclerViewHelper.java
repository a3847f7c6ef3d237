/*
 * Applies one over-scroll glow colour to a RecyclerView or a ViewPager, where colour 0 means no
 * glow at all. For a RecyclerView it installs an edge-effect factory that tints each glow as it is
 * created. For a ViewPager it reads the pager's two existing glow objects by reflection and tints
 * them once. Both paths tint only on Lollipop and later, because EdgeEffect.setColor does not
 * exist before that.
 */
package com.alsatec.tools_privacyspacy.recyclerview.helper;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EdgeEffect;

import java.lang.reflect.Field;

/**
 * The over-scroll edge glow of lists and pagers: the given colour, or none for colour 0.
 */
public class RecyclerViewHelper {

    public static void setup(RecyclerView recyclerView, final int color) {
        // A colour of 0 turns over-scroll off completely, and no factory is installed.
        if (color == 0) {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            return;
        }
        // ALWAYS lets the glow appear even when the content is too short to scroll.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);
                // On versions before Lollipop the default glow is returned without a tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    edgeEffect.setColor(color);
                }
                return edgeEffect;
            }
        });
    }

    /** ViewPager keeps its two glows in private fields, which are coloured in place. */
    public static void setup(ViewPager viewPager, int color) {
        if (color == 0) {
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            return;
        }
        // Before Lollipop nothing is changed, so the pager keeps its default over-scroll mode and
        // glow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        for (String name : new String[]{"mLeftEdge", "mRightEdge"}) {
            try {
                Field field = ViewPager.class.getDeclaredField(name);
                field.setAccessible(true);
                // The fields are read from this pager instance; instanceof is false for null, so a
                // glow field that is not yet set is skipped without error.
                Object edge = field.get(viewPager);
                if (edge instanceof EdgeEffect) {
                    ((EdgeEffect) edge).setColor(color);
                }
            } catch (Exception e) {
                // another ViewPager build: its default glow stays
            }
        }
    }
}
