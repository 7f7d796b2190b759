package cn.alrovan.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Host activity that loads the activity class named in the "CLASS_ACTIVITY" extra
 * and forwards lifecycle callbacks and input events to it.
 */
public class PPPayActivity extends Activity {

	public Activity activity = null;
	public Resources.Theme mTheme = null;
	
	void copyField(Class clz, Object from, Object to, String fieldName)
	{
		try
		{
			Field f = clz.getDeclaredField(fieldName);
			f.setAccessible(true);
			f.set(to, f.get(from));
		}
		catch (Exception e){}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(activity != null)
			return activity.dispatchKeyEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(activity != null)
			return activity.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public ClassLoader getClassLoader() {
		if(activity != null)
			return activity.getClassLoader();
		return super.getClassLoader();
	}
	
	@Override
	public Resources getResources() {
		if(activity != null)
			return activity.getResources();
		return super.getResources();
	}
	
	@Override
	public Resources.Theme getTheme() {
		if(activity != null)
			return activity.getTheme();
		return super.getTheme();
	}
	
	@Override
	public void setTheme(int resid) {
		if(activity != null)
			activity.setTheme(resid);
		super.setTheme(resid);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	@Override
	public void takeKeyEvents(boolean get) {
		if(activity != null)
			activity.takeKeyEvents(get);
		super.takeKeyEvents(get);
	}
	
	Object invokeMethod(Object obj, String name)
	{
		return invokeMethod(obj, name, null, null);
	}
	
	Object invokeMethod(Object obj, String name, boolean findSuper, Class[] paramTypes, Object[] argv)
	{
		try {
			Class clz = activity.getClass();
			Method m = null;
			do {
				try{m = clz.getDeclaredMethod(name, paramTypes);}catch(NoSuchMethodException e){}
				if(m != null)
					break;
				if(findSuper)
				{
					clz = clz.getSuperclass();
					if(clz == null)
						findSuper = false;
				}
			}while(findSuper == true);
			m.setAccessible(true);
			return m.invoke(obj, argv);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	Object invokeMethod(Object obj, String name, Class[] paramTypes, Object[] argv)
	{
		return invokeMethod(obj, name, true, paramTypes, argv);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(activity != null)
			invokeMethod(activity, "onActivityResult", new Class[]{int.class, int.class, Intent.class}, new Object[]{requestCode, resultCode, data});
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(activity != null)
			activity.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		if(it != null && it.getStringExtra("CLASS_ACTIVITY") != null)
		{
			try {
				activity = (Activity) getClassLoader().loadClass(it.getStringExtra("CLASS_ACTIVITY")).newInstance();
			} catch (Exception e) {
				finish();
				return;
			}
			if(activity != null)
			{
				invokeMethod(activity, "onCreate", new Class[]{Bundle.class, Activity.class}, new Object[]{savedInstanceState, this});
				return;
			}
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(activity != null)
			invokeMethod(activity, "onDestroy");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(activity != null)
			return activity.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(activity != null)
			return activity.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(activity != null)
			invokeMethod(activity, "onNewIntent", new Class[]{Intent.class}, new Object[]{intent});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(activity != null)
		{
			invokeMethod(activity, "onPause");
			copyField(Activity.class, this, activity, "mResumed");
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(activity != null)
			invokeMethod(activity, "onRestart");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(activity != null)
			invokeMethod(activity, "onRestoreInstanceState", new Class[]{Bundle.class}, new Object[]{savedInstanceState});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(activity != null)
		{
			invokeMethod(activity, "onResume");
			copyField(Activity.class, this, activity, "mResumed");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(activity != null)
			invokeMethod(activity, "onSaveInstanceState", new Class[]{Bundle.class}, new Object[]{outState});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(activity != null)
			invokeMethod(activity, "onStart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(activity != null)
		{
			invokeMethod(activity, "onStop");
			copyField(Activity.class, this, activity, "mStopped");
		}
	}
	
}
