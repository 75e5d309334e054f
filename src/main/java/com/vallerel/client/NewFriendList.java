/*
 * Shows the pending requests to join the user's devices and lets the user accept or refuse each
 * one. onCreate reads device names and IDs from the launching intent, then init sets up the title
 * bar and asks the server for the request list. NewFriendMagessListHandler parses the reply and
 * builds the adapter. Tapping a row whose manage flag is not 1 opens an alert: accepting sends a
 * chat message to the requester plus a device-add call, while refusing only sends a message.
 * DeviceAddUserHandler then sets the flag on the saved item, so that row stops reacting to taps.
 */
package com.vallerel.client;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.dou361.dialogui.listener.DialogUIListener;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Adapter.NewFriendListAdapter;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.BaseEntity;
import com.vallerel.Model.NewFriendMagess;
import com.vallerel.Model.NewFriendMagessList;
import com.vallerel.Model.UserEntity;
import com.vallerel.common.BaseAppCompatActivity;
import com.vallerel.common.BeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class NewFriendList extends BaseAppCompatActivity {
    private ListView list;
    private EaseTitleBar titlebar;
    /**
     * Stays null until the list reply parses successfully. Rows can only be tapped once the
     * adapter exists, so the handlers below that use this list run after it is set.
     */
    List<NewFriendMagess> newFriendMagessList;
    NewFriendListAdapter newFriendListAdapter;
    UserEntity userentity;
    /**
     * The accepted request and its row position (POSR below) are shared between the alert's accept
     * branch and DeviceAddUserHandler, which writes the updated item back at that position.
     */
    public NewFriendMagess mynewFriendMagess;
    public int POSR = 0;
    /**
     * Device IDs in the same order as the names in MyDevice. The initial empty list is replaced in
     * onCreate by whatever the intent carries under "MyDeviceID".
     */
    ArrayList<Integer> MyDeviceID=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_list);
        Bundle bundle = this.getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so this activity must be started
        // with a bundle holding both device keys.
        MyDevice = bundle.getCharSequenceArray("MyDevice");
        MyDeviceID  = bundle.getIntegerArrayList("MyDeviceID");
        list = (ListView) findViewById(R.id.list);
        titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
        // init uses the views found just above, so it has to run after the findViewById calls.
        init();
    }
    public void init() {
        titlebar.setTitle("新的朋友");
        titlebar.setLeftLayoutVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                onBackPressed();
            }
        });
        // The current user's ID is used for the list request, and their name appears in the chat
        // messages sent on accept or refuse.
        userentity = appContext.CurrentUser(this);
        ApiClient.setContext(this);
        // The reply goes to NewFriendMagessListHandler, which builds the adapter. The list stays
        // empty until it arrives.
        ApiClient.NewFriendMagessList(userentity.getData().getID(),NewFriendMagessListHandler);
    }
    /**
     * Device names from the intent, parallel by index to MyDeviceID.
     */
    CharSequence[] MyDevice;
    private AsyncHttpResponseHandler NewFriendMagessListHandler=new AsyncHttpResponseHandler(){

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            // The progress dialog is hidden before parsing, so it closes even when the reply
            // reports failure.
            ApiClient.dialogHide();
           NewFriendMagessList mynewFriendList=BeanParser.parser(content, new TypeToken<NewFriendMagessList>() {
            }.getType());
            // On failure checkIsSuccess shows the server's error as a toast; the list stays unset
            // and no adapter is attached.
            if( BeanParser.checkIsSuccess(mynewFriendList,NewFriendList.this)){
                newFriendMagessList=mynewFriendList.getData();
                newFriendListAdapter=new NewFriendListAdapter(getApplication(),newFriendMagessList);
                newFriendListAdapter.setListener(new NewFriendListAdapter.AdapterListener() {
                    @Override
                    public void onItemClick(int pos, final NewFriendMagess newFriendMagess) {
                        // A manage value of 1 marks a request already handled, so taps on such
                        // rows do nothing.
                        if(newFriendMagess.getManage()!=1){
                            // DialogUIUtils is initialised with this activity each time, before
                            // the alert is built.
                            DialogUIUtils.init(NewFriendList.this);
                            BuildBean buildBean = DialogUIUtils.showAlert(NewFriendList.this,
                                    "提示", "是否愿意获得对方玩具?", null, null, "同意", "取消", false, false, false,
                                    new DialogUIListener() {
                                        @Override
                                        public void onPositive() {
                                            DialogUIUtils.showToast("onPositive");
                                            // The item and its position are kept so
                                            // DeviceAddUserHandler updates this row, even if another
                                            // row was tapped since.
                                            mynewFriendMagess=newFriendMagess;
                                            POSR=pos;
                                            ApiClient.SendTextMsg(newFriendMagess.getFromUserName(), userentity.getData().getName() + "已经同意加入您的" +newFriendMagess.getDeviceName() + "设备了！",SendTextMsgHandler);
                                            // The message and the add call are sent independently.
                                            // The row is marked only when the add call succeeds,
                                            // whatever happens to the message.
                                            ApiClient.DeviceAddUser1(newFriendMagess.getId(),DeviceAddUserHandler);
                                        }
                                        @Override
                                        public void onNegative() {
                                            // Refusing only notifies the requester. The item keeps
                                            // its manage value, so the row can be tapped and
                                            // answered again.
                                            ApiClient.SendTextMsg(newFriendMagess.getFromUserName(),userentity.getData().getName() + "拒绝了 "+newFriendMagess.getDeviceName()+"设备组的加入！",SendTextMsgHandler);
                                        }
                                    });
                            buildBean.show();
                        }
                    }
                });
                // Attaching the adapter is what fills the screen, and it only happens on a
                // successful reply.
                list.setAdapter(newFriendListAdapter);
            }
        }
    };

    /**
     * Multi-choice listener that turns the ticked boxes into a comma-separated ID string. Box i
     * maps to MyDeviceID index i, so the choice list must be built in MyDeviceID order.
     */
    DialogUIListener listener =new DialogUIListener() {
        @Override
        public void onPositive() {
        }
        @Override
        public void onGetChoose(boolean[] mSelects) {
            super.onGetChoose(mSelects);
            String DeviceIDs="";
            for (int i = 0; i < mSelects.length; i++) {
                if (mSelects[i]) {
                    // Example: mSelects {true, false, true} with IDs [4, 7, 9] gives "4,9,",
                    // keeping the trailing comma. With nothing ticked the string stays empty.
                    DeviceIDs= DeviceIDs+String.valueOf(MyDeviceID.get(i))+",";
                }
            }
            // Reads mynewFriendMagess, so an accept must have set it before this runs.
            ApiClient.DeviceAddUser(mynewFriendMagess.getId(),DeviceIDs,DeviceAddUserHandler);
        }

        @Override
        public void onNegative() {
        }
    };
    private AsyncHttpResponseHandler DeviceAddUserHandler=new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            final BaseEntity baseEntity = BeanParser.parser(content, new TypeToken<BaseEntity>() {
            }.getType());
            // Here the dialog is hidden after parsing, on success and failure alike.
            ApiClient.dialogHide();
            if(BeanParser.checkIsSuccess(baseEntity,NewFriendList.this)){
                // Marking the item handled blocks further taps on it. It is written back at POSR,
                // the position saved on accept.
                mynewFriendMagess.setManage(1);

                // set keeps the list size unchanged. refreshData then redraws the rows from the
                // same list so the new flag shows.
                newFriendMagessList.set(POSR,mynewFriendMagess);
                newFriendListAdapter.refreshData(newFriendMagessList);
            }
        }
    };

    /**
     * A chat-message reply is only checked: a failure shows the server's error as a toast and
     * changes nothing else.
     */
    private AsyncHttpResponseHandler SendTextMsgHandler=new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            final BaseEntity baseEntity = BeanParser.parser(content, new TypeToken<BaseEntity>() {
            }.getType());
            if(BeanParser.checkIsSuccess(baseEntity,NewFriendList.this)){
            }
        }
    };

    /**
     * Swaps oldObj for newObj at the same index, found with equals through indexOf, and returns
     * the same list changed in place. If oldObj is absent, indexOf gives -1 and remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public List updateElement(List objList,Object oldObj,Object newObj){
        int position =objList.indexOf(oldObj);
        objList.remove(position);
        objList.add(position,newObj);
        return objList;
    }
}
