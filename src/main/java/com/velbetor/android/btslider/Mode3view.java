/*
 * Collects the exposure time and photo count for mode 3 and hands them to Mode3monitor. Both
 * fields start from the "mode3_info" preferences. On submit the raw text is saved first, so
 * whatever was typed is reloaded next time, even if it fails to parse. The text is then parsed
 * into a new Mode3Data. That object is stored in MyApp, where Mode3monitor reads it when it
 * starts. Any parse or range error is shown in the notice view, and the monitor is not started.
 */
package com.velbetor.android.btslider;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Mode3view extends Activity {

	private MyApp myApp;
	private TraceData traceData;

	private EditText exp_time = null;
	private EditText photos = null;

	private TextView notice = null;

	private Button submit = null;
	private Button stop = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mode3);
		exp_time = (EditText) findViewById(R.id.mode3et_exp_time);
		photos = (EditText) findViewById(R.id.mode3et_photos);

		notice = (TextView) findViewById(R.id.mode3notice);

		submit = (Button) findViewById(R.id.mode3submit);
		stop = (Button) findViewById(R.id.mode3stop);
		initView();

		myApp = (MyApp) this.getApplication();
		traceData = myApp.getTraceData();

		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				saveSharePreference();
				try {
					// Any result other than "1" is shown in the notice. The rest of the submit
					// still runs, and a successful submit clears the notice again.
					String flag = traceCheck(traceData);
					if (!flag.equals("1")) {
						notice.setText(flag);
					}

					Mode3Data mode3Data = new Mode3Data();

					// 解析快门曝光时间
					String expt = exp_time.getText().toString();
					double exptime = Double.parseDouble(expt);
					// The field holds seconds and Mode3Data holds milliseconds. The cast
					// truncates, so "1.5" gives 1500 and "0.0004" gives 0.
					int intexpt = (int) (exptime * 1000);
					mode3Data.setExpMillTime(intexpt);

					// 解析快门次数
					String counts = photos.getText().toString();
					int intcounts = Integer.parseInt(counts);
					// Mode3monitor counts positions from 1, so it needs at least one photo.
					if (intcounts < 1) {
						throw new IllegalArgumentException("photos: " + counts);
					}
					mode3Data.setPhotos(intcounts);

					myApp.setMode3Data(mode3Data);

					notice.setText("");

					Intent serverIntent = null;
					serverIntent = new Intent(Mode3view.this,
							Mode3monitor.class);

					// Mode3monitor reads mode3Data from MyApp in its onCreate, so setMode3Data
					// must run before this.
					startActivityForResult(serverIntent, 1);

				} catch (Exception e) {
					notice.setText(e.toString());
				}

			}
		});

		stop.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

			}
		});
	}

	/**
	 * Returns "1" unless the first four axes have no difference between keyframes A and B. Any
	 * exception, such as null trace data or an array shorter than five, also returns the
	 * traceCheck string.
	 */
	private String traceCheck(TraceData td) {
		String rtnStr = "1";
		try {
			int[] keyA = td.getKeyframeA();
			int[] keyB = td.getKeyframeB();

			int puls1 = keyB[0] - keyA[0];
			int puls2 = keyB[1] - keyA[1];
			int puls3 = keyB[2] - keyA[2];
			int puls4 = keyB[3] - keyA[3];
			int puls5 = keyB[4] - keyA[4];

			if (puls1 == 0 && puls1 == 0 && puls2 == 0 && puls3 == 0
					&& puls4 == 0) {

				rtnStr = this.getResources().getString(R.string.traceCheck);
			}

		} catch (Exception e) {
			rtnStr = this.getResources().getString(R.string.traceCheck);
		}

		return rtnStr;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	private void initView() {

		// 创建对象

		SharedPreferences userInfo = getSharedPreferences("mode3_info", 0);

		// Without saved values, the fields default to "1" second and "300" photos.
		String temp_exp_time = userInfo.getString("exp_time", "1");
		exp_time.setText(temp_exp_time);

		String temp_photos = userInfo.getString("photos", "300");
		photos.setText(temp_photos);

	}

	private void saveSharePreference() {

		// Two separate edits, each committed synchronously.
		SharedPreferences mode3_info = getSharedPreferences("mode3_info", 0);
		mode3_info.edit().putString("exp_time", exp_time.getText().toString())
				.commit();
		mode3_info.edit().putString("photos", photos.getText().toString())
				.commit();

	}

}
