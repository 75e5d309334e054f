/*
 * Draws each tree Node as a row of user_list_item, on top of the generic tree adapter it extends.
 * getConvertView either inflates a fresh row and caches its child views in a ViewHolder kept as
 * the view's tag, or takes that holder back from a recycled row. Each call then resets the head
 * image, icon and count visibility and rebinds the label and avatar, since a recycled row may
 * still show another node's state.
 */
package com.vallerel.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallerel.Tree.Basebean.Node;
import com.vallerel.Tree.Basebean.TreeListViewAdapter;
import com.vallerel.client.AppContext;
import com.vallerel.client.R;

import java.util.List;

/**
 * 自定义ContactUserAdapter
 *
 */
public class ContactUserAdapter<T> extends TreeListViewAdapter<T> {
    private OnTreeNodeClickListener onTreeNodeClickListener;

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemView = (LinearLayout) convertView.findViewById(R.id.item_view);
            // The icon and label ids come from com.vallerel.Tree.R and the rest from the app's R,
            // so user_list_item must contain views with all of these ids.
            viewHolder.icon = (ImageView) convertView.findViewById(com.vallerel.Tree.R.id.id_treenode_icon);
            viewHolder.userHeadImageView = (ImageView) convertView.findViewById(R.id.id_treenode_head);
            viewHolder.label = (TextView) convertView.findViewById(com.vallerel.Tree.R.id.id_treenode_label);
            viewHolder.UserCount = (TextView) convertView.findViewById(R.id.id_treenode_count);
            // Storing the holder lets the else branch skip the findViewById lookups when the row
            // is reused.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 根节点不显示头像
        if (node.isRoot()) {
            viewHolder.userHeadImageView.setVisibility(View.GONE);
        } else {
            viewHolder.userHeadImageView.setVisibility(View.VISIBLE);
        }
        int a =0;
        int  b=0;
        // -1 means the node has no icon resource, and only the head image set above shows.
        if (node.getIcon() == -1) {
            a= a+1;
            viewHolder.icon.setVisibility(View.INVISIBLE);
            viewHolder.UserCount.setVisibility(View.INVISIBLE);
        } else {
            b=b+1;
            viewHolder.UserCount.setVisibility(View.INVISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            // getIcon() here is a drawable resource id, passed straight to setImageResource.
            viewHolder.icon.setImageResource(node.getIcon());
        }
        Log.d("deb","a："+a+"b:"+b);
        viewHolder.label.setText(node.getName());
        // The avatar is requested by account on every bind, including root rows whose head view
        // was just set to GONE.
        AppContext.setUserAvatar(mContext, node.getAccount(), viewHolder.userHeadImageView);
        viewHolder.UserCount.setText("120");
        return convertView;
    }

    @Override
    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        // Only delegates to the base class's setter.
        super.setOnTreeNodeClickListener(onTreeNodeClickListener);
    }

    private final class ViewHolder {
        // 左边+-箭头图标
        ImageView icon;
        TextView label;
        //右边人数显示
        TextView UserCount;
        // 头像
        ImageView userHeadImageView;
        // item容器
        public LinearLayout itemView;
    }

    /**
     * 构造方法
     */
    public ContactUserAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        // The view, context, data list and defaultExpandLevel go unchanged to the base
        // constructor; callers must handle the IllegalArgumentException and IllegalAccessException
        // declared here.
        super(mTree, context, datas, defaultExpandLevel);
    }

}
