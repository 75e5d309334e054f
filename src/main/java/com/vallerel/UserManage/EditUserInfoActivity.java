/*
 * Lets the signed-in user change nickname, avatar and voice, then send them in one request.
 * onCreate fills the form from the stored user and deletes the avatar and voice files at their
 * fixed paths, so only a photo picked or a voice recorded during this visit is on disk. The photo
 * comes from the gallery (request 1010) or the camera (1011) through onActivityResult. Save sends
 * the nickname and both files through ApiClient.EditUserInfo, and the reply arrives in handler.
 */
package com.vallerel.UserManage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.BaseEntity;
import com.vallerel.Model.UserEntity;
import com.vallerel.client.R;
import com.vallerel.common.AppConfig;
import com.vallerel.common.AudioAgent;
import com.vallerel.common.BaseAppCompatActivity;
import com.vallerel.common.BeanParser;
import com.vallerel.common.ImageAgent;
import com.vallerel.common.VoiceTouch;

import java.io.File;

/**
 * 修改个人资料：昵称、头像、语音，与 RegisterInfoActivity 的做法相同。
 * 保存成功后重新登录一次以刷新本地保存的用户，再关闭（UserCenter 随后刷新显示）。
 */
public class EditUserInfoActivity extends BaseAppCompatActivity {
    private LinearLayout selecthead;
    private ImageView userhead;
    private EditText usernike;
    private Button emailsigninbutton;
    private Button recorder;
    private ImageView micImage;
    private Button playAudio;
    /**
     * Evaluated once, when the class loads, from the external storage root; the temp avatar file
     * is PATH plus FILE_NAME.
     */
    private static String PATH = Environment.getExternalStorageDirectory().getPath() + "/vallerelImage/";
    private static String FILE_NAME = "user_tem.jpg";
    /**
     * Built from a plain file path, so getPath gives that path back. onCreate sets it before
     * deleteinfo and the click handlers read it.
     */
    Uri tem_imageUri;
    private Bitmap head;
    protected EaseTitleBar titleBar;
    UserEntity userentity;

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_head:
                    showTypeDialog();
                    break;
                case R.id.playAudio:
                    AudioAgent audioAgent = new AudioAgent();
                    // Plays the file at the path made from VoiceTouch.mFileName and
                    // VoiceTouch.FileName, the same file that Save uploads and deleteinfo removes.
                    audioAgent.PalyAudio(VoiceTouch.mFileName + VoiceTouch.FileName);
                    break;
                case R.id.email_sign_in_button:
                    // Both files are passed whether or not they exist; after deleteinfo they exist
                    // only if a new avatar or voice was made during this visit.
                    File photo = new File(tem_imageUri.getPath());
                    File audio = new File(Uri.parse(VoiceTouch.mFileName + VoiceTouch.FileName).getPath());
                    // Only an empty nickname is refused; one made of spaces is sent.
                    if (usernike.getText().toString().isEmpty()) {
                        Toast.makeText(EditUserInfoActivity.this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        ApiClient.setContext(EditUserInfoActivity.this);
                        ApiClient.EditUserInfo(String.valueOf(userentity.getData().getID()), usernike.getText().toString(), audio, photo, handler);
                    }
                    break;
            }
        }
    };

    /**
     * what == 1: no reply from the server. Otherwise the reply is under "EditUserInfo".
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog is hidden first, on failure and success alike.
            ApiClient.dialogHide();
            switch (msg.what) {
                case 1:
                    Toast.makeText(EditUserInfoActivity.this, "保存失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    String result = msg.getData().getString("EditUserInfo");
                    BaseEntity entity = BeanParser.parser(result, new TypeToken<BaseEntity>() {
                    }.getType());
                    // A reply that does not succeed gets no further handling in this method, and
                    // the screen stays open.
                    if (BeanParser.checkIsSuccess(entity, EditUserInfoActivity.this)) {
                        String text = entity.getErrorMessage();
                        DialogUIUtils.init(EditUserInfoActivity.this);
                        // The server's ErrorMessage becomes the success toast whenever it has
                        // text; otherwise the default saved message is shown.
                        DialogUIUtils.showToast(text == null || text.isEmpty() ? "保存成功！" : text);
                        // 重新登录，刷新本地保存的用户资料，然后关闭
                        ApiClient.LoginLucency(userentity.getData().getAccount(), userentity.getData().getPWD(), LoginCodeHandler);
                    }
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // because it is not overridden.
            return false;
        }
    });

    /**
     * The re-login's reply replaces the stored user; the screen closes either way.
     */
    private AsyncHttpResponseHandler LoginCodeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            UserEntity user = BeanParser.parser(content, new TypeToken<UserEntity>() {
            }.getType());
            // Only a reply that parses and reports success is stored, and the raw JSON text is
            // saved rather than the parsed object, so a failed re-login keeps the old stored user.
            if (user != null && user.isIsSuccess()) {
                AppConfig.getAppConfig(getApplication()).setCurrentUser(content);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        userentity = appContext.CurrentUser(this);
        if (userentity == null) {
            // CurrentUser has already opened the login screen and finished this one.
            return;
        }
        micImage = (ImageView) findViewById(R.id.mic_image);
        recorder = (Button) findViewById(R.id.recorder);
        usernike = (EditText) findViewById(R.id.user_nike);
        playAudio = (Button) findViewById(R.id.playAudio);
        userhead = (ImageView) findViewById(R.id.user_head);
        selecthead = (LinearLayout) findViewById(R.id.select_head);
        emailsigninbutton = (Button) findViewById(R.id.email_sign_in_button);
        tem_imageUri = Uri.parse(PATH + FILE_NAME);

        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("修改资料");
        titleBar.setLeftLayoutVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        usernike.setText(userentity.getData().getName());
        Glide.with(this).load(userentity.getData().getImage()).placeholder(R.drawable.women).into(userhead);

        selecthead.setOnClickListener(listener);
        // Recording is driven by touches on this button rather than clicks, so it has no case in
        // listener.
        recorder.setOnTouchListener(new VoiceTouch(getApplicationContext(), micImage));
        playAudio.setOnClickListener(listener);
        emailsigninbutton.setOnClickListener(listener);
        // 清掉上次留下的头像和语音，免得误传
        deleteinfo();
    }

    /**
     * 删除文件
     */
    private void deleteinfo() {
        File photo = new File(tem_imageUri.getPath());
        if (photo.exists())
            photo.delete();
        File audio = new File(Uri.parse(VoiceTouch.mFileName + VoiceTouch.FileName).getPath());
        if (audio.exists()) {
            audio.delete();
        }
    }

    private void showTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("选择头像来源的方式")
                .setPositiveButton("相册",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                                intent1.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                // 1010 marks a gallery pick, and onActivityResult tells the two
                                // sources apart by this code.
                                startActivityForResult(intent1, 1010);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("拍照",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getImageFromCamera();
                                dialog.dismiss();
                            }
                        }
                ).show();
    }

    /**
     * 启动手机相机拍摄照片作为头像
     */
    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // No output file is given to the camera, so the photo comes back as the small bitmap
            // in the result's "data" extra.
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(getImageByCamera, 1011);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything but a cancel is handled, so in the gallery case a result code other than
        // RESULT_OK still goes ahead when data carries a Uri.
        if (resultCode != Activity.RESULT_CANCELED) {
            File photo = new File(tem_imageUri.getPath());
            switch (requestCode) {
                case 1010:
                    if (data != null && data.getData() != null) {
                        // The old temp photo is removed first, so a file left from an earlier pick
                        // is not uploaded if this one writes none.
                        if (photo.exists()) {
                            photo.delete();
                        }
                        ImageAgent imageAgent = new ImageAgent();
                        imageAgent.startPhotoZoom(data.getData(), this);
                    }
                    break;
                case 1011:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // Takes the bitmap from the "data" extra when present, else tries the temp
                        // file; if both give nothing, the avatar is left unchanged.
                        head = data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
                        if (head == null) {
                            head = BitmapFactory.decodeFile(tem_imageUri.getPath());
                        }
                        if (head != null) {
                            ImageAgent imageAgent = new ImageAgent();
                            // Saved under the same PATH and FILE_NAME that tem_imageUri is built
                            // from, which is the file Save uploads.
                            imageAgent.setPicToView(head, PATH, FILE_NAME);
                            userhead.setImageBitmap(head);
                        }
                    }
                    break;
                default:
            }
        }
    }
}
