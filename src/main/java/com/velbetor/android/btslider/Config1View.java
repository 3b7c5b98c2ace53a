/*
 * Settings screen for a Bluetooth-connected controller. Each widget edit is written to the
 * "config_info" shared preferences and also sent to the device as a '#'-separated text command
 * ending in '@'. onCreate binds the widgets, sets the seek bar ranges, fills them from preferences
 * through initView and only then attaches listeners. onStart and onActivityResult get the
 * Bluetooth service from the application object, and onResume restarts it when idle and reloads
 * the widgets. Every outgoing command goes through sendMessage, which drops it unless the service
 * reports state 3 and the shared login data says a user is logged in.
 */
package com.velbetor.android.btslider;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Keeps only widget references, the shared Bluetooth service and the login data. Persisted values
 * live in the "config_info" preferences: initView reads them, and the listeners,
 * saveSharePreference and resetParam write them. A stored choice is shown by red text rather than
 * by checking a radio button.
 */
public class Config1View extends Activity {
	
	/**
	 * Info labels that initView fills from the serial number, validation flag and MCU version
	 * keys; nothing in this class writes those keys.
	 */
	private TextView tv_config_SN=null;
    private TextView tv_config_mcuver=null;
    private TextView tv_config_appver=null;
    private TextView tv_config_validated=null;
	
	/**
	 * Six speed and six acceleration bars. The index 1 to 6 appears both in the command's third
	 * field and in the preference keys "speedN" and "accN". onCreate raises their max to 250.
	 */
	private SeekBar speedSB1,speedSB2,speedSB3,speedSB4,speedSB5,speedSB6;
	private SeekBar accSB1,accSB2,accSB3,accSB4,accSB5,accSB6;
	private Button submit1=null,submit2=null;
	/**
	 * Labels that echo each bar's progress as a plain integer, kept current by onProgressChanged
	 * and by initView.
	 */
	private TextView config1tvX=null,config1tvY=null,config1tvZ=null,config1tvF1=null,config1tvF2=null,config1tvR=null;
	private TextView configAcctvX=null,configAcctvY=null,configAcctvZ=null,configAcctvF1=null,configAcctvF2=null,configAcctvR=null;
	
	/**
	 * Per-axis direction pairs: forward stores 1 and sends 1 in the last field, inverse stores -1
	 * and sends 0.
	 */
	private RadioGroup radioGroupJoystickDir1=null;
	private RadioButton radioJoystickDirForward1=null;
	private RadioButton radioJoystickDirInverse1=null;
	private RadioGroup radioGroupJoystickDir2=null;
	private RadioButton radioJoystickDirForward2=null;
	private RadioButton radioJoystickDirInverse2=null;
	private RadioGroup radioGroupJoystickDir3=null;
	private RadioButton radioJoystickDirForward3=null;
	private RadioButton radioJoystickDirInverse3=null;
	private RadioGroup radioGroupJoystickDir4=null;
	private RadioButton radioJoystickDirForward4=null;
	private RadioButton radioJoystickDirInverse4=null;
	private RadioGroup radioGroupJoystickDir5=null;
	private RadioButton radioJoystickDirForward5=null;
	private RadioButton radioJoystickDirInverse5=null;
	private RadioGroup radioGroupJoystickDir6=null;
	private RadioButton radioJoystickDirForward6=null;
	private RadioButton radioJoystickDirInverse6=null;
	
	/**
	 * Direction pairs that are only persisted as "dirNapp" (1 or -1); this screen sends nothing to
	 * the device for them.
	 */
	private RadioGroup radioGroupJoystickAppDir1=null;
	private RadioButton radioJoystickAppDirForward1=null;
	private RadioButton radioJoystickAppDirInverse1=null;
	private RadioGroup radioGroupJoystickAppDir2=null;
	private RadioButton radioJoystickAppDirForward2=null;
	private RadioButton radioJoystickAppDirInverse2=null;
	private RadioGroup radioGroupJoystickAppDir3=null;
	private RadioButton radioJoystickAppDirForward3=null;
	private RadioButton radioJoystickAppDirInverse3=null;
	private RadioGroup radioGroupJoystickAppDir4=null;
	private RadioButton radioJoystickAppDirForward4=null;
	private RadioButton radioJoystickAppDirInverse4=null;

	/**
	 * Step groups for indices 1 to 4, persisted as "xifenN" with the values 16, 32 or 64, which
	 * also form the command's last field.
	 */
	private RadioGroup radioGroupMicroStep1=null;
	private RadioButton radioFastest1=null;
	private RadioButton radioStable1=null;
	private RadioButton radioFine1=null;
	private RadioButton radioLowest1=null;
	
	private RadioGroup radioGroupMicroStep2=null;
	private RadioButton radioFastest2=null;
	private RadioButton radioStable2=null;
	private RadioButton radioFine2=null;
	private RadioButton radioLowest2=null;
	
	private RadioGroup radioGroupMicroStep3=null;
	private RadioButton radioFastest3=null;
	private RadioButton radioStable3=null;
	private RadioButton radioFine3=null;
	private RadioButton radioLowest3=null;
	
	private RadioGroup radioGroupMicroStep4=null;
	private RadioButton radioFastest4=null;
	private RadioButton radioStable4=null;
	private RadioButton radioFine4=null;
	private RadioButton radioLowest4=null;

	/**
	 * Single current group whose choice is stored as "forcemode" 1, 2 or 3; the slider-mode group
	 * rewrites the same key.
	 */
	private RadioGroup radioGroupCurrent1=null;
	private RadioButton radioLowNoise1=null;
	private RadioButton radioBalance1=null;
	private RadioButton radioBigPower1=null;
	
	/**
	 * Normal or ground mode, stored as "slidermode" 1 or 2; ground mode hides some current and
	 * step options for index 1.
	 */
	private RadioGroup radioGroupSliderMode1=null;
	private RadioButton radioNormal1=null;
	private RadioButton radioGround1=null;

	/**
	 * Three buttons validate, save and send the text fields below; the fourth restores defaults
	 * through resetParam.
	 */
	private Button joystickStopRateSubmit=null;
	private Button joystickAccRealSubmit=null;
	private Button channelSubmit=null;
	private Button resetParamSubmit=null;

	/**
	 * These values are kept as strings in preferences and parsed to int only when their submit
	 * button is pressed.
	 */
	private EditText joystickStopRateET=null;
	private EditText joystickAccRealET=null;
	private EditText channelET=null;

    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private BluetoothChatService mChatService = null;
  
	// Message type codes
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    
    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Separates the enable-Bluetooth result from the device-picker result (code 1) in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    
	/**
	 * Application object that owns the shared Bluetooth service, which setupChat hands out, and
	 * the login data.
	 */
	private MyApp myApp;
	
	/**
	 * Shared login state: sendMessage refuses to send while it reports no login, and the stop-rate
	 * submit also stores its value here.
	 */
	private LoginData loginData;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first; before this call they
        // would return null.
        setContentView(R.layout.config1);
        
        tv_config_SN=(TextView)findViewById(R.id.tv_config_SN);
        tv_config_mcuver=(TextView)findViewById(R.id.tv_config_mcuver);
        tv_config_appver=(TextView)findViewById(R.id.tv_config_appver);
        tv_config_validated=(TextView)findViewById(R.id.tv_config_validated);
        
        config1tvX=(TextView)findViewById(R.id.config1tvX);
        config1tvY=(TextView)findViewById(R.id.config1tvY);
        config1tvZ=(TextView)findViewById(R.id.config1tvZ);
        config1tvF1=(TextView)findViewById(R.id.config1tvF1);
        config1tvF2=(TextView)findViewById(R.id.config1tvF2);
        config1tvR=(TextView)findViewById(R.id.config1tvR);
        
        configAcctvX=(TextView)findViewById(R.id.configAcctvX);
        configAcctvY=(TextView)findViewById(R.id.configAcctvY);
        configAcctvZ=(TextView)findViewById(R.id.configAcctvZ);
        configAcctvF1=(TextView)findViewById(R.id.configAcctvF1);
        configAcctvF2=(TextView)findViewById(R.id.configAcctvF2);
        configAcctvR=(TextView)findViewById(R.id.configAcctvR);
        
        speedSB1=(SeekBar)findViewById(R.id.config1SB1);
        speedSB2=(SeekBar)findViewById(R.id.config1SB2);
        speedSB3=(SeekBar)findViewById(R.id.config1SB3);
        speedSB4=(SeekBar)findViewById(R.id.config1SB4);
        speedSB5=(SeekBar)findViewById(R.id.config1SB5);
        speedSB6=(SeekBar)findViewById(R.id.config1SB6);
        
        accSB1=(SeekBar)findViewById(R.id.configAccSB1);
        accSB2=(SeekBar)findViewById(R.id.configAccSB2);
        accSB3=(SeekBar)findViewById(R.id.configAccSB3);
        accSB4=(SeekBar)findViewById(R.id.configAccSB4);
        accSB5=(SeekBar)findViewById(R.id.configAccSB5);
        accSB6=(SeekBar)findViewById(R.id.configAccSB6);
                
        radioGroupJoystickDir1=(RadioGroup)findViewById(R.id.radioGroupJoystickDir1);
        radioJoystickDirForward1=(RadioButton)findViewById(R.id.radioJoystickDirForward1);
        radioJoystickDirInverse1=(RadioButton)findViewById(R.id.radioJoystickDirInverse1);
        // The choice is recorded and sent at once. The initial command equals the forward case, so
        // an id matching neither button still sends forward but stores nothing. Example: tapping
        // inverse sends "8#4#1#0" and stores dir1 = -1.
        radioGroupJoystickDir1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#4#1#1";
				if(checkedId==radioJoystickDirForward1.getId()) {
					cmd="8#4#1#1";
					// Mode 0 is Context.MODE_PRIVATE, so the preference file belongs to this app
					// alone.
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir1", 1).commit();
				}
				else if(checkedId==radioJoystickDirInverse1.getId()) {
					cmd="8#4#1#0";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir1", -1).commit();
				}
				// Sent after the preference write, so the stored value changes even when
				// sendMessage drops the command because there is no connection or login.
				sendMessage(cmd);
			}
		});
        
        radioGroupJoystickDir2=(RadioGroup)findViewById(R.id.radioGroupJoystickDir2);
        radioJoystickDirForward2=(RadioButton)findViewById(R.id.radioJoystickDirForward2);
        radioJoystickDirInverse2=(RadioButton)findViewById(R.id.radioJoystickDirInverse2);
        // Same pattern for axis 2; only the index in the command's third field and the key name
        // differ.
        radioGroupJoystickDir2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#4#2#1";
				if(checkedId==radioJoystickDirForward2.getId()) {
					cmd="8#4#2#1";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir2", 1).commit();
				}
				else if(checkedId==radioJoystickDirInverse2.getId()) {
					cmd="8#4#2#0";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir2", -1).commit();
				}
				sendMessage(cmd);
			}
		});
        
        radioGroupJoystickDir3=(RadioGroup)findViewById(R.id.radioGroupJoystickDir3);
        radioJoystickDirForward3=(RadioButton)findViewById(R.id.radioJoystickDirForward3);
        radioJoystickDirInverse3=(RadioButton)findViewById(R.id.radioJoystickDirInverse3);
        radioGroupJoystickDir3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#4#3#1";
				if(checkedId==radioJoystickDirForward3.getId()) {
					cmd="8#4#3#1";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir3", 1).commit();
				}
				else if(checkedId==radioJoystickDirInverse3.getId()) {
					cmd="8#4#3#0";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir3", -1).commit();
				}
				sendMessage(cmd);
			}
		});
        
        radioGroupJoystickDir4=(RadioGroup)findViewById(R.id.radioGroupJoystickDir4);
        radioJoystickDirForward4=(RadioButton)findViewById(R.id.radioJoystickDirForward4);
        radioJoystickDirInverse4=(RadioButton)findViewById(R.id.radioJoystickDirInverse4);
        radioGroupJoystickDir4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#4#4#1";
				if(checkedId==radioJoystickDirForward4.getId()) {
					cmd="8#4#4#1";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir4", 1).commit();
				}
				else if(checkedId==radioJoystickDirInverse4.getId()) {
					cmd="8#4#4#0";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir4", -1).commit();
				}
				sendMessage(cmd);
			}
		});
        
        radioGroupJoystickDir5=(RadioGroup)findViewById(R.id.radioGroupJoystickDir5);
        radioJoystickDirForward5=(RadioButton)findViewById(R.id.radioJoystickDirForward5);
        radioJoystickDirInverse5=(RadioButton)findViewById(R.id.radioJoystickDirInverse5);
        radioGroupJoystickDir5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#4#5#1";
				if(checkedId==radioJoystickDirForward5.getId()) {
					cmd="8#4#5#1";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir5", 1).commit();
				}
				else if(checkedId==radioJoystickDirInverse5.getId()) {
					cmd="8#4#5#0";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir5", -1).commit();
				}
				sendMessage(cmd);
			}
		});
        
        radioGroupJoystickDir6=(RadioGroup)findViewById(R.id.radioGroupJoystickDir6);
        radioJoystickDirForward6=(RadioButton)findViewById(R.id.radioJoystickDirForward6);
        radioJoystickDirInverse6=(RadioButton)findViewById(R.id.radioJoystickDirInverse6);
        radioGroupJoystickDir6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#4#6#1";
				if(checkedId==radioJoystickDirForward6.getId()) {
					cmd="8#4#6#1";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir6", 1).commit();
				}
				else if(checkedId==radioJoystickDirInverse6.getId()) {
					cmd="8#4#6#0";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir6", -1).commit();
				}
				sendMessage(cmd);
			}
		});
        
        radioGroupJoystickAppDir1=(RadioGroup)findViewById(R.id.radioGroupJoystickAppDir1);
        radioJoystickAppDirForward1=(RadioButton)findViewById(R.id.radioJoystickAppDirForward1);
        radioJoystickAppDirInverse1=(RadioButton)findViewById(R.id.radioJoystickAppDirInverse1);
        // Only the preference changes here; these app-side directions never reach the device from
        // this screen.
        radioGroupJoystickAppDir1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==radioJoystickAppDirForward1.getId()) {
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir1app", 1).commit();
				}
				else if(checkedId==radioJoystickAppDirInverse1.getId()) {
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir1app", -1).commit();
				}
			}
		});
        
        radioGroupJoystickAppDir2=(RadioGroup)findViewById(R.id.radioGroupJoystickAppDir2);
        radioJoystickAppDirForward2=(RadioButton)findViewById(R.id.radioJoystickAppDirForward2);
        radioJoystickAppDirInverse2=(RadioButton)findViewById(R.id.radioJoystickAppDirInverse2);
        radioGroupJoystickAppDir2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==radioJoystickAppDirForward2.getId()) {
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir2app", 1).commit();
				}
				else if(checkedId==radioJoystickAppDirInverse2.getId()) {
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir2app", -1).commit();
				}
			}
		});
        
        radioGroupJoystickAppDir3=(RadioGroup)findViewById(R.id.radioGroupJoystickAppDir3);
        radioJoystickAppDirForward3=(RadioButton)findViewById(R.id.radioJoystickAppDirForward3);
        radioJoystickAppDirInverse3=(RadioButton)findViewById(R.id.radioJoystickAppDirInverse3);
        radioGroupJoystickAppDir3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==radioJoystickAppDirForward3.getId()) {
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir3app", 1).commit();
				}
				else if(checkedId==radioJoystickAppDirInverse3.getId()) {
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir3app", -1).commit();
				}
			}
		});
        
        radioGroupJoystickAppDir4=(RadioGroup)findViewById(R.id.radioGroupJoystickAppDir4);
        radioJoystickAppDirForward4=(RadioButton)findViewById(R.id.radioJoystickAppDirForward4);
        radioJoystickAppDirInverse4=(RadioButton)findViewById(R.id.radioJoystickAppDirInverse4);
        radioGroupJoystickAppDir4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==radioJoystickAppDirForward4.getId()) {
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir4app", 1).commit();
				}
				else if(checkedId==radioJoystickAppDirInverse4.getId()) {
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("dir4app", -1).commit();
				}
			}
		});
        	        
        radioGroupMicroStep1=(RadioGroup)findViewById(R.id.radioGroupMicroStep1);
        radioFastest1=(RadioButton)findViewById(R.id.radioFastest1);
        radioStable1=(RadioButton)findViewById(R.id.radioStable1);
        radioFine1=(RadioButton)findViewById(R.id.radioFine1);
        radioLowest1=(RadioButton)findViewById(R.id.radioLowest1);
        // The three handled buttons map to 16, 32 and 64. Any other checked id, the Fastest button
        // among them, sends the initial "8#10#1#32" and stores nothing. Example: Lowest sends
        // "8#10#1#64" and stores xifen1 = 64.
        radioGroupMicroStep1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#10#1#32";
				if(checkedId==radioStable1.getId()) {
					cmd="8#10#1#16";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen1", 16).commit();
				}
				else if(checkedId==radioFine1.getId()) {
					cmd="8#10#1#32";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen1", 32).commit();
				}
				else if(checkedId==radioLowest1.getId()) {
					cmd="8#10#1#64";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen1", 64).commit();
				}
				sendMessage(cmd);
			}
		});
        
        radioGroupMicroStep2=(RadioGroup)findViewById(R.id.radioGroupMicroStep2);
        radioFastest2=(RadioButton)findViewById(R.id.radioFastest2);
        radioStable2=(RadioButton)findViewById(R.id.radioStable2);
        radioFine2=(RadioButton)findViewById(R.id.radioFine2);
        radioLowest2=(RadioButton)findViewById(R.id.radioLowest2);
        // Index 2 repeats the same mapping, with 2 in the third field and the key xifen2.
        radioGroupMicroStep2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#10#2#32";
				if(checkedId==radioStable2.getId()) {
					cmd="8#10#2#16";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen2", 16).commit();
				}
				else if(checkedId==radioFine2.getId()) {
					cmd="8#10#2#32";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen2", 32).commit();
				}
				else if(checkedId==radioLowest2.getId()) {
					cmd="8#10#2#64";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen2", 64).commit();
				}
				sendMessage(cmd);
			}
		});
        
        radioGroupMicroStep3=(RadioGroup)findViewById(R.id.radioGroupMicroStep3);
        radioFastest3=(RadioButton)findViewById(R.id.radioFastest3);
        radioStable3=(RadioButton)findViewById(R.id.radioStable3);
        radioFine3=(RadioButton)findViewById(R.id.radioFine3);
        radioLowest3=(RadioButton)findViewById(R.id.radioLowest3);
        radioGroupMicroStep3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#10#3#32";
				if(checkedId==radioStable3.getId()) {
					cmd="8#10#3#16";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen3", 16).commit();
				}
				else if(checkedId==radioFine3.getId()) {
					cmd="8#10#3#32";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen3", 32).commit();
				}
				else if(checkedId==radioLowest3.getId()) {
					cmd="8#10#3#64";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen3", 64).commit();
				}
				sendMessage(cmd);
				}
		});
        
        radioGroupMicroStep4=(RadioGroup)findViewById(R.id.radioGroupMicroStep4);
        radioFastest4=(RadioButton)findViewById(R.id.radioFastest4);
        radioStable4=(RadioButton)findViewById(R.id.radioStable4);
        radioFine4=(RadioButton)findViewById(R.id.radioFine4);
        radioLowest4=(RadioButton)findViewById(R.id.radioLowest4);
        radioGroupMicroStep4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#10#4#32";
				if(checkedId==radioStable4.getId()) {
					cmd="8#10#4#16";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen4", 16).commit();
				}
				else if(checkedId==radioFine4.getId()) {
					cmd="8#10#4#32";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen4", 32).commit();
				}
				else if(checkedId==radioLowest4.getId()) {
					cmd="8#10#4#64";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("xifen4", 64).commit();
				}
				sendMessage(cmd);
				}
		});
        
        radioGroupCurrent1=(RadioGroup)findViewById(R.id.radioGroupCurrent1);
        radioLowNoise1=(RadioButton)findViewById(R.id.radioLowNoise1);
        radioBalance1=(RadioButton)findViewById(R.id.radioBalance1);
        radioBigPower1=(RadioButton)findViewById(R.id.radioBigPower1);
        // Low noise, balance and big power send 350, 500 and 1000 in the last field and store
        // forcemode 1, 2 and 3. An unmatched id sends the initial value 300 without storing
        // anything.
        radioGroupCurrent1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#11#1#300";
				if(checkedId==radioLowNoise1.getId()) {
					cmd="8#11#1#350";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("forcemode", 1).commit();
				}
				else if(checkedId==radioBalance1.getId()) {
					cmd="8#11#1#500";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("forcemode", 2).commit();
				}
				else if(checkedId==radioBigPower1.getId()) {
					cmd="8#11#1#1000";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("forcemode", 3).commit();
				}
				sendMessage(cmd);
			}
		});
        
        radioGroupSliderMode1=(RadioGroup)findViewById(R.id.radioGroupSliderMode1);
        radioNormal1=(RadioButton)findViewById(R.id.radioNormal1);
        radioGround1=(RadioButton)findViewById(R.id.radioGround1);
        // Normal mode sends the low-noise current and shows all options. Ground mode sends the
        // balance current, then a step command for index 1, and redraws the colours to match.
        radioGroupSliderMode1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String cmd="8#11#1#300";
				if(checkedId==radioNormal1.getId()) {
					cmd="8#11#1#350";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("forcemode", 1).commit();
					// Each key is written through its own edit() and commit() pair, so this is two
					// separate synchronous writes.
					config_info.edit().putInt("slidermode", 1).commit();
					// Shows again the options that ground mode hides.
					radioLowNoise1.setVisibility(View.VISIBLE);
					radioFastest1.setVisibility(View.VISIBLE);
					radioStable1.setVisibility(View.VISIBLE);
				}
				else if(checkedId==radioGround1.getId()) {
					cmd="8#11#1#500";
					SharedPreferences config_info = getSharedPreferences("config_info", 0);
					config_info.edit().putInt("forcemode", 2).commit();
					config_info.edit().putInt("slidermode", 2).commit();
					// INVISIBLE keeps the hidden buttons' layout space, so the rest of the group
					// does not shift.
					radioLowNoise1.setVisibility(View.INVISIBLE);
					radioFastest1.setVisibility(View.INVISIBLE);
					radioStable1.setVisibility(View.INVISIBLE);
					// The current command goes out first. After a 100 ms pause on this thread, cmd
					// is reused for the step command that the final sendMessage sends. Ground mode
					// therefore sends two commands in order: "8#11#1#500" and then "8#10#1#32".
					sendMessage(cmd);
					delay(100);
					cmd="8#10#1#32";
					config_info.edit().putInt("xifen1", 32).commit();
					// Recoloured by hand to mark balance and fine as the stored choices, because
					// the buttons themselves are not checked. initView applies the same colours
					// when slidermode is 2.
					radioBalance1.setTextColor(Color.RED);
					radioLowNoise1.setTextColor(Color.BLACK);
					radioBigPower1.setTextColor(Color.BLACK);
					radioFine1.setTextColor(Color.RED);
					radioFastest1.setTextColor(Color.BLACK);
					radioStable1.setTextColor(Color.BLACK);
					radioLowest1.setTextColor(Color.BLACK);
				}
				sendMessage(cmd);
			}
		});           
        
        joystickStopRateET=(EditText)findViewById(R.id.joystickStopRateET);
        joystickAccRealET=(EditText)findViewById(R.id.joystickAccRealET);
        channelET=(EditText)findViewById(R.id.channelET);
       
        joystickStopRateSubmit=(Button)findViewById(R.id.joystickStopRateSubmit);
        joystickAccRealSubmit=(Button)findViewById(R.id.joystickAccRealSubmit);
        channelSubmit=(Button)findViewById(R.id.channelSubmit);
        resetParamSubmit=(Button)findViewById(R.id.resetParamSubmit);
        
        // Set before initView so that stored values up to 250 survive setProgress, which clamps to
        // the bar's max (100 by default).
        speedSB1.setMax(250);
        speedSB2.setMax(250);
        speedSB3.setMax(250);
        speedSB4.setMax(250);
        speedSB5.setMax(250);
        speedSB6.setMax(250);
        
        accSB1.setMax(250);
        accSB2.setMax(250);
        accSB3.setMax(250);
        accSB4.setMax(250);
        accSB5.setMax(250);
        accSB6.setMax(250);
        
        submit1=(Button)findViewById(R.id.config1submit);
        submit2=(Button)findViewById(R.id.configAccsubmit);
        
        // Runs before the seek bar listeners are attached, so filling the bars here fires no
        // onProgressChanged; initView sets the labels itself.
        initView();

        // myApp and loginData are assigned only after initView; nothing that runs before this line
        // may use them.
        myApp = (MyApp) getApplication();
		loginData=myApp.getLoginData();
        
        // The label updates live while dragging, but saving and sending happen only on release, so
        // one drag yields one command. Example: releasing at 120 saves everything and sends
        // "8#1#1#120".
        speedSB1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saves every bar and text field, not just this bar.
				saveSharePreference();
				int speed=speedSB1.getProgress();
				String cmd="8#1#1#"+speed;
				sendMessage(cmd);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Reads the bar rather than the progress argument; both hold the same value when
				// this callback runs.
				int speed=speedSB1.getProgress();
				config1tvX.setText(new StringBuilder().append(speed).toString());
			}
		});
        
        speedSB2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				saveSharePreference();
				int speed=speedSB2.getProgress();
				String cmd="8#1#2#"+speed;
				sendMessage(cmd);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int speed=speedSB2.getProgress();
				config1tvY.setText(new StringBuilder().append(speed).toString());
			}
		});
        
        speedSB3.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				saveSharePreference();
				int speed=speedSB3.getProgress();
				String cmd="8#1#3#"+speed;
				sendMessage(cmd);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int speed=speedSB3.getProgress();
				config1tvZ.setText(new StringBuilder().append(speed).toString());
			}
		});
        
        speedSB4.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Preferences are saved even when disconnected. The state check below then skips
				// sending without a message, whereas bars 1 to 3 reach sendMessage and show its
				// not-connected toast.
				saveSharePreference();
				// 3: connected
				if(mChatService.getState()==3) {
					int speed=speedSB4.getProgress();
					String cmd="8#1#4#"+speed;
					sendMessage(cmd);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int speed=speedSB4.getProgress();
				config1tvF1.setText(new StringBuilder().append(speed).toString());
			}
		});
        
        speedSB5.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				saveSharePreference();
				if(mChatService.getState()==3) {
					int speed=speedSB5.getProgress();
					String cmd="8#1#5#"+speed;
					sendMessage(cmd);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int speed=speedSB5.getProgress();
				config1tvF2.setText(new StringBuilder().append(speed).toString());
			}
		});
        
        speedSB6.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				saveSharePreference();
				if(mChatService.getState()==3) {
					int speed=speedSB6.getProgress();
					String cmd="8#1#6#"+speed;
					sendMessage(cmd);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int speed=speedSB6.getProgress();
				config1tvR.setText(new StringBuilder().append(speed).toString());
			}
		});
        
        // Acceleration bars follow the speed pattern with 2 in the second field. Example:
        // releasing bar 1 at 80 while connected sends "8#2#1#80".
        accSB1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				saveSharePreference();
				if(mChatService.getState()==3) {
					int speed=accSB1.getProgress();
					String cmd="8#2#1#"+speed;
					sendMessage(cmd);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int speed=accSB1.getProgress();
				configAcctvX.setText(new StringBuilder().append(speed).toString());
			}
		});
        
        accSB2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				saveSharePreference();
				if(mChatService.getState()==3) {
					int speed=accSB2.getProgress();
					String cmd="8#2#2#"+speed;
					sendMessage(cmd);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int speed=accSB2.getProgress();
				configAcctvY.setText(new StringBuilder().append(speed).toString());
			}
		});
       
        accSB3.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				saveSharePreference();
				if(mChatService.getState()==3) {
					int speed=accSB3.getProgress();
					String cmd="8#2#3#"+speed;
					sendMessage(cmd);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int speed=accSB3.getProgress();
				configAcctvZ.setText(new StringBuilder().append(speed).toString());
			}
		});
        
        accSB4.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				saveSharePreference();
				if(mChatService.getState()==3) {
					int speed=accSB4.getProgress();
					String cmd="8#2#4#"+speed;
					sendMessage(cmd);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int speed=accSB4.getProgress();
				configAcctvF1.setText(new StringBuilder().append(speed).toString());
			}
		});
        
        accSB5.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				saveSharePreference();
				if(mChatService.getState()==3) {
					int speed=accSB5.getProgress();
					String cmd="8#2#5#"+speed;
					sendMessage(cmd);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int speed=accSB5.getProgress();
				configAcctvF2.setText(new StringBuilder().append(speed).toString());
			}
		});
        
        accSB6.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				saveSharePreference();
				if(mChatService.getState()==3) {
					int speed=accSB6.getProgress();
					String cmd="8#2#6#"+speed;
					sendMessage(cmd);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int speed=accSB6.getProgress();
				configAcctvR.setText(new StringBuilder().append(speed).toString());
			}
		});
        
        // Resends bars 1 to 4, 200 ms apart. Each send is checked on its own, so if the connection
        // is lost midway, each remaining command is dropped with its own toast. The sleeps block
        // the UI thread for about 600 ms in total.
        submit1.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View view) {
				int speed=speedSB1.getProgress();
				String cmd="8#1#1#"+speed;
				sendMessage(cmd);
				
				delay(200);
				
				speed=speedSB2.getProgress();
				cmd="8#1#2#"+speed;
				sendMessage(cmd);
				
				delay(200);
				
				speed=speedSB3.getProgress();
				cmd="8#1#3#"+speed;
				sendMessage(cmd);
				
				delay(200);
				
				speed=speedSB4.getProgress();
				cmd="8#1#4#"+speed;
				sendMessage(cmd);

			}
		});
        
        // Same sequence for acceleration bars 1 to 4 with 2 in the second field, again with 200 ms
        // gaps.
        submit2.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View view) {
				int acc=accSB1.getProgress();
				String cmd="8#2#1#"+acc;
				sendMessage(cmd);
				
				delay(200);
				
				acc=accSB2.getProgress();
				cmd="8#2#2#"+acc;
				sendMessage(cmd);
				
				delay(200);
				
				acc=accSB3.getProgress();
				cmd="8#2#3#"+acc;
				sendMessage(cmd);
				
				delay(200);
				
				acc=accSB4.getProgress();
				cmd="8#2#4#"+acc;
				sendMessage(cmd);
			}
		});
        
        // Sends "8#5#1#value" and stores the parsed value in loginData, which is updated even if
        // the send is dropped.
        joystickStopRateSubmit.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View view) {
				if (!isInt(joystickStopRateET)) return;
				// The raw field text is saved before parsing. parseInt throws
				// NumberFormatException on empty or non-numeric text, which isInt turns away
				// before anything is stored.
				saveSharePreference();
				String stopr=joystickStopRateET.getText().toString();
				int intstopr=Integer.parseInt(stopr);
				String cmd="8#5#1#"+intstopr;
				
				loginData.setStopRate(intstopr);
				
				sendMessage(cmd);
			}
		});
        
        // Same steps for accReal, sent as "8#6#1#value"; this value goes only to preferences and
        // the device.
        joystickAccRealSubmit.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View view) {
				if (!isInt(joystickAccRealET)) return;
				saveSharePreference();
				String stopr=joystickAccRealET.getText().toString();
				int intstopr=Integer.parseInt(stopr);
				String cmd="8#6#1#"+intstopr;
				sendMessage(cmd);
			}
		});
        
        // Channel uses 0 in the third field, so it is sent as "8#3#0#value".
        channelSubmit.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View view) {
				if (!isInt(channelET)) return;
				saveSharePreference();
				String stopr=channelET.getText().toString();
				// Concatenation re-formats the parsed int. Text "+07" is sent as "8#3#0#7", while
				// preferences keep the raw "+07" saved just before.
				int intstopr=Integer.parseInt(stopr);
				String cmd="8#3#0#"+intstopr;
				sendMessage(cmd);
			}
		});
        
        // Argument 1 selects resetParam's branches for step 16 and current 350 on index 1.
        resetParamSubmit.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View view) {
				resetParam(1);
				// resetParam writes preferences but never touches the widgets, so they are redrawn
				// from the new values here.
				initView();
			}
		});
        
        // On a device without Bluetooth, a toast is shown and the activity finishes. onStart, the
        // menu actions and onActivityResult use this adapter without a null check.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }
    
    /**
     * Inflates the scan and discoverable entries that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Scan opens the device picker, whose result onActivityResult handles; discoverable asks
        // the system to make this device visible. Any other id returns false so the framework can
        // handle it.
        switch (item.getItemId()) {
        case R.id.scan:
            // Launch the DeviceListActivity to see devices and do scan
            startActivityForResult(new Intent(this, DeviceListActivity.class),
                    REQUEST_CONNECT_DEVICE);
            return true;
        case R.id.discoverable:
            ensureDiscoverable();
            return true;
        }
        return false;
    }
    
    /**
     * Restores defaults on the device and in preferences: each command is sent and then its key is
     * written, whether or not sendMessage actually sent it. Only indices 1 to 4 are covered, so
     * speed, acceleration and direction 5 and 6 keep their stored values. product 1 picks step 16
     * and current 350 (forcemode 1); product 2 picks 32 and 500; any other value skips both.
     */
    private void resetParam(int product) {
    	SharedPreferences config_info = getSharedPreferences("config_info", 0);
    	
    	String cmd="8#1#1#100";
    	sendMessage(cmd);
    	// Only the four speed commands are spaced 50 ms apart; all later commands go back to back.
    	delay(50);
    	config_info.edit().putInt("speed1", 100).commit();
    	cmd="8#1#2#100";
    	sendMessage(cmd);
    	delay(50);
    	config_info.edit().putInt("speed2", 100).commit();
    	cmd="8#1#3#100";
    	sendMessage(cmd);
    	delay(50);
    	config_info.edit().putInt("speed3", 100).commit();
    	cmd="8#1#4#100";
    	sendMessage(cmd);
    	delay(50);
    	config_info.edit().putInt("speed4", 100).commit();
    	cmd="8#2#1#100";
    	sendMessage(cmd);
    	config_info.edit().putInt("acc1", 100).commit();
    	cmd="8#2#2#100";
    	sendMessage(cmd);
    	config_info.edit().putInt("acc2", 100).commit();
    	cmd="8#2#3#100";
    	sendMessage(cmd);
    	config_info.edit().putInt("acc3", 100).commit();
    	cmd="8#2#4#100";
    	sendMessage(cmd);
    	config_info.edit().putInt("acc4", 100).commit();
    	
    	cmd="8#4#1#1";
    	sendMessage(cmd);
    	config_info.edit().putInt("dir1", 1).commit();
    	cmd="8#4#2#1";
    	sendMessage(cmd);
    	config_info.edit().putInt("dir2", 1).commit();
    	cmd="8#4#3#1";
    	sendMessage(cmd);
    	config_info.edit().putInt("dir3", 1).commit();
    	cmd="8#4#4#1";
    	sendMessage(cmd);
    	config_info.edit().putInt("dir4", 1).commit();
    	
    	// App-side directions are local only, so no command accompanies these writes.
    	config_info.edit().putInt("dir1app", 1).commit();
        config_info.edit().putInt("dir2app", 1).commit();
        config_info.edit().putInt("dir3app", 1).commit();
        config_info.edit().putInt("dir4app", 1).commit();
        
    	// Only index 1's step depends on product; indices 2 to 4 are always reset to 32 below.
    	if(product==1) {
    		cmd="8#10#1#16";
    		sendMessage(cmd);
    		config_info.edit().putInt("xifen1", 16).commit();
    	}
    	else if(product==2) {
    		cmd="8#10#1#32";
    		sendMessage(cmd);
    		config_info.edit().putInt("xifen1", 32).commit();
    	}
    	
    	cmd="8#10#2#32";
		sendMessage(cmd);
		config_info.edit().putInt("xifen2", 32).commit();
    	cmd="8#10#3#32";
		sendMessage(cmd);
		config_info.edit().putInt("xifen3", 32).commit();
    	cmd="8#10#4#32";
		sendMessage(cmd);
		config_info.edit().putInt("xifen4", 32).commit();
		
		cmd="8#5#1#15";
		sendMessage(cmd);
		// Text-field defaults are stored as strings, matching how saveSharePreference and initView
		// treat these keys.
		config_info.edit().putString("stopRate", "15").commit();
		cmd="8#6#1#4";
		sendMessage(cmd);
		config_info.edit().putString("accReal", "4").commit();
		cmd="8#3#0#2";
		sendMessage(cmd);
		config_info.edit().putString("channel", "2").commit();
    	
		if(product==1) {
			cmd="8#11#1#350";	//low noise
			sendMessage(cmd);
			config_info.edit().putInt("forcemode", 1).commit();
		}
		else if(product==2) {
			cmd="8#11#1#500";	//balance
			sendMessage(cmd);
			config_info.edit().putInt("forcemode", 2).commit();
		}
    }
    
    /**
     * Copies stored values into the widgets. Missing keys fall back to 100 for bars, 32 for steps,
     * 1 for directions and modes, and "15", "4" and "2" for the text fields. It never checks a
     * radio button; it only colours the stored choice red. Called from onCreate, onResume and
     * after a reset.
     */
    private void initView() {
    	SharedPreferences config_info = getSharedPreferences("config_info", 0);

    	int tem_speed1 = config_info.getInt("speed1", 100);
    	// setProgress clamps to 0..250. When called from onResume, with listeners attached, a
    	// changed value also fires onProgressChanged, which rewrites the same label.
    	speedSB1.setProgress(tem_speed1);
    	int tem_speed2 = config_info.getInt("speed2", 100);
    	speedSB2.setProgress(tem_speed2);
    	int tem_speed3 = config_info.getInt("speed3", 100);
    	speedSB3.setProgress(tem_speed3);
    	int tem_speed4 = config_info.getInt("speed4", 100);
    	speedSB4.setProgress(tem_speed4);
    	int tem_speed5 = config_info.getInt("speed5", 100);
    	speedSB5.setProgress(tem_speed5);
    	int tem_speed6 = config_info.getInt("speed6", 100);
    	speedSB6.setProgress(tem_speed6);
    	
    	config1tvX.setText(new StringBuilder().append(tem_speed1).toString());
    	config1tvY.setText(new StringBuilder().append(tem_speed2).toString());
    	config1tvZ.setText(new StringBuilder().append(tem_speed3).toString());
    	config1tvF1.setText(new StringBuilder().append(tem_speed4).toString());
    	config1tvF2.setText(new StringBuilder().append(tem_speed5).toString());
    	config1tvR.setText(new StringBuilder().append(tem_speed6).toString());
    	
    	int tem_acc1 = config_info.getInt("acc1", 100);
    	accSB1.setProgress(tem_acc1);
    	int tem_acc2 = config_info.getInt("acc2", 100);
    	accSB2.setProgress(tem_acc2);
    	int tem_acc3 = config_info.getInt("acc3", 100);
    	accSB3.setProgress(tem_acc3);
    	int tem_acc4 = config_info.getInt("acc4", 100);
    	accSB4.setProgress(tem_acc4);
    	int tem_acc5 = config_info.getInt("acc5", 100);
    	accSB5.setProgress(tem_acc5);
    	int tem_acc6 = config_info.getInt("acc6", 100);
    	accSB6.setProgress(tem_acc6);
    	
    	configAcctvX.setText(new StringBuilder().append(tem_acc1).toString());
    	configAcctvY.setText(new StringBuilder().append(tem_acc2).toString());
    	configAcctvZ.setText(new StringBuilder().append(tem_acc3).toString());
    	configAcctvF1.setText(new StringBuilder().append(tem_acc4).toString());
    	configAcctvF2.setText(new StringBuilder().append(tem_acc5).toString());
    	configAcctvR.setText(new StringBuilder().append(tem_acc6).toString());

    	String temp_stopRate = config_info.getString("stopRate", "15");
    	joystickStopRateET.setText(temp_stopRate);
    	String temp_accReal = config_info.getString("accReal", "4");
    	joystickAccRealET.setText(temp_accReal);
    	String temp_channel = config_info.getString("channel", "2");
    	channelET.setText(temp_channel);
    	
    	int tem_dir1 = config_info.getInt("dir1", 1);
    	// A stored value other than 1 or -1 colours neither button.
    	if(tem_dir1==1) {
    		radioJoystickDirForward1.setTextColor(Color.RED);
    	}
    	else if(tem_dir1==-1) {
    		radioJoystickDirInverse1.setTextColor(Color.RED);
    	}
    	
    	int tem_dir2 = config_info.getInt("dir2", 1);
    	if(tem_dir2==1) {
    		radioJoystickDirForward2.setTextColor(Color.RED);
    	}
    	else if(tem_dir2==-1) {
    		radioJoystickDirInverse2.setTextColor(Color.RED);
    	}
    	
    	int tem_dir3 = config_info.getInt("dir3", 1);
    	if(tem_dir3==1) {
    		radioJoystickDirForward3.setTextColor(Color.RED);
    	}
    	else if(tem_dir3==-1) {
    		radioJoystickDirInverse3.setTextColor(Color.RED);
    	}
    	
    	int tem_dir4 = config_info.getInt("dir4", 1);
    	if(tem_dir4==1) {
    		radioJoystickDirForward4.setTextColor(Color.RED);
    	}
    	else if(tem_dir4==-1) {
    		radioJoystickDirInverse4.setTextColor(Color.RED);
    	}
    	
    	int tem_dir5 = config_info.getInt("dir5", 1);
    	if(tem_dir5==1) {
    		radioJoystickDirForward5.setTextColor(Color.RED);
    	}
    	else if(tem_dir5==-1) {
    		radioJoystickDirInverse5.setTextColor(Color.RED);
    	}
    	
    	int tem_dir6 = config_info.getInt("dir6", 1);
    	if(tem_dir6==1) {
    		radioJoystickDirForward6.setTextColor(Color.RED);
    	}
    	else if(tem_dir6==-1) {
    		radioJoystickDirInverse6.setTextColor(Color.RED);
    	}
    	
    	int tem_dir1app = config_info.getInt("dir1app", 1);
    	if(tem_dir1app==1) {
    		radioJoystickAppDirForward1.setTextColor(Color.RED);
    	}
    	else if(tem_dir1app==-1) {
    		radioJoystickAppDirInverse1.setTextColor(Color.RED);
    	}
    	
    	int tem_dir2app = config_info.getInt("dir2app", 1);
    	if(tem_dir2app==1) {
    		radioJoystickAppDirForward2.setTextColor(Color.RED);
    	}
    	else if(tem_dir2app==-1) {
    		radioJoystickAppDirInverse2.setTextColor(Color.RED);
    	}
    	
    	int tem_dir3app = config_info.getInt("dir3app", 1);
    	if(tem_dir3app==1) {
    		radioJoystickAppDirForward3.setTextColor(Color.RED);
    	}
    	else if(tem_dir3app==-1) {
    		radioJoystickAppDirInverse3.setTextColor(Color.RED);
    	}
    	
    	int tem_dir4app = config_info.getInt("dir4app", 1);
    	if(tem_dir4app==1) {
    		radioJoystickAppDirForward4.setTextColor(Color.RED);
    	}
    	else if(tem_dir4app==-1) {
    		radioJoystickAppDirInverse4.setTextColor(Color.RED);
    	}
    	
    	// Only 16, 32 and 64 are marked, so no stored value colours the Fastest button.
    	int tem_xifen1 = config_info.getInt("xifen1", 32);
    	if(tem_xifen1==16) {
    		radioStable1.setTextColor(Color.RED);
    	}
    	else if(tem_xifen1==32) {
    		radioFine1.setTextColor(Color.RED);
    	}
    	else if(tem_xifen1==64) {
    		radioLowest1.setTextColor(Color.RED);
    	}
    	
    	int tem_xifen2 = config_info.getInt("xifen2", 32);
    	if(tem_xifen2==16) {
    		radioStable2.setTextColor(Color.RED);
    	}
    	else if(tem_xifen2==32) {
    		radioFine2.setTextColor(Color.RED);
    	}
    	else if(tem_xifen2==64) {
    		radioLowest2.setTextColor(Color.RED);
    	}
    	
    	int tem_xifen3 = config_info.getInt("xifen3", 32);
    	if(tem_xifen3==16) {
    		radioStable3.setTextColor(Color.RED);
    	}
    	else if(tem_xifen3==32) {
    		radioFine3.setTextColor(Color.RED);
    	}
    	else if(tem_xifen3==64) {
    		radioLowest3.setTextColor(Color.RED);
    	}
    	
    	int tem_xifen4 = config_info.getInt("xifen4", 32);
    	if(tem_xifen4==16) {
    		radioStable4.setTextColor(Color.RED);
    	}
    	else if(tem_xifen4==32) {
    		radioFine4.setTextColor(Color.RED);
    	}
    	else if(tem_xifen4==64) {
    		radioLowest4.setTextColor(Color.RED);
    	}
    	
    	// A forcemode outside 1 to 3 leaves all three current buttons in their existing colours.
    	int tem_forcemode = config_info.getInt("forcemode", 1);//default set to low noise
    	if(tem_forcemode==1) {
    		radioLowNoise1.setTextColor(Color.RED);
    	}
    	else if(tem_forcemode==2) {
    		radioBalance1.setTextColor(Color.RED);
    	}
    	else if(tem_forcemode==3) {
    		radioBigPower1.setTextColor(Color.RED);
    	}
    	
    	// Runs after the current and step blocks so that ground mode's recolouring wins. With
    	// slidermode 2, balance and fine end up red and the others black, whatever forcemode and
    	// xifen1 hold.
    	int tem_slidermode = config_info.getInt("slidermode", 1);//default set to normal
    	if(tem_slidermode==1) {	//normal
    		radioNormal1.setTextColor(Color.RED);
    		radioLowNoise1.setVisibility(View.VISIBLE);
			radioFastest1.setVisibility(View.VISIBLE);
			radioStable1.setVisibility(View.VISIBLE);
    	}
    	else if(tem_slidermode==2) {	//ground mode
    		radioGround1.setTextColor(Color.RED);
    		radioLowNoise1.setVisibility(View.INVISIBLE);
			radioFastest1.setVisibility(View.INVISIBLE);
			radioStable1.setVisibility(View.INVISIBLE);
    		radioBalance1.setTextColor(Color.RED);
    		radioLowNoise1.setTextColor(Color.BLACK);
			radioBigPower1.setTextColor(Color.BLACK);
			radioFine1.setTextColor(Color.RED);
			radioFastest1.setTextColor(Color.BLACK);
			radioStable1.setTextColor(Color.BLACK);
			radioLowest1.setTextColor(Color.BLACK);
    	}
    	
    	// These three keys are only read here. With nothing stored, the screen shows serial 0,
    	// "not yet" and the default MCU version.
    	int sernum=config_info.getInt("SerNUM", 0);
    	int isValidated=config_info.getInt("isValidated", 0);
    	// The int is widened to float and shown divided by 100: stored 123 gives "V1.23", and the
    	// default 100 gives "V1.0".
    	float mcuVer=config_info.getInt("mcuVer", 100);
    	// Fixed app version, displayed as "V1.01".
    	float appVer=1.01f;
    	
    	tv_config_SN.setText(String.valueOf(sernum));
    	tv_config_mcuver.setText("V"+String.valueOf(mcuVer/100));
    	tv_config_appver.setText("V"+String.valueOf(appVer));
    	
    	if(isValidated==1) {
    		tv_config_validated.setText("yes");
    	}
    	else {
    		tv_config_validated.setText("not yet");
    	}
    }
    
    /**
     * Snapshots all twelve bars and the three raw field texts, each key in its own commit, so one
     * call makes fifteen synchronous writes. Callers run it before sending, so the stored state
     * matches the values they then try to send.
     */
    private void saveSharePreference() {
    	SharedPreferences config_info = getSharedPreferences("config_info", 0);

    	config_info.edit().putInt("speed1", speedSB1.getProgress()).commit();
    	config_info.edit().putInt("speed2", speedSB2.getProgress()).commit();
    	config_info.edit().putInt("speed3", speedSB3.getProgress()).commit();
    	config_info.edit().putInt("speed4", speedSB4.getProgress()).commit();
    	config_info.edit().putInt("speed5", speedSB5.getProgress()).commit();
    	config_info.edit().putInt("speed6", speedSB6.getProgress()).commit();

    	config_info.edit().putInt("acc1", accSB1.getProgress()).commit();
    	config_info.edit().putInt("acc2", accSB2.getProgress()).commit();
    	config_info.edit().putInt("acc3", accSB3.getProgress()).commit();
    	config_info.edit().putInt("acc4", accSB4.getProgress()).commit();
    	config_info.edit().putInt("acc5", accSB5.getProgress()).commit();
    	config_info.edit().putInt("acc6", accSB6.getProgress()).commit();

    	config_info.edit().putString("stopRate", joystickStopRateET.getText().toString()).commit();
    	config_info.edit().putString("accReal", joystickAccRealET.getText().toString()).commit();
    	config_info.edit().putString("channel", channelET.getText().toString()).commit();
    }
    
    /**
     * If Bluetooth is off, the system enable dialog opens and setupChat waits for its result. If
     * it is on, the service reference is fetched once and later starts keep it.
     */
    @Override
    public void onStart() {
        super.onStart();
        
        // If BT isn't on, request that it be enabled.
        // setupChat() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (mChatService == null) setupChat();
        }
    }
    
    /**
     * Starts the shared service only from state 0, leaving a service that is already listening or
     * connected alone. mChatService is still null here when onStart has just asked to enable
     * Bluetooth. The widgets are then reloaded from preferences.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();
   
        if (mChatService != null) {
            // Only if the state is 0 (none), do we know that we haven't started already
            if (mChatService.getState() == 0) {
              // Start the Bluetooth chat services
              mChatService.start();
            }
            
        }
        initView();
    }
    
    /**
     * Only copies MyApp's reference. sendMessage and the seek bar handlers call getState on it, so
     * they rely on this having run first.
     */
    private void setupChat() {
        mChatService=myApp.getBTService();
    }
    
    @Override
    public void onDestroy() {
        // The service is MyApp's and shared by every screen, so it keeps running here
        super.onDestroy();
    }
    
    /**
     * Requests 300 seconds of discoverability, and only when the adapter is not already
     * connectable and discoverable.
     */
    private void ensureDiscoverable() {
        if (mBluetoothAdapter.getScanMode() !=
            BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

    /**
     * The order of the checks matters: connection first, then login, each with its own toast
     * before the message is dropped. A non-empty message gets '@' appended as a terminator and is
     * encoded with the platform default charset, so "8#4#2#0" goes out as the bytes of "8#4#2#0@".
     * An empty string is ignored without a message.
     */
    private void sendMessage(String message) {
        // Check that we're actually connected (state 3) before trying anything
        if (mChatService.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (!loginData.isLoginNow()) {
            Toast.makeText(this, R.string.not_login, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
        	byte[] send = (message+"@").getBytes();
            // Hands the bytes to the shared service; this method neither waits for nor reports the
            // outcome of the write.
            mChatService.write(send);
        }
    }
    
    /**
     * Returns whether the field's text parses as an int; if not, the parse error is shown and the
     * caller neither saves nor sends.
     */
    private boolean isInt(EditText et) {
        try {
            // An optional leading sign is accepted. Empty text, spaces, decimals and values beyond
            // the int range such as "3000000000" throw and are rejected. No other range check is
            // made.
            Integer.parseInt(et.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            // The toast shows the exception's own text, which includes the rejected input.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Sleeps the calling thread, and every caller here is a UI listener, so the screen is blocked
     * for the duration. An interrupt ends the pause early, prints the stack trace and lets the
     * caller go on sending.
     */
    private void delay(int ms) {
		try {
            Thread.currentThread();
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }		
	}

    /**
     * Dispatches on the request code: a device picked in the scan list is connected, and an enable
     * request either sets up the service or closes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // On success, the chosen address is resolved to a device and the shared service connects
        // to it; a cancelled picker does nothing.
        case REQUEST_CONNECT_DEVICE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras()
                                     .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // Get the BluetoothDevice object
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                mChatService.connect(device);
            }
            break;
        // Success fetches the shared service. Any other result shows a toast and closes the
        // screen, because sending needs the service.
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up a chat session
                setupChat();
            } else {
                // User did not enable Bluetooth or an error occured
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
