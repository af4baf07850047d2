/*
 * Redraws the widgets of this provider through a long-lived service. The service renders a
 * FuelWidget bitmap from the widget color, the level, the temperature string and a shortened
 * voltage string held in Values4Widgets. onUpdate stores the static click PendingIntent, starts
 * UpdateService and recounts the placed widgets, and onDeleted stops the service when the count
 * reaches zero. The service registers AppWidget3Receiver once, and each start the receiver
 * triggers builds a new bitmap and pushes it to all widgets of the provider.
 */
package de.pelrovik.android.ultimatebattery.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import customclasses.FuelWidget;

import de.pelrovik.android.ultimatebattery.MApp;
import de.pelrovik.android.ultimatebattery.PrefHandler3;
import de.pelrovik.android.ultimatebattery.R;
import de.pelrovik.android.ultimatebattery.StartupActivity;

//WIDGET: Layout 3
public class AppWidget3 extends AppWidgetProvider
{
    /**
     * Set by onUpdate and attached by the service on each redraw.
     */
    private static PendingIntent pendingIntent;
    private static int color = 0;
    private static int count_widgets = 0; 

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		count_widgets -= appWidgetIds.length;
		// Stopping the service unregisters the receiver in onDestroy.
		if(count_widgets == 0)context.stopService(new Intent(context, UpdateService.class));
		Log.i("Widget3","Deleted!");
		super.onDeleted(context, appWidgetIds);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
    {
		Intent touchIntent = new Intent(context, StartupActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0, touchIntent, 0);
		context.startService(new Intent(context, UpdateService.class));
        super.onUpdate(context,appWidgetManager,appWidgetIds);
        // Counted from the manager, so it covers every placed widget, not just the ids in this
        // call.
        count_widgets = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget3.class)).length;
    }
    //Updateservice that sets up and registers the receiver to listen to broadcasted intents and updates the widgets
    public static class UpdateService extends Service 
    {
        AppWidget3Receiver awReceiver = null;

		@Override
		public void onStart(Intent intent, int startId)
        {
        	Log.i("Widget3","Service started");
        	// The receiver restarts the service on each relevant broadcast, so this check keeps a
        	// single registration.
        	if(awReceiver == null)
        	{
        		awReceiver = new AppWidget3Receiver();
        		IntentFilter mIntentFilter = new IntentFilter();
	        			mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	        			mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        		registerReceiver(awReceiver, mIntentFilter);
        	}

        	// init here only loads preferences and reads the color; this service caches no bitmap.
        	if(!isInitalized)init(this.getApplicationContext());
        	if(color != PrefHandler3.getPref_widgetColor()) color = PrefHandler3.getPref_widgetColor();
            RemoteViews updateViews = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget3_layout);
            updateViews.setOnClickPendingIntent(R.id.widget3_Imageview, pendingIntent);
            
            String voltage = Values4Widgets.getBATT_VOLTAGE_str();
            // Strings longer than five characters keep characters 0 to 3 plus V, so a
            // six-character string becomes five characters; shorter ones stay as they are.
            if(voltage.length() > 5)voltage = voltage.substring(0, 4) + "V";
            	
            updateViews.setBitmap(R.id.widget3_Imageview, "setImageBitmap", FuelWidget.getBitmap(getApplicationContext(), color, Values4Widgets.BATT_LEVEL_value, Values4Widgets.getBATT_TEMP_str(),voltage));

			// Push update to the widgets
            try
            {
		        ComponentName thisWidget = new ComponentName(this, AppWidget3.class);
		        AppWidgetManager manager = AppWidgetManager.getInstance(this);
		        // An update addressed by ComponentName reaches every instance of this provider.
		        if(manager != null && updateViews != null)manager.updateAppWidget(thisWidget, updateViews);
            }
            catch (Exception ex){
				Log.e("Widget3", "Update Service Failed to Start", ex); 
    		}
        } 

        @Override
        public void onDestroy()
        { 
        	if(awReceiver!=null) unregisterReceiver(awReceiver);
        	awReceiver = null; 
            super.onDestroy(); 
        } 
        
		private final void init(Context context)
        {
        	Log.i("new Init", "new Init");
        	MApp.PREFHANDLER.loadPrefsfromFile(context, false);
        	color = PrefHandler3.getPref_widgetColor();
        	isInitalized = true;
        }
		private boolean isInitalized = false;

		@Override
		public IBinder onBind(Intent intent)
		{
			// Returns null, so binding gives no interface; the service is driven by startService.
			return null;
		}
    }
}
