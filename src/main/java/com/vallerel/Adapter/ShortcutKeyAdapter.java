/*
 * Shows the contacts that can be put on a shortcut key, each row with name, account and an image
 * loaded by Glide, and reports a tapped row to an optional AdapterListener. Rows are reused
 * through a ViewHolder kept in each view's tag. The list is held by reference, so changes to it
 * need notifyDataSetChanged to appear.
 */
package com.vallerel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallerel.Model.UserAndDeviceAll;
import com.vallerel.client.R;

import java.util.List;

/**
 * 快捷键可选的联系人列表：头像、名称与账号，点击一行回调 AdapterListener。
 */
public class ShortcutKeyAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's list, not a copy, and it must not be null, since getCount calls size on
     * it.
     */
    List<UserAndDeviceAll> devices;
    private AdapterListener listener;

    public ShortcutKeyAdapter(Context context, List<UserAndDeviceAll> devices) {
        mContext = context;
        this.devices = devices;
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int position) {
        return devices.get(position);
    }

    public long getItemId(int position) {
        // The id is the position, so it says nothing about which contact a row holds once the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the four findViewById lookups happen only for a new row; recycled rows get
        // their holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shortcutkey_item, null);
            holder.itemView = (LinearLayout) convertView.findViewById(R.id.item_view);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.label);
            holder.accountTextView = (TextView) convertView.findViewById(R.id.account);
            holder.headimageImageView = (ImageView) convertView.findViewById(R.id.headimage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Name, account, image and click listener are set again on every bind, because a recycled
        // row still shows the contact it held before.
        final UserAndDeviceAll item = devices.get(position);
        holder.titleTextView.setText(item.getName());
        holder.accountTextView.setText(item.getAccount());
        // The default avatar stands in while the contact's image loads, and disk caching ALL keeps
        // it for later binds.
        Glide.with(mContext)
                .load(item.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ease_default_avatar)
                .into(holder.headimageImageView);
        // The listener is read at click time, so setListener may come after the rows are shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShortcutKeyAdapter.this.listener != null) {
                    ShortcutKeyAdapter.this.listener.onItemClick(item);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public LinearLayout itemView;
        public TextView titleTextView;
        public TextView accountTextView;
        public ImageView headimageImageView;
    }

    public interface AdapterListener {
        void onItemClick(UserAndDeviceAll contact);
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }
}
