/*
 * Shows the progress of a count held in the shared Mode2Data by polling it twice a second. A Timer
 * task on a background thread posts UPDATE_TEXT to a Handler created in onCreate on the main
 * thread. The Handler reads the mark and end strings and updates the counter text, the percentage
 * and the progress bar. The timer is cancelled in onDestroy, so no further messages are posted.
 */
package com.velbetor.android.btslider;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Mode2monitor  extends Activity
{
	private TextView monitor = null;
	private TextView monitorPro = null ;
	private ProgressBar progressBar = null ;
	private String shootmark = null ;
	private String shootend = null ;
	private int x,y,p ;
	
    protected static final int UPDATE_TEXT = 0;
    private Timer mTimer;
    private TimerTask mTimerTask;
    
    private MyApp myApp;
    //登录与连接状态
    private LoginData loginData;
  
    //Mode2
    private Mode2Data mode2Data ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mode2monitor);
		
		monitor = (TextView) findViewById(R.id.monitor2);
		monitorPro = (TextView) findViewById(R.id.monitor2pro);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// 建立全局变量实例
		myApp = (MyApp) getApplication();
		// 全局变量赋值
		mode2Data = myApp.getMode2Data() ;

        mTimer = new Timer();
		
		// mHandler is assigned before the task is scheduled, so run never finds it null.
		mHandler = new Handler() {
		
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_TEXT:
					shootmark = mode2Data.getShootMark() ;
					shootend = mode2Data.getShootEnd() ;
					
					if(shootmark !=null) {
						if(shootend !=null) {
							// The empty catch means non-numeric values, or an end of 0, leave the
							// display as it was.
							try{
								// The mark is zero-based, so mark "49" with end "200" shows
								// "50/200" and 25%; integer division truncates, and from 100% on
								// the text reads "OK".
								x = Integer.parseInt(shootmark)+1;
								y = Integer.parseInt(shootend) ;
								p = x*100/y ;
								monitor.setText(x+"/"+ shootend);
								monitorPro.setText(p+"%");
								progressBar.setProgress(p);
								if(p>=100){
									monitor.setText("OK");
									monitorPro.setText("");
								}
							} catch(Exception e){
								
							}
						}
					}
					
					break;
				}
			}
		};
		
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
			 mHandler.sendEmptyMessage(UPDATE_TEXT);
			}
		};

		// 每500毫秒刷新一次进度
		mTimer.schedule(mTimerTask, 500,500);
	}
	
	private Handler mHandler ;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}
}
