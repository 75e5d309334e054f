/*
 * Edits an existing device named by the "Number" intent extra. initView fetches its current data
 * with ApiClient.GetDivice, and GetDiviceHandler then fills in the SN, the nickname and a circular
 * cover loaded with Glide. The user may replace the nickname, the cover (album or camera, written
 * to the same fixed temporary path as the bind screen) and the voice clip. Submit sends all of
 * these through ApiClient.EditDevice, and handler shows the reply. deviceInfo is shared between
 * the fetch callback and the play button; it stays null until a successful fetch. initView must
 * run first, since it sets tem_imageUri and number.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.Api.ApiClient;
import com.vallerel.Model.BaseEntity;
import com.vallerel.Model.DeviceInfo;
import com.vallerel.Model.UserEntity;
import com.vallerel.client.R;
import com.vallerel.common.AudioAgent;
import com.vallerel.common.BaseAppCompatActivity;
import com.vallerel.common.BeanParser;
import com.vallerel.common.GlideCircleTransform;
import com.vallerel.common.ImageAgent;
import com.vallerel.common.VoiceTouch;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

public class EditDeviceActivity extends BaseAppCompatActivity {

	UserEntity userentity;
	Uri tem_imageUri;

	private Button emailsigninbutton;
	private Button recorder;
	private Button playAudio;
	private EditText devicenike;
	private LinearLayout selecthead;
	private ImageView devicehead;
	private ImageView micImage;
	private Bitmap head;
	/**
	 * Shows the device SN. The SN is display-only here and comes from the fetched DeviceInfo.
	 */
	private TextView sntext;
	/**
	 * This view is looked up from the same id as micImage; only micImage is passed to VoiceTouch.
	 */
	private ImageView micimage;
	private TextView username;
	private EaseTitleBar titlebar;
	/**
	 * Set only by GetDiviceHandler after a successful reply; null until then.
	 */
	DeviceInfo deviceInfo;
	/**
	 * Device number from the "Number" extra. It keys both the fetch and the edit request.
	 */
	private String number;

	private static String PATH = Environment.getExternalStorageDirectory().getPath() + "/vallerelImage/";
	private static String FILE_NAME = "device_tem.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_device);

		micimage = (ImageView) findViewById(R.id.mic_image);
		sntext = (TextView) findViewById(R.id.sntext);
		micImage = (ImageView) findViewById(R.id.mic_image);
		emailsigninbutton = (Button) findViewById(R.id.email_sign_in_button);
		recorder = (Button) findViewById(R.id.recorder);
		playAudio = (Button) findViewById(R.id.playAudio);
		devicenike = (EditText) findViewById(R.id.device_nike);
		selecthead = (LinearLayout) findViewById(R.id.select_head);
		devicehead = (ImageView) findViewById(R.id.device_head);
		username = (TextView) findViewById(R.id.username);
		titlebar = (EaseTitleBar) findViewById(R.id.title_bar);

		// Must run before deleteinfo and the listeners because it sets tem_imageUri and number,
		// and it also starts the device fetch.
		initView();

		selecthead.setOnClickListener(listener);
		recorder.setOnTouchListener(new VoiceTouch(EditDeviceActivity.this,micImage));
		playAudio.setOnClickListener(listener);
		emailsigninbutton.setOnClickListener(listener);
		// Clears a cover or clip left by an earlier bind or edit, so only files picked on this
		// screen are sent.
		deleteinfo();
	}

	/**
	 * Same cleanup as the bind screen. A file that is missing is skipped.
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

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_head:
				showTypeDialog();
				break;
			case R.id.playAudio:
				// A fresh local recording takes precedence. Otherwise the device's stored voice is
				// played. deviceInfo stays null until GetDivice returns a successful reply, and until
				// then there is nothing to play.
				File audio1 = new File(Uri.parse(VoiceTouch.mFileName + "audioRecordtestMusicName.amr").getPath());
				if (audio1.exists()) {
					new AudioAgent().PalyAudio(VoiceTouch.mFileName + "audioRecordtestMusicName.amr");
				} else if (deviceInfo != null) {
					new AudioAgent().PalyAudio(deviceInfo.getData().getVoiceName());
				}
				break;
			case R.id.email_sign_in_button:
				// The File objects are handed to EditDevice as they are; whether they exist is not
				// checked here.
				File photo = new File(tem_imageUri.getPath());
				File audio = new File(Uri.parse(VoiceTouch.mFileName + "audioRecordtestMusicName.amr").getPath());
				// Only the nickname is checked, because the SN is not editable on this screen.
				if (devicenike.getText().toString().isEmpty()) {
					Toast.makeText(EditDeviceActivity.this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
					break;
				}
				ApiClient.setContext(EditDeviceActivity.this);
				// number is passed unchanged from the intent extra. The reply goes to handler.
				ApiClient.EditDevice(String.valueOf(devicenike.getText().toString()), number, audio, photo,
						handler);

				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles replies the same way as the bind screen: messages with what == 1 are ignored, and
	 * the JSON is read from "RegisterInfo".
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
				// On success, the server's ErrorMessage is shown as the dialog text, and pressing
				// the button closes the screen.
				if (BeanParser.checkIsSuccess(Registerentity, EditDeviceActivity.this)) {
					new AlertDialog.Builder(EditDeviceActivity.this).setTitle("提示").setMessage(Registerentity.getErrorMessage())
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

		// Same temporary path as the bind screen, so cleanup and uploads use one file.
		tem_imageUri = Uri.parse(PATH + FILE_NAME);

		titlebar = (EaseTitleBar) findViewById(R.id.title_bar);
		titlebar.setTitle("修改设备");
		titlebar.setLeftLayoutVisibility(View.VISIBLE);
		titlebar.setLeftImageResource(R.drawable.ease_mm_title_back);
		titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				onBackPressed();
			}
		});
		userentity = appContext.CurrentUser(EditDeviceActivity.this);
		username.setText(userentity.getData().getAccount());

		// getExtras() must not be null, so the caller has to put the "Number" extra;
		// MyDeviceListActivity does this with the row's number.
		number = getIntent().getExtras().getString("Number");
		ApiClient.setContext(this);
		// Asynchronous; the device data arrives later in GetDiviceHandler.
		ApiClient.GetDivice(number,GetDiviceHandler);
	}

	/**
	 * Parses the reply as DeviceInfo. Only when checkIsSuccess passes does it call dialogHide,
	 * keep the result in deviceInfo and fill the SN, nickname and cover views.
	 */
	private AsyncHttpResponseHandler GetDiviceHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			DeviceInfo mydeviceInfo = BeanParser.parser(content, new TypeToken<DeviceInfo>() {
			}.getType());
			if (BeanParser.checkIsSuccess(mydeviceInfo, EditDeviceActivity.this)) {
				ApiClient.dialogHide();
				deviceInfo = mydeviceInfo;
				sntext.setText(deviceInfo.getData().getNumber());
				devicenike.setText(deviceInfo.getData().getName());
				// Loads the cover URL with the application context, caches every form on disk,
				// crops it to a circle, and shows the women drawable until the load finishes.
				Glide.with(getApplicationContext()).load(deviceInfo.getData().getCover())
						// 缓存相同数据源的图片不重复加载（大小，样式不同也是相同数据源）
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						// 对glide的图片进行转换
						.transform(new GlideCircleTransform(getApplicationContext())).placeholder(R.drawable.women)// 占位图
						.into(devicehead);
			}
		}
	};

	/** 显示选择图片来源的对话框 */
	private void showTypeDialog() {
		// Album choices return request 1010 and camera choices return 1011, both handled in
		// onActivityResult.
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
		String state = Environment.getExternalStorageState();
		// The camera is only offered with mounted external storage, where the cover file is kept.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, 1011);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 调用相册的回调函数
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the current temporary cover as it is.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		File photo = new File(tem_imageUri.getPath());
		switch (requestCode) {
		case 1010:
			// Removes the previous cover before the picked image goes to
			// ImageAgent.startPhotoZoom.
			if (photo.exists()) {
				photo.delete();
			}
			new ImageAgent().startPhotoZoom(data.getData(), EditDeviceActivity.this);
			break;

		case 1011:
			if (resultCode == RESULT_OK) { // 调用相机的回调函数
				if (data != null) {

					// The camera thumbnail from the "data" extra is used. If it is null, the
					// bitmap is decoded from the temporary path instead.
					head = data.getExtras().getParcelable("data");
					if (head == null) {
						head = BitmapFactory.decodeFile(tem_imageUri.getPath());
					}
					// Saved to the temporary path, which the submit branch then uploads.
					new ImageAgent().setPicToView(head, PATH, FILE_NAME);
					devicehead.setImageBitmap(head);
				}
			}
			break;
		}
	}

}
