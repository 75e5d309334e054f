/*
 * Records microphone audio to an AMR file, plays audio files, and animates a microphone image by
 * loudness while recording. init must be called first to supply the image view and load the 14
 * animation frames; startRecording and stopRecording show and hide that view. While a recording
 * runs, updateMicStatus reposts itself every SPACE ms and sends a level to a handler that picks a
 * frame. The recorder and its path are static, so all instances share them.
 */
package com.vallerel.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.vallerel.client.R;

import java.io.File;
import java.io.IOException;

public class AudioAgent {
	private static MediaRecorder mRecorder = null;
	/** The output file of the current recording. */
	private static String mPath;
	private ImageView micImage;

	/**
	 * BASE divides the raw peak amplitude before the decibel step; SPACE is the poll interval in
	 * milliseconds.
	 */
	private int BASE = 600;
	private  int SPACE = 200;

	private Context mContext;
	private Drawable[] micImages;
	/**
	 * Creates the path as a directory, parents included, when it is missing. It returns a fresh
	 * AudioAgent that has not been through init.
	 */
	public AudioAgent CreateRecordFile(String mFileName){
		File file = new File(mFileName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return  new AudioAgent();

	}
	public void PalyAudio(String Path){

		// Each call gets its own player. If setDataSource or prepare fails, the player is released
		// and nothing plays.
		MediaPlayer mp = new MediaPlayer();


		try {
			mp.setDataSource(Path);

		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
			return;
		}
		try {
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
			return;
		}
		// The player is released once the clip has played.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}
	public void startRecording(String Path) {
		micImage.setVisibility(View.VISIBLE);
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setOutputFile(Path);
		mPath = Path;
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// mRecorder is already set at this point, so this call starts the repeating poll, which
		// stops once mRecorder becomes null again.
		updateMicStatus();
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.d("err", e.getMessage());
			// Nothing is recorded: the recorder is released and the poll ends.
			mRecorder.release();
			mRecorder = null;
			micImage.setVisibility(View.INVISIBLE);
			return;
		}
		mRecorder.start();
	}

	public void stopRecording() {
		if(mRecorder!=null){
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// No valid audio was captured, so the output file is not a clip.
				Log.d("err", String.valueOf(e.getMessage()));
				new File(mPath).delete();
			}
			mRecorder.release();
			mRecorder = null;
			micImage.setVisibility(View.INVISIBLE);
		}
	}
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int index = msg.what;
			// Levels above 13 are clamped to the last of the 14 frames.
			if (index > 13) index = 13;
			micImage.setImageDrawable(micImages[index]);
		}
	};

	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};
	public void init(Context mContext,ImageView MymicImage){
		this.mContext=mContext;
		micImage=MymicImage;
		micImages = new Drawable[]{
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_01),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_02),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_03),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_04),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_05),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_06),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_07),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_08),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_09),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_10),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_11),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_12),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_13),
				mContext.getResources().getDrawable(R.drawable.ease_record_animate_14)
		};
	}
	/**
	 * 更新话筒状态
	 */
	private void updateMicStatus() {
		if (mRecorder != null) {
			// Example: a peak of 60000 gives ratio 100 and db 40, which is sent as 20 and clamped
			// to frame 13. A peak under 1200 gives ratio 0 or 1, so db 0 and the first frame;
			// ratio 2 gives db 6 and frame 3.
			int ratio = mRecorder.getMaxAmplitude() /BASE;
			int db = 0;// 分贝
			if (ratio > 1)
				db = (int) (20 * Math.log10(ratio));
			Log.d("err", String.valueOf(db));
			// The next poll is scheduled before the frame message. Both go to mHandler, which runs
			// on the looper of the thread that created this object.
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
			mHandler.sendEmptyMessage(db /2);
		}
	}
}
