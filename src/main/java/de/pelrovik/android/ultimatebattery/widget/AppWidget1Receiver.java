/*
 * Stores each new battery level in Values4Widgets and reformats its strings. It restarts
 * AppWidget1.UpdateService to redraw when the screen is on or has just turned on.
 */
package de.pelrovik.android.ultimatebattery.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import de.pelrovik.android.ultimatebattery.MApp;

//Receives all the broadcasts that have been registered in UpdateService and starts the update process for the widgets
public class AppWidget1Receiver extends BroadcastReceiver
{	
    private int level = -1; 
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Screen-on intents carry no level extra and read 0, so they pass unless the cached level
		// is 0; the start value of -1 lets the first broadcast through.
		if(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) != level)
		{
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
			{
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
				Values4Widgets.BATT_LEVEL_value = level;
				Values4Widgets.formatStrings();
			}
			if(MApp.isScreenOn || intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				final Intent forceUpIntent = new Intent(context, AppWidget1.UpdateService.class);
				context.startService(forceUpIntent); 
			}
		}
	}
}
