/*
 * Draws the battery level into the widgets of this provider through a long-lived service. onUpdate
 * stores the click PendingIntent in a static field, starts UpdateService and recounts the placed
 * widgets, and onDeleted stops the service when that count reaches zero. UpdateService registers
 * AppWidget1Receiver once. Each start that the receiver triggers renders a Circlewidget bitmap
 * from Values4Widgets and pushes it to all widgets. pendingIntent, cwidget and color are static
 * and shared between provider and service, so the click target is set once onUpdate has run.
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

import customclasses.Circlewidget;

import de.pelrovik.android.ultimatebattery.MApp;
import de.pelrovik.android.ultimatebattery.PrefHandler3;
import de.pelrovik.android.ultimatebattery.R;
import de.pelrovik.android.ultimatebattery.StartupActivity;

//WIDGET: Layout 1
public class AppWidget1 extends AppWidgetProvider
{
    /**
     * Read by UpdateService on each redraw.
     */
    private static PendingIntent pendingIntent;
    private static Circlewidget cwidget = null;
    private static int color = 0;
    /**
     * Count of placed widgets of this provider: onUpdate takes it from the widget manager,
     * onDeleted subtracts the deleted ids.
     */
    private static int count_widgets = 0; 

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		count_widgets -= appWidgetIds.length;
		// E.g. with two widgets, deleting one leaves a count of 1 and the service keeps running;
		// deleting the last gives 0.
		if(count_widgets == 0)context.stopService(new Intent(context, UpdateService.class));
		Log.i("Widget1","Deleted!");
		super.onDeleted(context, appWidgetIds);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
    {
		Intent touchIntent = new Intent(context, StartupActivity.class);
        // Request code 0 and no flags, so repeated calls get the same PendingIntent for an equal
        // Intent.
        pendingIntent = PendingIntent.getActivity(context, 0, touchIntent, 0);
        context.startService(new Intent(context, UpdateService.class));
        super.onUpdate(context,appWidgetManager,appWidgetIds);
        // Taken from the manager, so it counts every placed widget, not only the ids in this call.
        count_widgets = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget1.class)).length;
    }
    
    //Updateservice that sets up and registers the receiver to listen to broadcasted intents and updates the widgets
    public static class UpdateService extends Service 
    {
        AppWidget1Receiver awReceiver = null;
       
        @Override
        public void onStart(Intent intent, int startId)
        {
        	Log.i("Widget1","Service started");
        	// The receiver restarts this service on every relevant broadcast, so registration
        	// happens only on the first start.
        	if(awReceiver == null)
        	{
        		awReceiver = new AppWidget1Receiver();
        		IntentFilter mIntentFilter = new IntentFilter();
	        			// This broadcast is sticky, so registering delivers the current battery
	        			// state right away.
	        			mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	        			mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        		registerReceiver(awReceiver, mIntentFilter);
        	}

        	
        	// cwidget is also checked because the catch below resets it to null.
        	if(!isInitalized || cwidget == null)init(this.getApplicationContext());
        	if(color != PrefHandler3.getPref_widgetColor()) color = PrefHandler3.getPref_widgetColor();
            RemoteViews updateViews = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget1_layout);
            updateViews.setOnClickPendingIntent(R.id.LinearLayout_Widget1, pendingIntent);
            updateViews.setBitmap(R.id.Widget1_Layout_Imageview, "setImageBitmap", cwidget.getBitmap(74, 74, color, Values4Widgets.BATT_LEVEL_value));
            
			// Push update to the widgets
            try
            {
		        ComponentName thisWidget = new ComponentName(this, AppWidget1.class);
		        AppWidgetManager manager = AppWidgetManager.getInstance(this);
		        if(manager != null && updateViews != null)manager.updateAppWidget(thisWidget, updateViews);
            }
            catch (Exception ex){
				Log.e("Widget", "Update Service Failed to Start", ex);
				// Dropping the receiver and the renderer makes the next start register and
				// initialize again.
				if(awReceiver != null) unregisterReceiver(awReceiver);
				awReceiver = null;
				isInitalized = false;
				cwidget = null;
    		}
        } 

        @Override
        public void onDestroy()
        { 
        	if(awReceiver != null) unregisterReceiver(awReceiver);
        	awReceiver = null;
            super.onDestroy(); 
        } 
        
		private final void init(Context context)
        {
        	Log.i("new Init", "new Init");
        	MApp.PREFHANDLER.loadPrefsfromFile(context, false);
        	cwidget = new Circlewidget(context, 36);
        	color = PrefHandler3.getPref_widgetColor();
        	isInitalized = true;
        }
		/**
		 * Belongs to the service instance, unlike the static cwidget and color.
		 */
		private boolean isInitalized = false;


		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

    }
}
