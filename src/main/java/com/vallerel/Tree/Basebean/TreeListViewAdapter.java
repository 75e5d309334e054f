/*
 * Turns a list of annotated data objects into a tree of Node objects and shows it in a ListView,
 * one row per visible node. The constructor builds mAllNodes once, in depth-first order, and
 * filters it into mNodes. A click on a row toggles that node, recomputes the icons and mNodes from
 * mAllNodes, and refreshes the list before calling the optional OnTreeNodeClickListener.
 * Subclasses fill each row in getConvertView, and getView then indents it by depth.
 */
package com.vallerel.Tree.Basebean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形 ListView 的适配器。由数据的注解字段建出节点，默认展开到 defaultExpandLevel 层，
 * 只显示祖先都已展开的节点；点击有子节点的行会展开或收起它。
 * 子类只需实现 getConvertView。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * 所有节点，按根在前、深度优先排好。
     */
    protected List<Node> mAllNodes;
    /**
     * 当前可见的节点。
     */
    protected List<Node> mNodes;

    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * The constructor registers its own item click listener on mTree, replacing any set before.
     * Reflection failures while the annotated fields are read are thrown to the caller.
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAllNodes = getSortedNodes(datas, defaultExpandLevel);
        // Must come after getSortedNodes, because visibility depends on the expand flags that
        // addNode sets.
        mNodes = filterVisibleNodes(mAllNodes);

        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggling only changes the rows after this one, so the node is read first.
                Node node = mNodes.get(position);
                // expandOrCollapse runs before the listener, so the listener sees the node's new
                // expand state; the position indexes mNodes directly, so the ListView rows must
                // match mNodes one to one.
                expandOrCollapse(node);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    /**
     * 展开或收起一个有子节点的节点，然后刷新列表。叶子不变。
     */
    private void expandOrCollapse(Node node) {
        if (node.isLeaf()) {
            return;
        }
        node.setExpand(!node.isExpand());
        // Icons are reset on every node, not just this one, because collapsing also clears the
        // flags of all descendants. For example, collapsing a root whose expanded child has
        // children turns that child's icon from tree_ex to tree_ec.
        setIcons(mAllNodes);
        mNodes = filterVisibleNodes(mAllNodes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        // getConvertView must return a view, since padding is set on it next. Padding is in
        // pixels: a level-2 node gets 60 on the left and 3 on the other sides, which overrides any
        // padding the row layout had.
        convertView = getConvertView(node, position, convertView, parent);
        // 按层级缩进
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    //region 建树

    /**
     * 数据 -> 节点（反射读注解字段），连好父子，排序，展开到 defaultExpandLevel 层。
     */
    private List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        // Example: data A(id 1, pId 0), B(2, 1), C(3, 1), D(4, 2) gives the order A, B, D, C. With
        // defaultExpandLevel 1 only A is expanded, so the visible rows are A, B and C.
        List<Node> nodes = convertDatasToNodes(datas);
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            // A node is a root when no other node has an id equal to its pId, so an orphan whose
            // parent is missing is shown at the top level rather than dropped.
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel);
            }
        }
        setIcons(result);
        return result;
    }

    /**
     * 深度优先：先加节点本身，再加它的子节点。
     */
    private void addNode(List<Node> result, Node node, int defaultExpandLevel) {
        result.add(node);
        // Only levels below defaultExpandLevel open, so a value of 0 leaves every node collapsed
        // and shows only the roots.
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel);
        }
    }

    private List<Node> convertDatasToNodes(List<T> datas) throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        for (T t : datas) {
            int id = -1;
            int pId = -1;
            String label = null;
            String account = null;
            // getDeclaredFields covers only fields declared on the data's own class, not inherited
            // ones. If two fields carry the same annotation, the one seen last wins. Without an
            // annotated field the ids stay -1 and the texts null.
            for (Field f : t.getClass().getDeclaredFields()) {
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    f.setAccessible(true);
                    // getInt needs an int-compatible field and the String casts need String
                    // fields; otherwise an exception is thrown out of the constructor.
                    id = f.getInt(t);
                }
                if (f.getAnnotation(TreeNodePid.class) != null) {
                    f.setAccessible(true);
                    pId = f.getInt(t);
                }
                if (f.getAnnotation(TreeNodeLabel.class) != null) {
                    f.setAccessible(true);
                    label = (String) f.get(t);
                }
                if (f.getAnnotation(TreeAccount.class) != null) {
                    f.setAccessible(true);
                    account = (String) f.get(t);
                }
            }
            nodes.add(new Node(id, pId, label, account));
        }
        // m 的父节点是 id 等于 m.pId 的节点（取第一个，ids 可能重复）
        for (Node m : nodes) {
            for (Node n : nodes) {
                // n != m stops a node whose pId equals its own id from becoming its own parent.
                if (n != m && n.getId() == m.getpId()) {
                    m.parent = n;
                    n.children.add(m);
                    break;
                }
            }
        }
        return nodes;
    }

    /**
     * 有子节点：展开 tree_ex，收起 tree_ec；叶子 -1。
     */
    private void setIcons(List<Node> nodes) {
        for (Node node : nodes) {
            if (node.isLeaf()) {
                node.icon = -1;
            } else if (node.isExpand()) {
                node.icon = com.vallerel.Tree.R.drawable.tree_ex;
            } else {
                node.icon = com.vallerel.Tree.R.drawable.tree_ec;
            }
        }
    }

    /**
     * 只留下祖先都已展开的节点。
     */
    private List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            if (isVisible(node)) {
                result.add(node);
            }
        }
        return result;
    }

    private boolean isVisible(Node node) {
        Node p = node.getParent();
        while (p != null) {
            if (!p.isExpand()) {
                return false;
            }
            p = p.getParent();
        }
        return true;
    }

    //endregion
}
