package cn.alrovan.sdk.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartReceiver extends BroadcastReceiver {
	
	private static final String UPDATE_ACTION = "cn.alrovan.sdk.payment.ACTION_SDK_UPDATE";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			Intent it = new Intent(context.getApplicationContext(), PPService.class);
			it.putExtra(PPService.COMMAND_KEY, PPService.COMMAND_UPDATE);
			context.startService(it);
		}
		else if(intent.getAction().equals(UPDATE_ACTION))
		{
			SdkLauncher.getInstance().handleIntent(null);
        }
	}

}
