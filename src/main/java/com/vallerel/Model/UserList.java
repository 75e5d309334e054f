/*
 * Row model for a tree. It has four annotated fields, which mark the id, parent id, label and
 * account for any runtime reader of those annotations. The length and desc fields are not set by
 * the constructor and have no accessors.
 */
package com.vallerel.Model;

import com.vallerel.Tree.Basebean.TreeAccount;
import com.vallerel.Tree.Basebean.TreeNodeId;
import com.vallerel.Tree.Basebean.TreeNodeLabel;
import com.vallerel.Tree.Basebean.TreeNodePid;

public class UserList {

    @TreeNodeId
    private int _id;
    @TreeNodePid
    private int parentId;
    @TreeNodeLabel
    private String name;
    @TreeAccount
    private String Account;
    private long length;
    private String desc;

    public UserList(int _id, int parentId, String name,String account) {
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
        this.Account=account;
    }
}
