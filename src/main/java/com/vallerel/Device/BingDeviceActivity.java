/*
 * Binds a device to the logged-in user by collecting a device SN (prefilled from
 * AppConfig.getSnName()), a nickname, a cover image and a voice clip, then sending them through
 * ApiClient.BingDevice. The cover lives at a fixed temporary path, PATH + FILE_NAME, and the clip
 * at VoiceTouch.mFileName plus a fixed name. Both files are deleted when the screen is created,
 * then filled by the album or camera callbacks and by the VoiceTouch touch listener. initView must
 * run before deleteinfo and before any click, because it sets tem_imageUri and userentity. The
 * server reply comes back through handler, which shows the server's message and closes the screen
 * on success.
 */
package com.vallerel.Device;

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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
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

public class BingDeviceActivity extends BaseAppCompatActivity {

	/**
	 * Logged-in user, loaded in initView from appContext.CurrentUser; its ID is sent as the owner
	 * when binding.
	 */
	UserEntity userentity;
	/**
	 * Uri of the temporary cover file. It is set in initView and read by deleteinfo, the submit
	 * branch and onActivityResult, so all of them depend on initView having run.
	 */
	Uri tem_imageUri;

	private Button emailsigninbutton;
	private Button recorder;
	private Button playAudio;
	private EditText devicenike;
	private EditText devicenumber;
	private LinearLayout selecthead;
	private ImageView devicehead;
	private ImageView micImage;
	/**
	 * Bitmap from the last camera result, kept so it can be both saved to the temporary file and
	 * shown.
	 */
	private Bitmap head;

	private TextView username;
	private EaseTitleBar titlebar;

	/**
	 * Every cover is written by ImageAgent.setPicToView to PATH + FILE_NAME, and the submit branch
	 * reads it back from this same path.
	 */
	private static String PATH = Environment.getExternalStorageDirectory().getPath() + "/vallerelImage/";
	private static String FILE_NAME = "device_tem.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bing_device);

		micImage = (ImageView) findViewById(R.id.mic_image);
		emailsigninbutton = (Button) findViewById(R.id.email_sign_in_button);
		recorder = (Button) findViewById(R.id.recorder);
		playAudio = (Button) findViewById(R.id.playAudio);
		devicenike = (EditText) findViewById(R.id.device_nike);
		selecthead = (LinearLayout) findViewById(R.id.select_head);
		devicehead = (ImageView) findViewById(R.id.device_head);
		devicenumber = (EditText) findViewById(R.id.device_number);

		username = (TextView) findViewById(R.id.username);
		titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
		// Must come before deleteinfo, which dereferences tem_imageUri set here.
		initView();

		devicenumber.setText(new AppConfig().getSnName());

		selecthead.setOnClickListener(listener);
		// Touches on the record button are handed to VoiceTouch, which is given micImage. The play
		// and submit branches both read the file at VoiceTouch.mFileName +
		// "audioRecordtestMusicName.amr".
		recorder.setOnTouchListener(new VoiceTouch(BingDeviceActivity.this,micImage));
		playAudio.setOnClickListener(listener);
		emailsigninbutton.setOnClickListener(listener);

		// Clears files left by an earlier session, so a submit made without a new pick does not
		// send an old cover or clip.
		deleteinfo();

	}

	/**
	 * Deletes the temporary cover and the voice clip. The exists checks make a missing file a
	 * no-op.
	 */
	private void deleteinfo() {
		File photo = new File(tem_imageUri.getPath());
		if (photo.exists()) {
			photo.delete();
		}
        File audio = new File(Uri.parse(VoiceTouch.mFileName + "audioRecordtestMusicName.amr").getPath());
        if (audio.exists()) {
        	audio.delete();
        }
	}

	/**
	 * One listener is shared by the head picker, the play button and the submit button, and it
	 * dispatches on the view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_head:
				showTypeDialog();
				break;
			case R.id.playAudio:
				new AudioAgent().PalyAudio(VoiceTouch.mFileName + "audioRecordtestMusicName.amr");
				break;
			case R.id.email_sign_in_button:
		        // These File objects are passed to BingDevice whether or not the files exist;
		        // existence is not checked here.
		        File photo = new File(tem_imageUri.getPath());
		        File audio = new File(Uri.parse(VoiceTouch.mFileName + "audioRecordtestMusicName.amr").getPath());
            	// The SN is validated before the nickname. Each break leaves the switch before the
            	// API call. Only an empty string is rejected, so input made only of spaces passes.
            	if(devicenumber.getText().toString().isEmpty()){
            		Toast.makeText(BingDeviceActivity.this, "设备SN不能为空！",Toast.LENGTH_SHORT).show();
            		break;
            	}   
            	if(devicenike.getText().toString().isEmpty()){
            		Toast.makeText(BingDeviceActivity.this, "昵称不能为空！",Toast.LENGTH_SHORT).show();
            		break;
            	}
            	ApiClient.setContext(BingDeviceActivity.this);
            	// The user ID is turned into a string. The reply is delivered to handler.
            	ApiClient.BingDevice(String.valueOf(userentity.getData().getID()),devicenike.getText().toString(),devicenumber.getText().toString(),audio,photo,handler);

				break;
			default:
				break;
			}
		}
	};
	/**
	 * Messages with what == 1 are ignored. Any other message is treated as a reply whose JSON sits
	 * under the "RegisterInfo" key. Returning false lets the Handler go on to its own
	 * handleMessage.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 1) {
				ApiClient.dialogHide();
				// 结果显示
				String Register = msg.getData().getString("RegisterInfo");
				BaseEntity Registerentity = BeanParser.parser(Register, new TypeToken<BaseEntity>() {
				}.getType());
				// The dialog only appears when checkIsSuccess passes, and its text is the reply's
				// ErrorMessage field. Pressing the button closes this screen.
				if (BeanParser.checkIsSuccess(Registerentity, BingDeviceActivity.this)) {
					new AlertDialog.Builder(BingDeviceActivity.this).setTitle("提示").setMessage(Registerentity.getErrorMessage())
							.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
									dialog.dismiss();
								}

							}).show();
				}
			}
			return false;
		}
	});

	public void initView() {

		// For example, PATH ending in "/vallerelImage/" plus "device_tem.jpg" gives the full
		// temporary file path.
		tem_imageUri = Uri.parse(PATH + FILE_NAME);

		titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
		titlebar.setTitle("绑定设备");
		titlebar.setLeftLayoutVisibility(View.VISIBLE);
		titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				onBackPressed();
			}
		});
		userentity = appContext.CurrentUser(BingDeviceActivity.this);
		username.setText(userentity.getData().getAccount());

	}

	/** 显示选择图片来源的对话框 */
	private void showTypeDialog() {
		// The positive button picks from the album (request 1010); the negative button opens the
		// camera (request 1011).
		AlertDialog.Builder ad = new AlertDialog.Builder(this).setTitle("提示").setMessage("选择头像来源的方式")
				.setPositiveButton("相册", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, 1010);
						dialog.dismiss();
					}

				}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getImageFromCamera();
						dialog.dismiss();
					}
				});

		ad.show();
	}

	/** 用户选择头像来源的方式为拍照时执行的方法 */
	protected void getImageFromCamera() {
		// The camera flow is only started when external storage is mounted, because the cover is
		// stored under it.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			// No EXTRA_OUTPUT is supplied, so the camera returns its picture as a bitmap in the
			// "data" extra, which onActivityResult reads.
			startActivityForResult(getImageByCamera, 1011);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 调用相册的回调函数
		super.onActivityResult(requestCode, resultCode, data);
		// Returning here leaves the existing temporary image untouched.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// This file is only touched in the album branch.
		File photo = new File(tem_imageUri.getPath());
		switch (requestCode) {
		case 1010:
			// The old cover is removed before the picked image goes to ImageAgent.startPhotoZoom,
			// so no stale file remains.
			if (photo.exists()) {
				photo.delete();
			}
			new ImageAgent().startPhotoZoom(data.getData(), BingDeviceActivity.this);
			break;

		case 1011:
			if (resultCode == RESULT_OK) { // 调用相机的回调函数
				if (data != null) {

					// The bitmap comes from the "data" extra. If that is null, it falls back to
					// decoding whatever is already at the temporary path.
					head = data.getExtras().getParcelable("data");
					if (head == null) {
						head = BitmapFactory.decodeFile(tem_imageUri.getPath());
					}
					// The bitmap is saved to the temporary path so that the submit branch uploads
					// it, and then it is shown as the head.
					new ImageAgent().setPicToView(head, PATH, FILE_NAME);
					devicehead.setImageBitmap(head);
				}
			}
			break;
		}
	}

}
