/*
 * Starts the MNotify3 service with its update-all extra on the boot-completed broadcast, but only
 * when the autostart preference is set. The check reloads preferences from file through
 * MApp.PREFHANDLER before it reads the static PrefHandler3 flag.
 */
package de.pelrovik.android.ultimatebattery.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.pelrovik.android.ultimatebattery.MApp;
import de.pelrovik.android.ultimatebattery.PrefHandler3;
import de.pelrovik.android.ultimatebattery.notify.MNotify3;

//Receiver that is called when the system finished the booting process
public class AutostartReceiver extends BroadcastReceiver
{
	private final String BOOT_COMPLETED_ACTION = Intent.ACTION_BOOT_COMPLETED;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.i("Autostart", "Received");
		// The && short-circuits, so the preference file is read only for the boot action.
		if(intent.getAction().equals(BOOT_COMPLETED_ACTION) && isAutostartEnabled(context))
		{ 
			    Intent notifyserviceintent = new Intent(context, MNotify3.class);
			    notifyserviceintent.putExtra(MNotify3.UPDATEBATTERYEXTRA, MNotify3.UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ALL);
			    context.startService(notifyserviceintent);
		}
	}
	
	private final boolean isAutostartEnabled(Context context)
	{
		MApp.PREFHANDLER.loadPrefsfromFile(context, false);
		return PrefHandler3.isPref_autostart();
	}

}
