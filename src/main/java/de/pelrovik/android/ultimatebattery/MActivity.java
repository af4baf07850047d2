/*
 * Base activity that keeps its layout and options menu in step with the language preference and
 * passes a local broadcast on to subclasses. Subclasses set layout before calling reinitialLayout
 * and override onBatteryChange to react when an intent with action UPDATEACTIVITYBYBATTERYCHANGE
 * arrives while the activity is started. The receiver is registered in onStart and onRestart and
 * unregistered in onStop.
 */
package de.pelrovik.android.ultimatebattery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

public class MActivity extends Activity
{
	public static final String UPDATEACTIVITYBYBATTERYCHANGE = "UpdateActivitybyBatteryChange";
	
	protected int act_language 			= 0;
	/**
	 * Tracked apart from act_language, so onPrepareOptionsMenu rebuilds the menu on its own
	 * schedule even after onResume has updated the layout.
	 */
	protected int act_menu_language 	= 0;
	/**
	 * Layout resource id that reinitialLayout passes to setContentView. Subclasses must set it
	 * before that call.
	 */
	protected int layout				= 0;
	
	protected BroadcastReceiver BatteryUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			onBatteryChange();
		}
	};
	
	
	protected void activity_Setup()
	{
	}
	
	protected void onBatteryChange()
	{
	}
	
	protected boolean languageChanged()
	{
		return (act_language != PrefHandler3.getPref_language());
	}

	protected boolean menu_languageChanged()
	{
		return (act_menu_language != PrefHandler3.getPref_language());
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		if(menu_languageChanged())
		{

			// Clearing first keeps onCreateOptionsMenu from adding its items on top of the old
			// ones.
			menu.clear();
			onCreateOptionsMenu(menu);
			act_menu_language = PrefHandler3.getPref_language();
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        act_language = PrefHandler3.getPref_language();
        act_menu_language = PrefHandler3.getPref_language();
	}	
	
	@Override
	protected void onStart()
	{
	    super.onStart();

	    IntentFilter mIntentFilter = new IntentFilter();
	    mIntentFilter.addAction(UPDATEACTIVITYBYBATTERYCHANGE);
	    registerReceiver(BatteryUpdateReceiver, mIntentFilter);
	}
	
	@Override
	protected void onRestart()
	{
	    super.onRestart();
	    
	    IntentFilter mIntentFilter = new IntentFilter();
	    mIntentFilter.addAction(UPDATEACTIVITYBYBATTERYCHANGE);
	    registerReceiver(BatteryUpdateReceiver, mIntentFilter);
	}
	
	@Override
	protected void onStop()
	{
    	Log.i("MActivity called:","onStop()");
	    try
	    {
	    	// unregisterReceiver throws IllegalArgumentException, a RuntimeException, when the
	    	// receiver is not registered. Catching it lets onStop still reach super.onStop.
	    	unregisterReceiver(BatteryUpdateReceiver);  
		    
	    }
	    catch (RuntimeException e)
	    {
	    	e.printStackTrace();
		}
	    super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
        
        //Wenn Spracheinstellung sich ge?ndert hat
		//--> setAcitvity aktualisieren.
		if(languageChanged())
        {
        	// The stored language is updated before reloading, so a later onResume reloads only
        	// after another change.
        	act_language = PrefHandler3.getPref_language();
        	reinitialLayout();
        }
	}
	
	protected void reinitialLayout()
	{
		setContentView(layout);
	}
}
