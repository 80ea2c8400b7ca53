/*
 * Lists a master's services in one of two row layouts. getRealItemType picks the layout from each
 * item's stid: -1 gives a full-width image row, and any other value gives a service card with a
 * title, price, description, consult count, icon and background color. A selection can be queued
 * with setPendingItem. When the row with the matching stid is next bound, the click listener is
 * fired for it once and the queue is cleared. targetPosition is only stored and returned for
 * callers.
 */
package com.galbedex.qince.master;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.dao.entity.SmMasterType;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.qince.R;

public class MasterServiceAdapter extends BaseRVAdapter<SmMasterType> {
    /**
     * Values returned by getRealItemType and passed back as itemType to the create and bind
     * methods.
     */
    private final static int TYPE_IMAGE = 1;
    private final static int TYPE_SERVICE = 2;
    private BaseActivity activity;
    /**
     * Set from outside and cleared in onBindItemViewHolder after the matching row's click has been
     * delivered.
     */
    private SmMasterType pendingItem;
    private int targetPosition;

    public MasterServiceAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        RecyclerView.ViewHolder holder;
        // Any type other than TYPE_SERVICE gets the image layout, so only these two types need
        // handling.
        if (itemType == TYPE_SERVICE) {
            View view = activity.getLayoutInflater().inflate(R.layout.item_master_info_service_item, parent, false);
            holder = new SparseArrayViewHolder(view);
        } else {
            View view = activity.getLayoutInflater().inflate(R.layout.item_master_info_service_item_image, parent, false);
            holder = new SparseArrayViewHolder(view);
        }
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int itemType) {
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        SmMasterType masterType = getData().get(position);
        if (itemType == TYPE_SERVICE) {
            String typeName = masterType.getTitle();
            String price = masterType.getPristr();
            String introduce = masterType.getContent();
            // For a count of 12 this reads "已有12人咨询过".
            String tips ="已有"+ masterType.getCount() + "人咨询过";

            viewHolder.setText(R.id.item_master_service_type_tv, typeName)
                    .setText(R.id.item_master_service_price_tv, price)
                    .setText(R.id.item_master_service_introduce_tv, introduce)
                    .setText(R.id.item_master_service_tips_tv, tips);

            ImageView icon = (ImageView) viewHolder.getView(R.id.item_master_service_icon_iv);
            String iconUrl = HttpStringUtil.getRealUrl(masterType.getImgurl());
            ImageLoader.getInstance().load(activity, iconUrl, icon);
            
            String bgcolor = masterType.getBgcolor();
            // An empty or null color falls back to the default red, so parseColor always gets a
            // value.
            if (TextUtils.isEmpty(bgcolor)) {
            	bgcolor="#f44d4d";
            }
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as one without a leading "#".
            int color = Color.parseColor(bgcolor);
            CardView cardView = (CardView) viewHolder.getView(R.id.item_bg_layout);
            cardView.setCardBackgroundColor(color);
        } else {
            // In the image layout the item_bg_layout id belongs to an ImageView, while in the
            // service layout it is a CardView. The cast must match the layout chosen for this
            // type.
            ImageView image = (ImageView) viewHolder.getView(R.id.item_bg_layout);
            String imageUrl = masterType.getBigimg();
            ImageLoader.getInstance().load(activity, HttpStringUtil.getRealUrl(imageUrl), image, R.drawable.icon_default_horizontal);
        }
        // Fire the click once for the item matching the pending selection
        if (pendingItem!=null&&pendingItem.getStid() == masterType.getStid() && itemClickListener != null) {
            itemClickListener.onClick(holder, position);
            pendingItem = null;
        }
    }

    public SmMasterType getPendingItem() {
        return pendingItem;
    }

    public void setPendingItem(SmMasterType pendingItem) {
        this.pendingItem = pendingItem;
    }

    public void setTargetPosition(int targetPosition) {
        this.targetPosition = targetPosition;
    }

    public int getTargetPosition() {
        return targetPosition;
    }

    @Override
    public int getRealItemType(int position) {
        int id = getData().get(position).getStid();
        // Items whose stid is -1 act as image banners; every other stid is a service entry.
        return id == -1 ? TYPE_IMAGE : TYPE_SERVICE;
    }
}
