/*
 * Second registration step. It takes the username and passwords passed from RegisterActivity and
 * lets the user choose an avatar from the gallery or the camera. The user can also record a voice
 * clip and replay it, then submit everything with a nickname through ApiClient.Register. The
 * avatar and the clip live at fixed file paths shared by onActivityResult, the play and submit
 * clicks, and deleteinfo. deleteinfo clears both files when the screen is created, so leftovers
 * from an earlier run are not sent. The server reply arrives as a Message on handler, which on
 * success opens LoginActivity and finishes this screen.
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.BaseEntity;
import com.vallerel.client.R;
import com.vallerel.common.AudioAgent;
import com.vallerel.common.BeanParser;
import com.vallerel.common.ImageAgent;
import com.vallerel.common.VoiceTouch;

import java.io.File;

public class RegisterInfoActivity extends AppCompatActivity {
    private LinearLayout selecthead;
    private ImageView userhead;
    private EditText usernike;
    private Button emailsigninbutton;
    private LinearLayout emailloginform;
    private Button recorder;
    private ImageView micImage;
    private Button playAudio;
    /**
     * Folder for the temporary avatar. Together with FILE_NAME it forms the one path that the
     * camera fallback decodes, that setPicToView is given, and that Register uploads.
     */
    private static String PATH = Environment.getExternalStorageDirectory().getPath() + "/vallerelImage/";
    private static String FILE_NAME = "head_tem.jpg";
    /**
     * Built from a plain path with no scheme, so getPath() returns that same path for the File
     * objects below.
     */
    Uri tem_imageUri;
    private Bitmap head;
    private Button Recorder;
    protected EaseTitleBar titleBar;
    /**
     * Filled from the launching intent's extras in onCreate and passed unchanged to
     * ApiClient.Register.
     */
    String username, password, confirmpassword;

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_head:
                    showTypeDialog();
                    break;
                case R.id.playAudio:
                    AudioAgent audioAgent = new AudioAgent();
                    // Plays the clip at the same path that the submit click uploads and deleteinfo
                    // clears.
                    audioAgent.PalyAudio(VoiceTouch.mFileName + "audioRecordtestMusicName.amr");
                    break;
                case R.id.email_sign_in_button:
                    // Both File objects are built before the nickname check, and the submit sends
                    // whatever is at the fixed paths.
                    File photo = new File(tem_imageUri.getPath());
                    File audio = new File(Uri.parse(VoiceTouch.mFileName + "audioRecordtestMusicName.amr").getPath());
                    if (usernike.getText().toString().isEmpty()) {
                        Toast.makeText(RegisterInfoActivity.this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        ApiClient.setContext(RegisterInfoActivity.this);
                        // The reply comes back on handler, not as a return value.
                        ApiClient.Register(username, password, confirmpassword, usernike.getText().toString(), audio, photo, handler);
                    }
                    break;
            }
        }
    };
    /**
     * Callback for ApiClient.Register. Returning false lets the Handler's own handleMessage run
     * afterwards, which does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A message with what == 1 is ignored without hiding ApiClient's dialog. Every
                // other value is treated as the final reply.
                case 1:
                    break;
                default:
                    ApiClient.dialogHide();
                    // The reply text is expected under the "RegisterInfo" key of the message's
                    // data bundle.
                    String Register = msg.getData().getString("RegisterInfo");
                    BaseEntity Registerentity = BeanParser.parser(Register, new TypeToken<BaseEntity>() {
                    }.getType());
                    if (BeanParser.checkIsSuccess(Registerentity, RegisterInfoActivity.this)) {
                        Intent intent = new Intent();
                        intent.setClass(RegisterInfoActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // finish() removes this screen, so Back from the login screen does not
                        // return to the filled form.
                        finish();
                        DialogUIUtils.init(getApplicationContext());
                        DialogUIUtils.showToastCenterLong("恭喜您,注册帐号成功！");
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_info);
        micImage = (ImageView) findViewById(R.id.mic_image);
        recorder = (Button) findViewById(R.id.recorder);
        usernike = (EditText) findViewById(R.id.user_nike);
        Recorder = (Button) findViewById(R.id.recorder);
        playAudio = (Button) findViewById(R.id.playAudio);
        userhead = (ImageView) findViewById(R.id.user_head);
        selecthead = (LinearLayout) findViewById(R.id.select_head);
        emailsigninbutton = (Button) findViewById(R.id.email_sign_in_button);
        emailloginform = (LinearLayout) findViewById(R.id.email_login_form);
        tem_imageUri = Uri.parse(PATH + FILE_NAME);

        // RegisterActivity puts all three keys before starting this screen.
        Bundle bundle = getIntent().getExtras();
        username = bundle.getString("username");
        password = bundle.getString("password");
        confirmpassword = bundle.getString("confirmpassword");
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("注册");
        titleBar.setLeftLayoutVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                onBackPressed();
            }
        });
        selecthead.setOnClickListener(listener);
        // Recording is left to VoiceTouch's touch handling, which is also given micImage.
        recorder.setOnTouchListener(new VoiceTouch(getApplicationContext(), micImage));
        playAudio.setOnClickListener(listener);
        emailsigninbutton.setOnClickListener(listener);
        // Runs on every creation, so a photo or clip from an earlier visit cannot be uploaded with
        // this registration.
        deleteinfo();
    }

    /**
     * 删除文件
     */
    private void deleteinfo() {
        File photo = new File(tem_imageUri.getPath());
        if (photo.exists())
            photo.delete();
        File audio = new File(Uri.parse(VoiceTouch.mFileName + "audioRecordtestMusicName.amr").getPath());
        if (audio.exists()) {
            audio.delete();
        }
    }

    /**
     * The positive button opens the gallery with request code 1010, and the negative one opens the
     * camera with 1011. onActivityResult branches on these codes.
     */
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
        // The camera starts only when external storage reports MEDIA_MOUNTED, since the avatar is
        // kept under PATH on that storage. Otherwise a toast asks for an SD card.
        String state = Environment.getExternalStorageState();
        //检查检查是否可以读写

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // No output URI is passed, so the camera returns a small bitmap in the "data" extra,
            // which case 1011 reads.
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(getImageByCamera, 1011);

        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture is ignored.
        if (resultCode != Activity.RESULT_CANCELED) {
            // Only the gallery branch uses this handle, to remove the previous avatar before the
            // new image goes to ImageAgent.
            File photo = new File(tem_imageUri.getPath());
            switch (requestCode) {
                case 1010:
                    // The picked image's content URI is handed to ImageAgent.startPhotoZoom
                    // together with this activity.
                    if (data != null && data.getData() != null) {
                        if (photo.exists()) {
                            photo.delete();
                        }
                        ImageAgent imageAgent = new ImageAgent();
                        imageAgent.startPhotoZoom(data.getData(), this);
                    }
                    break;
                case 1011:
                    // The camera branch needs RESULT_OK and a data intent. The gallery branch
                    // above only needs a result that was not cancelled.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        head = data.getExtras().getParcelable("data");
                        // If the camera put no bitmap in "data", the image is decoded from the
                        // temporary avatar path instead.
                        if (head == null) {
                            head = BitmapFactory.decodeFile(tem_imageUri.getPath());
                        }
                        ImageAgent imageAgent = new ImageAgent();
                        // The bitmap goes to the same location that submit uploads, and is also
                        // shown in the head view.
                        imageAgent.setPicToView(head, PATH, FILE_NAME);
                        userhead.setImageBitmap(head);

                    }
                    break;
                default:
            }
        }


    }
}
