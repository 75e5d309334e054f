/*
 * Lists ContactDeviceListSqlite records as unbound_devicelist_item rows showing each device's name
 * and cover image, loaded by Glide. Each row has two text controls: unbound reports the device to
 * AdapterListener and edit reports it to AdaptereditListener, both optional and settable at any
 * time. Rows are recycled through a ViewHolder stored as the view's tag, and refreshData replaces
 * the list and redraws.
 */
package com.vallerel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.client.R;

import java.util.List;

public class UnboundMyDeviceListAdapter extends BaseAdapter {

    private static final String TAG = UnboundMyDeviceListAdapter.class.getSimpleName();

    private Context mContext;
    private int selectItem = 0;
    /**
     * Held by reference and read directly by getCount, getItem and getView, so it must be
     * non-null.
     */
    List<ContactDeviceListSqlite> devices;
    private AdapterListener listener;
    private AdaptereditListener editlistener;

    public UnboundMyDeviceListAdapter(Context context, List<ContactDeviceListSqlite> devices) {
        mContext = context;
        this.devices = devices;
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int position) {
        return devices.get(position);
    }

    /**
     * Position doubles as the id, so ids shift when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.unbound_devicelist_item, null);
            holder.itemView = (LinearLayout) convertView.findViewById(R.id.item_view);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.label);
            holder.editTextView = (TextView) convertView.findViewById(R.id.id_edit);
            holder.unboundTextView = (TextView) convertView.findViewById(R.id.id_unbound);
            holder.headimageImageView = (ImageView) convertView.findViewById(R.id.headimage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so both click listeners can capture this row's device.
        final ContactDeviceListSqlite device = devices.get(position);
        holder.titleTextView.setText(device.getName());

        Glide.with(mContext)
                .load(device.getCover())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ease_default_avatar)
                .into(holder.headimageImageView);

        // Both listeners are replaced on every bind so a recycled row reports the device it now
        // shows rather than an earlier one; only the device is passed, not its position.
        holder.unboundTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are read at click time, so one set after binding still receives taps;
                // with none set the tap does nothing.
                if (UnboundMyDeviceListAdapter.this.listener != null) {
                    UnboundMyDeviceListAdapter.this.listener.onItemClick(device);
                }
            }
        });
        holder.editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UnboundMyDeviceListAdapter.this.editlistener != null) {
                    UnboundMyDeviceListAdapter.this.editlistener.onEditClick(device);
                }
            }
        });

        return convertView;
    }

    /**
     * Swaps in the given list without copying and has the list view rebuild its rows.
     */
    public void refreshData(List<ContactDeviceListSqlite> newss) {
        this.devices = newss;
        notifyDataSetChanged();
    }

    /**
     * Caches the child views found once per inflated row.
     */
    private class ViewHolder {
        public LinearLayout itemView;
        public TextView titleTextView;
        public TextView unboundTextView;
        public TextView editTextView;
        public Button addOrderButton;
        public ImageView headimageImageView;
    }

    public interface AdapterListener {
        void onItemClick(ContactDeviceListSqlite device);
    }
    /**
     * Kept separate from AdapterListener so edit and unbound taps can go to different handlers.
     */
    public interface AdaptereditListener {
        void onEditClick(ContactDeviceListSqlite device);
    }

    public AdapterListener getListener() {
        return listener;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public AdaptereditListener getEditlistener() {
        return editlistener;
    }

    public void setEditlistener(AdaptereditListener editlistener) {
        this.editlistener = editlistener;
    }
}
