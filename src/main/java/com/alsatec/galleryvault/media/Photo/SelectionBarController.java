/*
 * Tracks which adapter positions are selected in a multi-select mode, and animates two bars in and
 * out with that mode. One bar is the root view given to the constructor, which holds the count,
 * select-all and cancel views; the other is a separate bottom bar. setAdapter, setToolbar and
 * setBottomBar must run before any selection method, since those methods use the fields directly.
 * enterSelectionMode selects the first item, hides the normal toolbar and animates the bars in.
 * Deselecting the last item, or calling exitSelection, clears the set, restores the toolbar and
 * animates the bars out. Each change to the set notifies the adapter for that position and
 * refreshes the count text.
 */
package com.alsatec.galleryvault.media.Photo;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsatec.galleryvault.media.callback.ToggleListener;
import com.fortrust.privatespace.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SelectionBarController {
    private RecyclerView.Adapter adapter;
    private ToggleListener selectionListener;
    /**
     * Holds adapter positions, not item ids. getSelectedPositions returns this same set, so
     * callers see later changes.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private View exitSelectionMode;
    private View bottomBar;
    private Toolbar selectAll;

    private TextView selectCountText;
    private TextView selectAllButton;
    private TextView cancelButton;

    /**
     * True from enterSelectionMode until exitSelection; isInSelectionMode reports it.
     */
    private boolean animateHide;

    public SelectionBarController(View root) {
        exitSelectionMode = root;
        selectAllButton = (TextView) exitSelectionMode.findViewById(R.id.cb);
        selectCountText = (TextView) exitSelectionMode.findViewById(R.id.l8);
        cancelButton = (TextView) exitSelectionMode.findViewById(R.id.ca);
    }


    /**
     * Animates from 1 to 0 over 300 ms. The root's children move up by the root's height and fade,
     * while the bottom bar fades and moves down by its own height. For example, at value 0.5 with
     * a 100 px root, the children sit at translationY -50 with alpha 0.5. Both views become GONE
     * when the value reaches 0.
     */
    private void hideBar() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                setChildrenTransform(exitSelectionMode, (currentValue - 1.0f) * exitSelectionMode.getHeight(), currentValue);
                bottomBar.setAlpha(currentValue);
                bottomBar.setTranslationY((1.0f - currentValue) * bottomBar.getHeight());
                if (currentValue == 0) {
                    exitSelectionMode.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Makes both views visible first, then runs hideBar's transforms from 0 to 1, so everything
     * ends at translation 0 and alpha 1.
     */
    private void showBar() {
        exitSelectionMode.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                setChildrenTransform(exitSelectionMode, (currentValue - 1.0f) * exitSelectionMode.getHeight(), currentValue);
                bottomBar.setAlpha(currentValue);
                bottomBar.setTranslationY((1.0f - currentValue) * bottomBar.getHeight());
            }
        });
        valueAnimator.start();
    }

    /**
     * select skips positions that are already selected, so only the unselected ones change and
     * notify the adapter.
     */
    private void selectAllItems() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            select(i);
        }
        selectAllButton.setText(exitSelectionMode.getResources().getString(R.string.toolbar_deselect_all));
    }

    private void updateSelectCount() {
        selectCountText.setText(exitSelectionMode.getResources().getString(R.string.toolbar_select_count, selectedPositions.size()));
    }

    /**
     * Tells the listener first, then turns the mode flag on and hides the normal toolbar;
     * INVISIBLE keeps its layout space. Finally it selects the pressed item and shows the bars.
     */
    public void enterSelectionMode(int position) {
        if (selectionListener != null) {
            selectionListener.onToggle(true);
        }
        animateHide = true;
        selectAll.setVisibility(View.INVISIBLE);
        select(position);
        showBar();
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    /**
     * Selects everything while any item is unselected, and clears everything otherwise. For
     * example, with 3 of 5 selected it selects the other 2; with 5 of 5 selected it clears all 5.
     */
    public void toggleSelectAll() {
        if (selectedPositions.size() < adapter.getItemCount()) {
            selectAllItems();
        } else {
            deselectAll();
        }
    }

    /**
     * The int is boxed for the Set lookup. The label returns to select-all as soon as the count
     * falls below the item count. Removing the last selected item leaves selection mode
     * completely.
     */
    public void deselect(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        }
        updateSelectCount();
        if (selectedPositions.size() < adapter.getItemCount()) {
            selectAllButton.setText(exitSelectionMode.getResources().getString(R.string.toolbar_select_all));
        }
        adapter.notifyItemChanged(position);
        if (selectedPositions.size() == 0) {
            exitSelection();
        }
    }

    public boolean isInSelectionMode() {
        return animateHide;
    }

    public void setOnActionClickListener(View.OnClickListener clickListener) {
        cancelButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
    }

    public void setSelectionListener(ToggleListener listener) {
        selectionListener = listener;
    }

    /**
     * A duplicate returns before anything is notified. The label switches to deselect-all once the
     * count equals the adapter's item count.
     */
    public void select(int position) {
        if (selectedPositions.contains(position)) {
            return;
        }
        selectedPositions.add(position);
        updateSelectCount();
        adapter.notifyItemChanged(position);
        if (selectedPositions.size() == adapter.getItemCount()) {
            selectAllButton.setText(exitSelectionMode.getResources().getString(R.string.toolbar_deselect_all));
        }
    }

    public Set<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Removing through the iterator lets the set shrink during the loop without a
     * ConcurrentModificationException, and each removed position is redrawn. Selection mode stays
     * on.
     */
    public void deselectAll() {
        Iterator<Integer> positionIterator = selectedPositions.iterator();
        while (positionIterator.hasNext()) {
            int position = positionIterator.next();
            positionIterator.remove();
            adapter.notifyItemChanged(position);
        }
        selectAllButton.setText(exitSelectionMode.getResources().getString(R.string.toolbar_select_all));
        updateSelectCount();
    }

    /**
     * root must be a ViewGroup. Only its direct children move and fade, so the root itself stays
     * in place.
     */
    private void setChildrenTransform(View root, float translation, float alpha) {
        ViewGroup parent = (ViewGroup) root;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            child.setTranslationY(translation);
            child.setAlpha(alpha);
        }
    }

    /**
     * deselect also reaches this method when the set empties; deselectAll is then skipped because
     * nothing is left to clear.
     */
    public void exitSelection() {
        if (selectionListener != null) {
            selectionListener.onToggle(false);
        }
        animateHide = false;
        if (selectedPositions.size()!=0) {
            deselectAll();
        }
        selectAll.setVisibility(View.VISIBLE);
        hideBar();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setToolbar(Toolbar selectAll) {
        this.selectAll = selectAll;
    }

    public void setBottomBar(View bottomBar) {
        this.bottomBar = bottomBar;
    }
}
