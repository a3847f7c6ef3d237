/*
 * Acts as a spinner built on a TextView: a click creates a new ListPopupWindow anchored to the
 * view, over the current adapter. Picking a row copies String.valueOf of the item into the text,
 * closes the popup and calls the listener. The listener also hears when the popup opens and
 * closes, and without an adapter a click does nothing.
 */
package com.alsatec.galleryvault.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text field that opens a drop-down list when tapped; choosing an entry shows its text and
 * tells the listener.
 */
public class SuperSpinner extends TextView {

    /** Popup state passed to onPopStateChange: the list is shown. */
    public static final int POP_SHOWN = 0;
    /** Popup state passed to onPopStateChange: the list is closed. */
    public static final int POP_DISMISSED = 1;

    public interface PopListener {
        void onPopItemClick(SuperSpinner view, int position, long id);

        /** status is POP_SHOWN (0) or POP_DISMISSED (1). */
        void onPopStateChange(int status);
    }

    private ListAdapter adapter;
    private ListPopupWindow popup;
    private PopListener listener;

    public SuperSpinner(Context context) {
        this(context, null);
    }

    public SuperSpinner(Context context, AttributeSet attrs) {
        // The default TextView style, so the view looks like plain text unless a style is given.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SuperSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any click on the text opens the list.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Shows the first item only while the text is still empty, so text set earlier, for
        // example in layout XML, is kept; an empty adapter leaves the text as it is.
        if (adapter != null && adapter.getCount() > 0 && getText().length() == 0) {
            setText(String.valueOf(adapter.getItem(0)));
        }
    }

    public void setOnPopItemClickListener(PopListener listener) {
        this.listener = listener;
    }

    private void showPopup() {
        if (adapter == null) {
            return;
        }
        // Each click makes a new popup; the previous one is replaced, not reused.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        // Modal, so touches outside close the list instead of reaching the views behind it.
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(String.valueOf(adapter.getItem(position)));
                // dismiss runs the dismiss listener at once, so a pick reports POP_DISMISSED
                // before onPopItemClick.
                popup.dismiss();
                if (listener != null) {
                    listener.onPopItemClick(SuperSpinner.this, position, id);
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Also runs when the list closes without a pick, through a tap outside or back.
                if (listener != null) {
                    listener.onPopStateChange(POP_DISMISSED);
                }
            }
        });
        // POP_SHOWN is sent after show, so the listener finds the popup already open.
        popup.show();
        if (listener != null) {
            listener.onPopStateChange(POP_SHOWN);
        }
    }
}
