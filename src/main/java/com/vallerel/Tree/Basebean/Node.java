/*
 * Represents one tree row with its id, parent id, label and account, its expand flag and icon, and
 * links to its parent and children. TreeListViewAdapter writes the parent, children and icon
 * directly as package-level fields. Level, root state and leaf state are worked out from those
 * links on each call.
 */
package com.vallerel.Tree.Basebean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点。TreeListViewAdapter 由带 @TreeNodeId/@TreeNodePid/@TreeNodeLabel/@TreeAccount
 * 注解的数据建出节点，并连好父子关系。
 */
public class Node {

    int id;
    /**
     * 父节点的 id；根节点的 pId 没有对应的节点（一般为 0）。
     */
    int pId;
    String name;
    String account;
    /**
     * No annotation marks a head image, so it stays null; screens load the avatar by account.
     */
    String headImage;
    boolean isExpand = false;
    /**
     * 展开/收起图标的资源 id，叶子为 -1。
     */
    int icon = -1;
    Node parent;
    List<Node> children = new ArrayList<Node>();

    public Node(int id, int pId, String name, String account) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.account = account;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getheadImage() {
        return headImage;
    }

    public int getIcon() {
        return icon;
    }

    public Node getParent() {
        return parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * 层级：根为 0。
     */
    public int getLevel() {
        // Recomputed by walking up the parents on every call, so a node two levels deep takes two
        // steps; the parent links must not form a loop, or the recursion overflows the stack.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 收起时，所有子孙节点一起收起。
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // setExpand(true) changes only this node, so reopening a node shows its children still
        // collapsed.
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }
}
