/*
 * Tree row with the same fields as UserList, but its Account field has no TreeAccount annotation.
 * A runtime annotation reader therefore sees only its id, parent id and label. The length and desc
 * fields keep their defaults.
 */
package com.vallerel.Tree.bean;

import com.vallerel.Tree.Basebean.TreeNodeId;
import com.vallerel.Tree.Basebean.TreeNodeLabel;
import com.vallerel.Tree.Basebean.TreeNodePid;

public class FileBean {
    public FileBean(int _id, int parentId, String name,String account) {
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
        this.Account=account;
    }

    @TreeNodeId
    private int _id;
    @TreeNodePid
    private int parentId;
    @TreeNodeLabel
    private String name;
    private String Account;

    private long length;
    private String desc;



}
