/*
 * Drives the home RecyclerView from a single list of HomeItem rows, each tagged with an integer
 * view type that picks both the view to build and the holder that binds it. addAlbumItems appends
 * the ad (-1), type 5 and album (11) rows, while addMsgItem and removeMsgItem insert, update or
 * drop the one message row (type 1). onCreateViewHolder hands the adapter itself to every
 * HomeItemBinder view through setExtra, so row views can call back markOpened, markIgnored and
 * bind. Row changes are followed by a RecyclerView notify call, except clearAlbumItems, which only
 * nulls album data.
 */
package com.alsatec.galleryvault.home;

import common.util.log.Logger;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.ui.FineLargeCard;
import com.alsatec.galleryvault.home.msg.HomeMsgManager;
import com.alsatec.galleryvault.home.msg.HomeMsgViewGroup;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.tools.home.item.HomeItem;
import com.alsatec.tools.home.item.HomeItemBinder;
import com.alsatec.tools.home.item.HomeItemCallback;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.alsatec.tools.home.msg.HomeMsgData;
import com.alsatec.tools.home.msg.HomeMsgLayout;
import com.fortrust.privatespace.R;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.BaseViewHolder> implements HomeItemCallback{

    /**
     * Rows in display order: adapter position i is items.get(i), and getItemViewType reads the
     * type straight from that row.
     */
    private List<HomeItem> items = new ArrayList<>();

    /**
     * Starts with no rows; they arrive only through addAlbumItems and addMsgItem.
     */
    public HomeAdapter(FragmentManager fragmentManager) {
    }

    /**
     * Part of the HomeItemCallback contract passed to row views via setExtra; the bookkeeping is
     * done entirely by HomeMsgManager.
     */
    @Override
    public void markOpened(final Context context, final HomeMsgData msg) {
        HomeMsgManager.markOpened(context,msg);
    }

    /**
     * Rebinds every type-5 row in place without changing the list, e.g. rows [-1,1,5,11] give a
     * single notifyItemChanged(2).
     */
    public void refreshFixedItems() {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            HomeItem item = items.get(i);
            if (item.getViewType() == 5) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Despite its name this drops the row at position, only when that row is the message row (type
     * 1). A position past the end is ignored by the size check, any other type leaves the list
     * untouched, and the item argument is not read.
     */
    @Override
    public void bind(HomeItem item, int position) {
        // remove msgItem.
        if (items.size() > position) {
            if (items.get(position).getViewType() == 1) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Removes the message row (type 1), wherever it sits; without one nothing changes.
     */
    public void removeMsgItem() {
        int index = findMsgItem();
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Returns the first type-1 index or -1. In this class only addMsgItem adds type-1 rows, and it
     * inserts one only when none exists, so the first match is the only one.
     */
    private int findMsgItem() {
        for (int i = 0; i < items.size(); i++) {
            if (1 == items.get(i).getViewType()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Works in two steps. It first builds the view by type: 1 inflates a layout, 0 makes a
     * HomeItemLayout, -1 an ad card, and any other type, including 5 and 11, is built by
     * HomeMsgManager's handler for that type. It then picks the holder class. Types missing from
     * the switch get a null holder.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;
        if (1 == viewType) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cd, parent, false);
        } else if (viewType == 0) {
            itemView = new HomeItemLayout(parent.getContext());
            // One-by-one pixel layout params make a type-0 row take up a single pixel in the list.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        } else if (-1 == viewType) {
            itemView = new FineLargeCard(parent.getContext());
        } else {
            itemView = HomeMsgManager.getHandler(viewType).createView(parent.getContext(), parent);
        }

        // Each binder view gets this adapter as its extra, giving the row a reference to the
        // HomeItemCallback methods above.
        if (null != itemView && itemView instanceof HomeItemBinder) {
            HomeItemBinder homeItemBinder = (HomeItemBinder) itemView;
            homeItemBinder.setExtra(this);
        }

        Logger.log("viewType2:" +viewType + ",itemView:" + itemView.toString());
        switch (viewType) {
            case 5:
                return new ViewHolder5(itemView);
            case -1:
                return new BaseViewHolder(itemView);
            case 1:
                return new MsgViewHolder(itemView);
            case 0:
                return new BaseViewHolder(itemView);
            case 2:
                return new ViewHolder2(itemView);
            case 3:
                return new ViewHolder3(itemView);
            // The album row (11) shares ViewHolder5. Only type 1 gets a holder with its own bind
            // logic.
            case 11:
                return new ViewHolder5(itemView);
            case 6:
                return new ViewHolder6(itemView);
            case 7:
                return new ViewHolder7(itemView);
            case 8:
                return new ViewHolder8(itemView);
            case 10:
                return new ViewHolder10(itemView);
                default:

        }
        return null;
    }

    @Override
    public void markIgnored(final Context context, final HomeMsgData msg) {
        HomeMsgManager.markIgnored(context,msg);
    }

    /**
     * Appends the three rows in the order -1, 5, 11 and redraws the whole list. Each call appends
     * another set. albumSets is stored as given, null included, as the album row's data.
     */
    public void addAlbumItems(List<PrivacyAlbum> albumSets){
        HomeItem<Object> homeItem = new HomeItem(-1);//ad
        items.add(homeItem);
        HomeItem<Object> dividerItems = new HomeItem(5);
        items.add(dividerItems);
        HomeItem<Object> albumItems = new HomeItem(11);//albums
        albumItems.setViewData(albumSets);
        items.add(albumItems);
        notifyDataSetChanged();

    }

    /**
     * Keeps the type-11 rows but nulls their data and sends no notify, so on-screen views show
     * what they last bound until the next rebind.
     */
    public void clearAlbumItems(){
        for (HomeItem item : items) {
            if (item.getViewType() == 11) {
                item.setViewData(null);
            }
        }
    }


    /**
     * All binding goes through the holder's bind, which MsgViewHolder overrides.
     */
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    /**
     * Adds vertical gaps only: the first row gets none, the last row gets padding/2 above and
     * padding below, and every other row gets padding above. With padding 20 and 3 rows, row 0
     * gets 0, row 1 gets 20 on top, and row 2 gets 10 on top and 20 below. A lone row hits the
     * last-row branch first, so it gets 10 and 20.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        int padding = 20;

        public SpacingDecoration(int padding) {
            this.padding = padding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view being removed can report RecyclerView.NO_POSITION (-1), which falls through
            // to the middle-row branch.
            int position = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount();
            if (position == itemCount-1) {
                outRect.set(0, padding / 2, 0, padding);
            } else if (position == 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, padding, 0, 0);
            }
        }
    }


    /**
     * Shows the message as row 1, just below the ad card: an existing message row takes the new
     * message, otherwise a row is inserted (at the end while fewer than one row exists).
     */
    public void addMsgItem(HomeMsgData msg) {
        int index = findMsgItem();
        if (index >= 0) {
            items.get(index).setViewData(msg);
            notifyItemChanged(index);
        } else {
            HomeItem<HomeMsgData> msgItem = new HomeItem<>(1);
            msgItem.setViewData(msg);
            // E.g. rows [-1,5,11] give index 1, producing [-1,1,5,11]; an empty list gives index
            // 0.
            index = Math.min(1, items.size());
            items.add(index, msgItem);
            notifyItemInserted(index);
        }
    }


/**
 * Default holder: a binder view receives the row and is then reset, an ad card only gets its fixed
 * ad id, and any other view ignores the item.
 */
class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(HomeItem mItem, int position) {
        Logger.info("bindData, homeItem:" + mItem + ", position:" + position);

        // bind always precedes reset. Subclasses calling super.bind first also bind the outer view
        // before their own child.
        if (itemView instanceof HomeItemBinder) {
            ((HomeItemBinder) itemView).bind(mItem, position);
            ((HomeItemBinder) itemView).reset();
        } else if (itemView instanceof FineLargeCard) {
            ((FineLargeCard) itemView).setFineAdId("5003");
        }
    }
}

    /**
     * Hosts a swappable child layout inside a HomeMsgViewGroup. The child is created by
     * HomeMsgManager for the message's type and reused until a message of another type is bound.
     */
    class MsgViewHolder extends BaseViewHolder {
        private HomeMsgViewGroup msgGroup;

        /**
         * Current child layout; null until the first bind builds one.
         */
        private HomeItemBinder msgLayout;
        /**
         * Message whose type built msgLayout. It is only updated on a rebuild, so each new row's
         * type is compared against the builder's type.
         */
        private HomeMsgData msg;

        public MsgViewHolder(View itemView) {
            super(itemView);
            // When the view is not a HomeMsgViewGroup, msgGroup stays null and bind stops after
            // the base bind.
            if (itemView instanceof HomeMsgViewGroup )
            msgGroup =  (HomeMsgViewGroup) itemView;
        }

        @Override
        public void bind(HomeItem mItem, int position){

            super.bind(mItem, position);
            if (msgGroup == null) {
                return ;
            }

            HomeMsgData data = (HomeMsgData) mItem.getViewData();
            // Rebuilds when no child exists yet or the type changed. A type-A child meeting a
            // type-B message is removed and replaced, while two type-A messages in a row reuse the
            // child and only rebind.
            if ((msg != null && msg.getType() != data.getType()) || msgLayout == null) {
                msgGroup.removeAllViews();
                msg = data;
                HomeMsgLayout layout = HomeMsgManager.getMsgItem(msg.getType()).createLayout(msgGroup.getContext(), msgGroup);
                // The layout is added only when createLayout left it without a parent, at full
                // width and wrapped height.
                if (layout.getParent() == null) {
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    msgGroup.addView(layout, lp);
                }

                // msgLayout is assigned only when the new layout is a HomeItemBinder.
                if (null != layout && layout instanceof HomeItemBinder) {
                    layout.setExtra(HomeAdapter.this);
                    msgLayout = layout;
                }
            }
            msgLayout.bind(mItem, position);
            msgLayout.reset();
        }
    }

    /**
     * ViewHolder2 through ViewHolder10 add nothing to BaseViewHolder; only the type-to-class
     * mapping in onCreateViewHolder tells them apart.
     */
    class ViewHolder2 extends BaseViewHolder {

        public ViewHolder2(View itemView) {
            super(itemView);
        }
    }

    class ViewHolder3 extends BaseViewHolder {

        public ViewHolder3(View itemView) {
            super(itemView);
        }
    }

    class ViewHolder5 extends BaseViewHolder {

        public ViewHolder5(View itemView) {
            super(itemView);
        }
    }


    class ViewHolder6 extends BaseViewHolder {

        public ViewHolder6(View itemView) {
            super(itemView);
        }
    }

    class ViewHolder7 extends BaseViewHolder {

        public ViewHolder7(View itemView) {
            super(itemView);
        }
    }

    class ViewHolder8 extends BaseViewHolder {

        public ViewHolder8(View itemView) {
            super(itemView);
        }
    }

    class ViewHolder10 extends BaseViewHolder {

        public ViewHolder10(View itemView) {
            super(itemView);
        }
    }

}
