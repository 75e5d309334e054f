/*
 * Turns press-and-hold on a view into a voice recording through an AudioAgent. A touch down stamps
 * the start time and schedules a Handler runnable, which starts recording on its first tick and
 * then polls every half second until more than five seconds have passed. Releasing the touch
 * cancels the polling and stops recording. The start time and the touched view are fields shared
 * between onTouch and the runnable.
 */
package com.vallerel.common;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.Toast;

public class VoiceTouch  implements OnTouchListener
{
	long mStartTime = 0;
	long mEndTime = 0;
	int mTime = 0;
	View mView;
	public AudioAgent audioAgent = new AudioAgent();
	
	//录音目录
	public  static final String mFileName =Environment.getExternalStorageDirectory()+"/VallerelClient/Record/";	
	public final static String FileName="audioRecordtestMusicName.amr";	
	
	public VoiceTouch(Context mContext,ImageView MymicImage)
	{
		// The record directory is created before the agent is initialised.
		audioAgent.CreateRecordFile(mFileName);
		audioAgent.init(mContext, MymicImage);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// 按下 松开录音
		mView = v;
		switch (event.getAction())
		{
		  case MotionEvent.ACTION_DOWN:
		  case MotionEvent.ACTION_BUTTON_PRESS:
			mStartTime = System.currentTimeMillis();
			// After the 100 ms delay, the first tick's elapsed time falls inside the runnable's
			// start window.
			mHandler.postDelayed(runnable, 100);
			break;
		  case MotionEvent.ACTION_UP:
		  	mEndTime = System.currentTimeMillis();
		  	mTime = (int)(mEndTime - mStartTime);	
			if(mTime<500)
			{
		  		Toast.makeText(v.getContext(), "时间太短，无法录音",Toast.LENGTH_SHORT).show();
			}
		  	
		  	Log.d("deb", "ACTION_UP");
		  	// Cancelling here keeps a pending tick from starting or stopping recording after
		  	// release.
		  	mHandler.removeCallbacks(runnable);
		  	audioAgent.stopRecording();
			break;
		  default:
		  	break;
		}
		// Consuming ACTION_DOWN makes the view deliver the later ACTION_UP to this listener.
		return true;
	}

	private Handler mHandler = new Handler();
	Runnable runnable = new Runnable()
	{
		public void run()
		{
			try
			{
				
				long endTime = System.currentTimeMillis();
				long mTime = endTime - mStartTime;
				Log.d("deb", "当前录音时间：" + mTime);
				// Ticks land near 100, 600 and 1100 ms, so only the first one falls in [100, 600)
				// and starts recording. This local mTime shadows the field.
				if(mTime >= 100 &&mTime<600 )
				{
					audioAgent.startRecording(mFileName + FileName);
					Log.d("debRecording", "startRecording");
				}
				
				// Past 5000 ms the runnable is not reposted, which ends the polling.
				if (mTime > 5000)
				{
					Log.d("deb", "时间过长");
					Toast.makeText(mView.getContext(),"时间超过5秒,录音结束", Toast.LENGTH_SHORT).show();	
					
					audioAgent.stopRecording();  //录音功能结束
				}
				else
					mHandler.postDelayed(this, 500);
			}	
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

}
