/*
 * Caches level and temperature. A change in either stores level, temperature and voltage in
 * Values4Widgets, reformats the strings and restarts AppWidget3.UpdateService when the screen is
 * on or has just turned on.
 */
package de.pelrovik.android.ultimatebattery.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import de.pelrovik.android.ultimatebattery.MApp;

//Receives all the broadcasts that have been registered in UpdateService and starts the update process for the widgets
public class AppWidget3Receiver extends BroadcastReceiver
{	
    private int level = -1; 
	private int temperature = -1;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Screen-on intents read 0 for both extras, so they pass unless both cached values are 0.
		if(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) != level || intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) != temperature)
		{
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
			{
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
				temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				Values4Widgets.BATT_LEVEL_value = level;
				Values4Widgets.BATT_TEMP_value = temperature;
				// Voltage is stored but not compared, so a change in voltage alone triggers no
				// redraw.
				Values4Widgets.BATT_VOLTAGE_value = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				Values4Widgets.formatStrings();
			}
			if(MApp.isScreenOn || intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				final Intent forceUpIntent = new Intent(context, AppWidget3.UpdateService.class);
				context.startService(forceUpIntent); 
			}
		}
	}

}
