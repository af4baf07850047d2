/*
 * Keeps a static screen flag updated from screen-off and screen-on broadcasts and copies it to
 * MApp.isScreenOn. On an off-to-on change it asks MNotify3 to refresh only its icon.
 */
package de.pelrovik.android.ultimatebattery.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.pelrovik.android.ultimatebattery.MApp;
import de.pelrovik.android.ultimatebattery.PrefHandler3;
import de.pelrovik.android.ultimatebattery.notify.MNotify3;

public class ScreenReceiver extends BroadcastReceiver
{
	public static boolean isScreenOn = true;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))isScreenOn = false;
		else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
		{
			// A screen-on while the flag is already on sends nothing, and both preferences must be
			// set.
			if(!isScreenOn)if(PrefHandler3.isPref_updateScreen() && PrefHandler3.isPref_showNotify())
			{
		        Intent notifyserviceintent = new Intent(context, MNotify3.class);
		        notifyserviceintent.putExtra(MNotify3.UPDATEBATTERYEXTRA, MNotify3.UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ICON);
		        context.startService(notifyserviceintent);

			} 
			isScreenOn = true;
		}
		// Runs for every action, including ones that change nothing.
		MApp.isScreenOn =isScreenOn;
	}

}
