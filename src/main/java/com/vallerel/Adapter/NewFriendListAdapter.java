/*
 * Shows a list of NewFriendMagess records, one newfriendlist_item row each, with the device name,
 * a status label picked from getManage(), the creation time and an avatar loaded by Glide. getView
 * reuses recycled rows through a ViewHolder kept in the view tag and rebinds the fields on each
 * call. A tap on a row's container is passed, with its position and record, to the optional
 * AdapterListener. refreshData swaps in a new list and asks the list view to redraw.
 */
package com.vallerel.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallerel.Model.NewFriendMagess;
import com.vallerel.client.R;

import java.util.List;

public class NewFriendListAdapter extends BaseAdapter {

    private static final String TAG = NewFriendListAdapter.class.getSimpleName();

    private Context mContext;
    private int selectItem = 0;
    /**
     * Held by reference and read directly by getCount, getItem and getView, so it must be non-null
     * once the adapter is attached.
     */
    List<NewFriendMagess> newFriendMagessList;
    private AdapterListener listener;

    public NewFriendListAdapter(Context context, List<NewFriendMagess> newss) {
        mContext = context;
        this.newFriendMagessList = newss;
    }

    public int getCount() {
        return newFriendMagessList.size();
    }

    public Object getItem(int position) {
        return newFriendMagessList.get(position);
    }

    /**
     * The id is just the position, so it names a different record once the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.newfriendlist_item, null);
            holder.itemView = (LinearLayout) convertView.findViewById(R.id.item_view);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.label);
            holder.headimageImageView = (ImageView) convertView.findViewById(R.id.headimage);
            holder.manage = (TextView) convertView.findViewById(R.id.manage);
            holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener below can capture it.
        final NewFriendMagess newFriendMagess = newFriendMagessList.get(position);
        holder.titleTextView.setText(newFriendMagess.getDeviceName());
        // getManage() states 0, 1 and 2 are handled. State 0 restores the item layout's colours,
        // so a recycled row does not keep a handled row's style. Any other value keeps the
        // row's previous text and colours.
        if (newFriendMagess.getManage() == 0) {
            holder.manage.setText("同意");
            holder.manage.setBackgroundResource(R.color.colorPrimary);
            holder.manage.setTextColor(mContext.getResources().getColor(R.color.title_text));
        }
        if (newFriendMagess.getManage() == 1) {
            holder.manage.setText("已同意");
            holder.manage.setBackgroundResource(R.color.btn_register_normal);
            holder.manage.setTextColor(Color.parseColor("#161718"));
        }
        if (newFriendMagess.getManage() == 2) {
            holder.manage.setText("拒绝");
            holder.manage.setBackgroundResource(R.color.btn_register_normal);
            holder.manage.setTextColor(Color.parseColor("#161718"));
        }
        holder.createTime.setText(newFriendMagess.getCreateTime());
        // The placeholder shows while the avatar loads; DiskCacheStrategy.ALL keeps both the
        // source and the resized image on disk.
        Glide.with(mContext)
                .load(newFriendMagess.getFromUserImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ease_default_avatar)
                .into(holder.headimageImageView);
        // A fresh listener is attached on every bind; keeping the old one would report the
        // position and record the recycled row was first built for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time; with none set, taps are ignored.
                if (NewFriendListAdapter.this.listener != null) {
                    NewFriendListAdapter.this.listener.onItemClick(position, newFriendMagess);
                }
            }
        });
        return convertView;
    }
    /**
     * Keeps the given list itself, not a copy, and notifyDataSetChanged makes the list view call
     * getCount and getView again.
     */
    public void refreshData(List<NewFriendMagess> newss) {
        this.newFriendMagessList = newss;
        notifyDataSetChanged();
    }

    public int getSelectItem() {
        return selectItem;
    }

    /**
     * Only stores the value; no redraw is triggered and getView does not read it.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    private class ViewHolder {
        public LinearLayout itemView;
        public TextView titleTextView;
        public TextView manage;
        public TextView createTime;
        public ImageView headimageImageView;
    }

    /**
     * Receives the tapped row's position and its record.
     */
    public interface AdapterListener {
        void onItemClick(int position, NewFriendMagess magess);
    }

    public AdapterListener getListener() {
        return listener;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }
}
