/*
 * Shows the contact book as a collapsible tree. A flat list of UserList rows, each carrying its
 * own id and its parent's id, is built either from the local LitePal tables (initDatasDB) or from
 * a parsed server response (initDatas), then handed to ContactUserAdapter, which draws it on the
 * ListView. onCreateView inflates the layout and reads the current user before calling
 * initDatasDB, which looks up the ListView through inflaterView itself. Both builders also refill
 * MyDevice and MyDeviceID, which the new-friend row forwards to NewFriendList. A leaf tap opens
 * UserInfoActivity for a result, and a 101 result deletes that contact locally and rebuilds the
 * tree.
 */
package com.vallerel.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Adapter.ContactUserAdapter;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.ContactDeviceListSqlite;
import com.vallerel.Model.ContactOthersDeviceListSqlite;
import com.vallerel.Model.ContactUserList;
import com.vallerel.Model.ContactUserListSqlite;
import com.vallerel.Model.UserEntity;
import com.vallerel.Model.UserList;
import com.vallerel.Tree.Basebean.Node;
import com.vallerel.Tree.Basebean.TreeListViewAdapter;
import com.vallerel.UserManage.UserInfoActivity;
import com.vallerel.common.BaseFragment;
import com.vallerel.common.BeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ContactListFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "agrs1";
    View inflaterView;
    protected EaseTitleBar titleBar;
    private ListView mTree;
    private TreeListViewAdapter mAdapter;
    private List<UserList> mDatas = new ArrayList<UserList>();
    UserEntity userentity;
    /**
     * Names of the devices the user administers, kept parallel by index to MyDeviceID; both are
     * rebuilt on every tree build.
     */
    CharSequence [] MyDevice;
    ArrayList<Integer> MyDeviceID =new ArrayList<>();

    LinearLayout newfriend;
    public static ContactListFragment newInstance(String param1) {
        ContactListFragment fragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public ContactListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //View inflate
        inflaterView = inflater.inflate(R.layout.contact_list_fragment,container,false);
        titleBar = (EaseTitleBar)inflaterView.findViewById(R.id.title_bar);
        titleBar.setTitle("通讯录");
        // Kept for the leaf-click handler, which sends this user's ID as the device for contacts
        // directly under the 我的好友 root.
        userentity = appContext.CurrentUser(getActivity());
        newfriend=(LinearLayout)inflaterView.findViewById(R.id.newfriend);
        newfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(),NewFriendList.class);
                intent.putExtra("MyDevice",MyDevice);
                intent.putIntegerArrayListExtra("MyDeviceID",MyDeviceID);
                startActivity(intent);
            }
        });

        // Runs only after inflaterView is assigned, because initDatasDB looks up the ListView
        // through it.
        initDatasDB();
        return inflaterView;
    }

    /**
     * 初始化数据
     */
    private void initDatas(ContactUserList contactUserList) {
        // Node ids: each item becomes root i (from 1), its managed child i*1000+a, and each friend
        // or friend toy i*100+a, where a keeps counting across items instead of restarting. For
        // example, a first item with two users gives nodes 1, 1001, 101 and 102, and a second
        // item's managed child is then 2003.
        int i=1;
        int a=1;
        mDatas.clear();
        // Sized by the total item count; only admin items fill slots, from index 0 upward.
        MyDevice=new CharSequence[contactUserList.getData().size()];
        int MyDeviceI=0;
        MyDeviceID.clear();
        for(ContactUserList.DataBean item: contactUserList.getData()){
            mDatas.add(new UserList(i, 0, item.getName(),item.getNumber()));
            mDatas.add(new UserList(i*1000+a, i, item.getName()+"(管理玩具)",item.getNumber()));
            if (item.getIsAdminDevice()==1){
                MyDeviceID.add(item.getID());
                MyDevice[MyDeviceI] = item.getName();
                MyDeviceI++;
            }

            if (item.getUsers()!=null){
                for(ContactUserList.DataBean.UsersBean u:item.getUsers()){
                    mDatas.add(new UserList(i*100+a, i, u.getName()+"（好友）",u.getAccount()));
                    a++;
                }
            }
            if (item.getDevice()!=null){
                for(ContactUserList.DataBean.DeviceBean d:item.getDevice()){
                    mDatas.add(new UserList(i*100+a, i, d.getName()+"（好友玩具）",d.getAccount()));
                    a++;
                }
            }
            i++;
        }
    }
    /**
     * Rebuilds the tree from the local tables and installs a fresh adapter. Fixed rows come first:
     * root 我的好友 (id 1, account "0"), then the system administrator and every
     * ContactOthersDeviceListSqlite row, all with id 10000 under parent 1. Each own device
     * (DeviceNumber "0") then becomes a root from id 2, followed by its managed child and the
     * friend toys and friend users stored under that device's number.
     */
    public void initDatasDB() {
        mDatas.clear();
        int i = 2;
        int a = 1;
        int MyDeviceCount=0;
        List<ContactOthersDeviceListSqlite> othersDeviceLis = DataSupport.findAll(ContactOthersDeviceListSqlite.class);
        mDatas.add(new UserList(1, 0, "我的好友","0"));
        mDatas.add(new UserList(10000, 1, "系统管理员","10000000000"));
        for (ContactOthersDeviceListSqlite item : othersDeviceLis) {
            mDatas.add(new UserList(10000, 1, item.getName(), item.getNumber()));
        }

        // A first pass counts admin devices so MyDevice can be sized exactly before the second
        // pass fills it.
        List<ContactDeviceListSqlite> DeviceList = DataSupport.where("DeviceNumber = ?", "0").find(ContactDeviceListSqlite.class);
        for (ContactDeviceListSqlite item : DeviceList) {
            if (item.getIsAdminDevice() == 1) {
                MyDeviceCount++;
            }
        }
        MyDevice= new CharSequence[MyDeviceCount];
        int MyDeviceI=0;
        MyDeviceID.clear();
        for (ContactDeviceListSqlite item : DeviceList) {
            // With i starting at 2 and a at 1, the first device yields root 2 and managed child
            // 2001, and its first friend toy gets 201.
            mDatas.add(new UserList(i, 0, item.getName()+"的好友", item.getNumber()));
            mDatas.add(new UserList(i * 1000 + a, i, item.getName()+"(管理玩具)", item.getNumber()));
            if (item.getIsAdminDevice() == 1) {
                MyDeviceID.add(item.getDeviceID());
                MyDevice[MyDeviceI] = item.getName();
                MyDeviceI++;
            }

            // Friend toys come before friend users here, the reverse of initDatas, and both share
            // the running counter a.
            List<ContactDeviceListSqlite> DeviceList1 = DataSupport.where("DeviceNumber=?", item.getNumber()).find(ContactDeviceListSqlite.class);
            if (DeviceList1 != null) {
                for (ContactDeviceListSqlite d : DeviceList1) {
                    mDatas.add(new UserList(i * 100 + a, i, d.getName() + "（好友玩具）", d.getNumber()));
                    a++;
                }

            }
            List<ContactUserListSqlite> myUserList = DataSupport.where("DeviceNumber=?", item.getNumber()).find(ContactUserListSqlite.class);
            if (myUserList != null) {
                for (ContactUserListSqlite u : myUserList) {
                    mDatas.add(new UserList(i * 100 + a, i, u.getName() + "（好友）", u.getAccount()));
                    a++;
                }
            }
            i++;
        }
        // Looked up on every rebuild so the new adapter replaces the old one on the same ListView.
        mTree = (ListView) inflaterView.findViewById(R.id.id_tree);

        try {
            // If building the adapter throws IllegalAccessException, the trace is printed and the
            // ListView keeps whatever adapter it had.
            mAdapter = new ContactUserAdapter<UserList>(mTree, getContext(), mDatas, 0);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    if (node.isLeaf()) {
                        Toast.makeText(getContext(), node.getAccount(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), UserInfoActivity.class);

                        // Request code 3 marks the fixed system administrator row (account
                        // 10000000000), and 2 marks every other contact.
                        if ("10000000000".equals(node.getAccount())){
                            intent. putExtra("requestCode",3);
                        }else{
                            intent . putExtra("requestCode",2);
                        }
                        intent.putExtra("username", node.getName());
                        intent.putExtra("userhead", node.getheadImage());
                        intent.putExtra("useraccount", node.getAccount());
                        intent.putExtra("userid", node.getpId());
                        String diviceID="";
                        // A parent account of "0" means the contact sits under the 我的好友 root, so
                        // the current user's ID is sent as the device. Otherwise the parent's
                        // account, which is the owning device's number, is sent.
                        if("0".equals(node.getParent().getAccount())){
                            diviceID=String.valueOf(userentity.getData().getID());
                        }else{
                            diviceID=node.getParent().getAccount();
                        }

                        intent.putExtra("diviceId",diviceID);

                        // The result returns to onActivityResult under request code 100.
                        startActivityForResult(intent,100);
                    }
                }
            });
            mTree.setAdapter(mAdapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    //好友列表（通讯录）
    private AsyncHttpResponseHandler ContactUserListHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            // Parsed with Gson through a TypeToken; if checkIsSuccess rejects the response, this
            // method leaves the tree untouched.
            ContactUserList contactUserList = BeanParser.parser(content, new TypeToken<ContactUserList>() {
            }.getType());
            if (BeanParser.checkIsSuccess(contactUserList, getActivity().getApplication())) {
                ApiClient.dialogHide();
                initDatas(contactUserList);
                mTree = (ListView)inflaterView.findViewById(R.id.id_tree);

                try {
                    mAdapter = new ContactUserAdapter<UserList>(mTree, getContext(), mDatas, 0);
                    mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                        @Override
                        public void onClick(Node node, int position) {
                            // Unlike the database tree, leaves here start UserInfoActivity with no
                            // request code or diviceId, so no result comes back to
                            // onActivityResult.
                            if (node.isLeaf()) {
                                Toast.makeText(getContext(), node.getAccount(), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                                intent.putExtra("username", node.getName());
                                intent.putExtra("userhead", node.getheadImage());
                                intent.putExtra("useraccount", node.getAccount());
                                intent.putExtra("userid", node.getpId());
                                startActivity(intent);
                            }
                        }
                    });
                    mTree.setAdapter(mAdapter);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 100:
                // 101 means the contact was removed. Its rows are deleted from all three tables,
                // matching on account and, where the table has one, the owning device number, and
                // then the tree is rebuilt from what remains.
                if (resultCode == 101) {
                    String Account=data.getStringExtra("Account");
                    String DeviceNumber= data.getStringExtra("DeviceNumber");
                    DataSupport.deleteAll(ContactUserListSqlite.class, "account = ? and deviceNumber = ?",Account,DeviceNumber);
                    DataSupport.deleteAll(ContactDeviceListSqlite.class, "number = ? and deviceNumber = ?",Account,DeviceNumber);
                    DataSupport.deleteAll(ContactOthersDeviceListSqlite.class, "number = ?  ",Account);

                    initDatasDB();

                }

                break;
            default:
                break;
        }
    }
}
