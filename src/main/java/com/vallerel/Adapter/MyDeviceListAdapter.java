/*
 * Shows the local devices as rows, each with the device name and its cover image loaded by Glide,
 * and reports a tapped row to an optional AdapterListener. Rows are reused through a ViewHolder
 * kept in each view's tag. The device list is held by reference, so the caller changes that list
 * and then calls notifyDataSetChanged.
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
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.client.R;

import java.util.List;

/**
 * 我的设备列表：图标与名称，点击一行回调 AdapterListener。
 */
public class MyDeviceListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's own list, not a copy, and it must not be null, since getCount calls
     * size on it.
     */
    List<ContactDeviceListSqlite> devices;
    private AdapterListener listener;

    public MyDeviceListAdapter(Context context, List<ContactDeviceListSqlite> devices) {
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
        // The id is just the position, so it does not stay with a device if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view, and the ViewHolder saves the
        // three findViewById lookups on later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.devicelist_item, null);
            holder.itemView = (LinearLayout) convertView.findViewById(R.id.item_view);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.label);
            holder.headimageImageView = (ImageView) convertView.findViewById(R.id.headimage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text, image and click listener are all set on every bind, because a recycled view still
        // carries the values of the row it showed before.
        final ContactDeviceListSqlite device = devices.get(position);
        holder.titleTextView.setText(device.getName());
        // Glide shows the default avatar while the cover loads, and caching ALL keeps the loaded
        // image on disk for later rows.
        Glide.with(mContext)
                .load(device.getCover())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ease_default_avatar)
                .into(holder.headimageImageView);
        // The listener is read at click time, so setListener may come after the rows are shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyDeviceListAdapter.this.listener != null) {
                    MyDeviceListAdapter.this.listener.onItemClick(device);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public LinearLayout itemView;
        public TextView titleTextView;
        public ImageView headimageImageView;
    }

    public interface AdapterListener {
        void onItemClick(ContactDeviceListSqlite device);
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }
}
