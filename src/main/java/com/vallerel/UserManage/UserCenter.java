/*
 * Shows the signed-in user's profile page, with name, circular avatar and remaining real-time
 * voice minutes, plus a menu of entries that open other screens. onCreateView binds the views and
 * then calls RefreshData, which reads the stored user from appContext and fills the header. When a
 * user is found, it starts a background login with the stored account and password.
 * LoginCodeHandler saves the server's reply as the current user and calls RefreshData again, so
 * the header shows fresh data. A pull-down gesture repeats the same login-and-refresh pair, and
 * logout clears the stored user.
 */
package com.vallerel.UserManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Api.ApiClient;
import com.vallerel.Device.MyDeviceListActivity;
import com.vallerel.Model.BaseEntity;
import com.vallerel.Model.UserEntity;
import com.vallerel.WifiManage.MyWifiInfoActivity;
import com.vallerel.client.R;
import com.vallerel.common.AppConfig;
import com.vallerel.common.BaseFragment;
import com.vallerel.common.BeanParser;
import com.vallerel.common.GlideCircleTransform;
import com.loopj.android.http.AsyncHttpResponseHandler;

/*
 * 用户中心，包括用户个人设置信息
 * */
public class UserCenter extends BaseFragment {

    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Root view inflated in onCreateView; initListView looks up the pull-to-refresh container
     * inside it, so it must be set before that call.
     */
    View inflaterView;
    Button logoutBut;
    TextView textView;
    TextView VoiceTimeTextView;
    ImageView user_headImage;

    LinearLayout bingDevice;
    LinearLayout shareddevices;
    LinearLayout editpassword;
    LinearLayout edituserinfo;
    LinearLayout aboutLinear;
    LinearLayout updateapp;
    LinearLayout mydevice;
    LinearLayout setWifi;
    LinearLayout SetShortcutKeyLayout;
    LinearLayout uploadSendCmdMsgGetMultimedia;//上传更新多媒体
    protected EaseTitleBar titleBar;

    PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Re-read from appContext on every RefreshData call and on logout; the null checks on it
     * decide both whether the header is filled and whether the background re-login is sent.
     */
    UserEntity userentity;
    public UserCenter() {
    }

    /**
     * Arguments are put in the fragment's Bundle rather than fields, so Android keeps them when it
     * recreates the fragment.
     */
    public static UserCenter newInstance(String param1, String param2) {
        UserCenter fragment = new UserCenter();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflaterView=inflater.inflate(R.layout.fragment_user_center, container, false);
        logoutBut = (Button) inflaterView.findViewById(R.id.logout);
        textView = (TextView) inflaterView.findViewById(R.id.user_name);
        VoiceTimeTextView = (TextView) inflaterView.findViewById(R.id.voice_time);
        user_headImage = (ImageView) inflaterView.findViewById(R.id.user_head);
        textView = (TextView) inflaterView.findViewById(R.id.user_name);
        bingDevice = (LinearLayout) inflaterView.findViewById(R.id.bingDevice);
        shareddevices = (LinearLayout) inflaterView.findViewById(R.id.shareddevices);
        editpassword = (LinearLayout) inflaterView.findViewById(R.id.edit_password);
        edituserinfo = (LinearLayout) inflaterView.findViewById(R.id.edit_user_info);
        aboutLinear = (LinearLayout) inflaterView.findViewById(R.id.about);
        updateapp = (LinearLayout) inflaterView.findViewById(R.id.update_app);
        titleBar = (EaseTitleBar) inflaterView.findViewById(R.id.title_bar);
        setWifi = (LinearLayout) inflaterView.findViewById(R.id.set_wifi);
        mydevice = (LinearLayout) inflaterView.findViewById(R.id.mydevice);
        SetShortcutKeyLayout = (LinearLayout) inflaterView.findViewById(R.id.setshortcutKey);
        uploadSendCmdMsgGetMultimedia = (LinearLayout) inflaterView.findViewById(R.id.uploadSendCmdMsgGetMultimedia);

        titleBar.setTitle("我的");

        // Must run after the findViewById calls above, because it writes into textView,
        // user_headImage and VoiceTimeTextView; it also sets userentity, which the re-login check
        // below depends on.
        RefreshData();//数据刷新

        // ApiClient is used through static calls, so its context is set before any request is
        // issued from this fragment.
        ApiClient.setContext(getContext());
        if(userentity != null ){
            // Logs in again with the stored credentials; LoginCodeHandler receives the reply,
            // persists it and refreshes the header.
            ApiClient.LoginLucency(userentity.getData().getAccount(), userentity.getData().getPWD(), LoginCodeHandler);
        }

        // One shared listener handles every menu entry and tells them apart by view id.
        logoutBut.setOnClickListener(listener);
        bingDevice.setOnClickListener(listener);
        shareddevices.setOnClickListener(listener);
        editpassword.setOnClickListener(listener);
        edituserinfo.setOnClickListener(listener);
        aboutLinear.setOnClickListener(listener);
        updateapp.setOnClickListener(listener);
        setWifi.setOnClickListener(listener);
        mydevice.setOnClickListener(listener);
        SetShortcutKeyLayout.setOnClickListener(listener);
        uploadSendCmdMsgGetMultimedia.setOnClickListener(listener);
        initListView();
        return inflaterView;
    }

    /*
    * 设置状态改变时按钮监听
    * */
    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single Intent is built per click; each branch that opens a screen sets its target
            // class before starting it.
            Intent intent = new Intent();
            switch (v.getId()){
                case R.id.logout:
                    // Clears the persisted user, then re-reads userentity so the pull-to-refresh
                    // handler sees the cleared state and skips the re-login.
                    appConfig.setCurrentUser("");
                    userentity = appContext.CurrentUser(getActivity());

                    // Also signs out of the Hyphenate chat client; all three callbacks are empty,
                    // so neither success nor failure changes anything in this fragment.
                    EMClient.getInstance().logout(true, new EMCallBack() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(int code, String message) {

                        }
                    });
                    break;

                case R.id.bingDevice:
                    // Same target screen as the mydevice entry below.
                    intent.setClass(getContext(), MyDeviceListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.shareddevices:
                    intent.setClass(getContext(), SearchFriendActivity.class);
                    startActivity(intent);
                    break;
                case R.id.edit_password:
                    intent.setClass(getContext(), EditUserPasswordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.edit_user_info:
                    intent.setClass(getContext(), EditUserInfoActivity.class);
                    // Request code 1 is what onActivityResult checks before refreshing the header.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.about:
                    intent.setClass(getContext(), AboutActivity.class);
                    startActivity(intent);
                    break;
                case R.id.update_app:
                    // The dialog helper is initialised with the activity before showing the toast;
                    // the message is fixed text and no server check is made.
                    DialogUIUtils.init(getActivity());
                    DialogUIUtils.showToastCenterLong("当前版本是最新版本！");
                    break;
                case R.id.set_wifi:
                    intent.setClass(getContext(), MyWifiInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.mydevice:
                    intent.setClass(getContext(), MyDeviceListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setshortcutKey://设置手机快捷键
                    intent.setClass(getContext(), ShortcutForDeviceActivity.class);
                    startActivity(intent);
                    break;
                case R.id.uploadSendCmdMsgGetMultimedia:
                    intent.setClass(getContext(), UploadDataActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initListView(){

        pullToRefreshScrollView=(PullToRefreshScrollView) inflaterView.findViewById(R.id.pull_refresh_ScrollView);
        // Minimum height in pixels, so the scroll container stays tall enough to pull even when
        // its content is short.
        pullToRefreshScrollView.setMinimumHeight(5000);
        //刷新模式设置为下拉刷新
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Ends the refresh indicator at once, so it hides before the login request below
                // has returned; the header is updated again later by LoginCodeHandler.
                pullToRefreshScrollView.onRefreshComplete();
                // After logout userentity is null, and no one is logged in again.
                if(userentity != null ){
                    ApiClient.LoginLucency(userentity.getData().getAccount(), userentity.getData().getPWD(), LoginCodeHandler);
                }
                RefreshData();//数据刷新
            }
        });


    }
    /**
     * Loads the current user through appContext and, if one exists, fills the name, avatar and
     * voice-time views; with no user the views keep whatever they last showed.
     */
    private void RefreshData() {
        userentity=appContext.CurrentUser(getActivity());
        if(userentity != null ){
            textView.setText(userentity.getData().getName());
            // Caches both the downloaded and the transformed image on disk, crops it to a circle,
            // and shows the placeholder drawable until loading finishes.
            Glide.with(this).load(userentity.getData().getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(getActivity()))
                    .placeholder(R.drawable.women)
                    .into(user_headImage);
            // A voice time of 30 produces "实时语音剩余：30分钟".
            VoiceTimeTextView.setText("实时语音剩余："+userentity.getData().getVoiceTime()+"分钟");
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes only when the edit screen opened with code 1 returns result code 0, which is
        // also the value Android delivers when that screen finishes without calling setResult.
        if(requestCode==1&&resultCode==0){
            RefreshData();
        }
    }
    /**
     * 提交刷新多媒体数据
     * */
    private AsyncHttpResponseHandler MultimediaHandler=new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            ApiClient.dialogHide();
            BaseEntity baseEntity=BeanParser.parser(content, new TypeToken<BaseEntity>(){}.getType());
            if(BeanParser.checkIsSuccess(baseEntity,getActivity())){
                DialogUIUtils.init(getActivity());
                DialogUIUtils.showToastCenterLong("更新多媒体已经成功提交！");
            }
        }
    };
    /*
        * 申请登录之后的数据处理
        * */
    private AsyncHttpResponseHandler LoginCodeHandler=new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            //Json格式转换，解析有效数据
            UserEntity userentity=BeanParser.parser(content, new TypeToken<UserEntity>(){}.getType());
            if(BeanParser.checkIsSuccess(userentity,getActivity())){
                //将对象转换string字符串保存到本地
                final AppConfig appConfig = AppConfig.getAppConfig(getContext());
                // Stores the raw JSON reply, not the parsed object, as the current user.
                appConfig.setCurrentUser(content);
                // Any exception from the refresh is caught and dropped, so a failure while
                // updating the views does not escape the HTTP callback.
                try {
                    //结合刷新和登陆 ，这样在登陆的时候进行一个刷新用户数据，同时再次登陆
                    RefreshData();
                }catch (Exception e){

                }
            }
        }
    };
}
