/*
 * Caches level and temperature. A change in either stores both in Values4Widgets, reformats the
 * strings and restarts AppWidget2.UpdateService when the screen is on or has just turned on.
 */
package de.pelrovik.android.ultimatebattery.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import de.pelrovik.android.ultimatebattery.MApp;

//Receives all the broadcasts that have been registered in UpdateService and starts the update process for the widgets
public class AppWidget2Receiver extends BroadcastReceiver
{	
    private int level = -1; 
	private int temperature = -1;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Screen-on intents lack both extras and read 0, so they pass unless level and temperature
		// are both cached as 0; the start values of -1 let the first broadcast through.
		if(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) != level || intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) != temperature)
		{
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
			{
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
				temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				Values4Widgets.BATT_LEVEL_value = level;
				Values4Widgets.BATT_TEMP_value = temperature;
				Values4Widgets.formatStrings();
			}
			if(MApp.isScreenOn || intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				final Intent forceUpIntent = new Intent(context, AppWidget2.UpdateService.class);
				context.startService(forceUpIntent); 
			}
		}
	}
}
