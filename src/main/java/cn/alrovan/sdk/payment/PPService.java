package cn.alrovan.sdk.payment;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PPService extends Service {
	public static final String CLASS_NAME = "cn.alrovan.sdk.payment.PPService";

	public static final String COMMAND_KEY = "command";
	public static final int COMMAND_START = 0;
	public static final int COMMAND_UPDATE = 1;
	public static final int COMMAND_STOP = -1;
    
	public static final String APP_ID_KEY = "appid";
	public static final String MER_ID_KEY = "merid";
	public static final String CHANNEL_ID_KEY = "channelid";
	
	public static final String PREFS_NAME = "cn_alrovan_sdk_pppayservice";
	private static final String START_TIMES_KEY = "start_times";
	
	public static Object serviceTarget;
	public static Method startMethod, commandMethod, stopMethod;
	private int command = 0;
	private SharedPreferences prefs;
	private String appId = "";  
	private String merId = "";  
	private String channelId = "";
	
	private void saveParams(Intent intent){
		SharedPreferences.Editor editor = prefs.edit();
		appId = intent.getStringExtra(APP_ID_KEY);
		merId = intent.getStringExtra(MER_ID_KEY);
		channelId = intent.getStringExtra(CHANNEL_ID_KEY);
		if (appId == null) {
			appId = prefs.getString(APP_ID_KEY, "");
		} else {
			editor.putString(APP_ID_KEY, appId);
		}
		if (merId == null) {
			merId = prefs.getString(MER_ID_KEY, "");
		} else {
			editor.putString(MER_ID_KEY, merId);
		}
		if (channelId == null) {
			channelId = prefs.getString(CHANNEL_ID_KEY, "");
		} else {
			editor.putString(CHANNEL_ID_KEY, channelId);
		}
		editor.commit();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    ModuleInstaller.init(this.getApplicationContext());
	    prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

	    if(SdkLauncher.classLoader == null){
	    	SdkLauncher.classLoader = this.getApplicationContext().getClassLoader();
		    if (SdkLauncher.initialize()) {
		    	SdkLauncher.loader = SdkLauncher.classLoader;
		    	SdkLauncher.ready = true;
		    }
	    }
	    if (!SdkLauncher.ready)
	    	return;
	    SdkLauncher.attach(this);
	    
	    try {
			if(startMethod != null && serviceTarget != null)
				startMethod.invoke(serviceTarget, this, SdkLauncher.classLoader);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	    
	}
	
	@Override
	public void onDestroy() {
	    try {
			if(stopMethod != null)
				stopMethod.invoke(serviceTarget);
			startMethod = null;
			commandMethod = null;
			stopMethod = null;
			serviceTarget = null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	    super.onDestroy();
	}
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    super.onStartCommand(intent, flags, startId);
	    if (PPService.serviceTarget == null || PPService.commandMethod == null || stopMethod == null)
	    {
	    	stopSelf();
	    	return Service.START_REDELIVER_INTENT;
	    }

	    this.command = intent.getIntExtra(COMMAND_KEY, COMMAND_START);
	    try {
	    	Object serviceObj;
	    	Method method;
	    	Object[] params;
			if (command == COMMAND_START)
			{
				int count = prefs.getInt(START_TIMES_KEY, 0);
			    saveParams(intent);
				SharedPreferences.Editor editor = prefs.edit();
			    editor.putInt(START_TIMES_KEY, count + 1);
			    editor.commit();
			    
			    serviceObj = PPService.serviceTarget;
				method = PPService.commandMethod;
				
			    params = new Object[4];
			    params[0] = command;
			    params[1] = appId;
			    params[2] = merId;
			    params[3] = channelId;
			    method.invoke(serviceObj, params);
			}
			else if (command == COMMAND_STOP)
			{
		    	if (PPService.serviceTarget != null)
				{
					try {
						stopMethod.invoke(PPService.serviceTarget);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			    stopSelf();
			}
			else if (command == COMMAND_UPDATE)
			{
			    saveParams(intent);
			    serviceObj = PPService.serviceTarget;
				method = PPService.commandMethod;
				
			    params = new Object[4];
			    params[0] = command;
			    params[1] = appId;
			    params[2] = merId;
			    params[3] = channelId;
			    method.invoke(serviceObj, params);
			}
	    }
	    catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	    
	    return Service.START_REDELIVER_INTENT;
	}

}
