/*
 * Wraps a list of NewFriendMagess records on top of the BaseEntity reply fields. getData returns
 * null until setData or the parser fills it.
 */
package com.vallerel.Model;

import java.util.List;

/**
 * Description:暴露的消息类
 * 外部调用 list.getData.get(0)...来遍历最新的消息信息
 *
 *
 */
public class NewFriendMagessList extends BaseEntity {

    private List<NewFriendMagess> Data;

    public List<NewFriendMagess> getData() {
        return Data;
    }

    public void setData(List<NewFriendMagess> Data) {
        this.Data = Data;
    }

}
