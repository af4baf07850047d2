/*
 * Keeps process-wide state for the battery app: onCreate fills static singletons (density scale,
 * tablet flag, preference handler, battery data handler, chart view) and starts the MNotify3
 * service if its isRunning flag is false. Other classes read the chart and handlers through these
 * static fields, so nothing may touch them before onCreate has run. The battery_* fields hold the
 * latest battery readings. calcRestBattTime and the rest-time getters share a sliding window of
 * timestamps to estimate remaining battery time.
 */
package de.pelrovik.android.ultimatebattery;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import customviews.MChart81;

import de.pelrovik.android.ultimatebattery.notify.MNotify3;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class MApp extends Application  {

	/**
	 * Display density; -1 until onCreate sets it, and it is set only once per process.
	 */
	private static float dip_scale=-1;

	
	public static boolean isScreenOn=true;
	
	
	public static MChart81 MCHART=null;
	/**
	 * Needs MCHART, which exists only after onCreate.
	 */
	public static void clearMonitor(){
		MCHART.clear();
	}
	
	public static BattDataHandler BATTDATAHANDLER=null;
	public static PrefHandler3 PREFHANDLER;
	
	 /**
	  * Pairs a battery level with a loading flag; as a non-static inner class it needs an MApp
	  * instance to be created.
	  */
	 public final class LevelLoadArrayList{
		public int level=0;
		public boolean load=false;
		public LevelLoadArrayList(int level,boolean load){
			this.level=level;this.load=load;
		}
	}	

	@Override
	public void onCreate() {
		Log.i("MApp:","MApp: OnCreate");
		super.onCreate();
		// Preferences are loaded from file right after the handler is built and before the battery
		// handler and chart are constructed.
		if (dip_scale==-1) {dip_scale=this.getResources().getDisplayMetrics().density;}
		isTablet=isTabletDevice(getResources());
		PREFHANDLER=new PrefHandler3(this.getApplicationContext());
		PREFHANDLER.loadPrefsfromFile(getApplicationContext(),false);
		BATTDATAHANDLER=new BattDataHandler(this.getApplicationContext());
		MCHART=new MChart81(this.getApplicationContext());
		
		if (!MNotify3.isRunning) {restartNotifyService();};
		
	}
	
	@Override
	public void onTerminate() {
		Log.i("MApp:","MApp: OnTerminate");
		
		 super.onTerminate();
	}
	

	//Auslesen Batterylevel und Load 

	public static String battery_lasttimeloaded="-1";
	public static long battery_time_plugout=-1;
	public static int battery_level;
	public static int battery_status;
	public static int battery_voltage;
	public static int battery_temp;
	public static int battery_plugged;
	public static String battery_typ;


	/**
	 * Splits the milliseconds into whole hours, minutes and seconds and pads each to two digits;
	 * 3723000 gives h=1, m=123000/60000=2, s=3000/1000=3, so "01:02:03". Hours are not capped, so
	 * 100 hours prints "100".
	 */
	public static final String millitohhmmss(long millis)
	{	String time;
		long time_h=millis/3600000, time_m=(millis-1000*time_h*60*60)/60000, time_s=(millis-1000*time_h*60*60-1000*time_m*60)/1000;
		if (time_h>=10) {time = String.valueOf(time_h);} else {time="0"+String.valueOf(time_h);}
		time+=":";if (time_m>=10) {time += String.valueOf(time_m);} else {time+="0"+String.valueOf(time_m);}
		time+=":";if (time_s>=10) {time += String.valueOf(time_s);} else {time+="0"+String.valueOf(time_s);}
		return time;
	}
	
	/**
	 * Same split without seconds; the remainder is dropped, so 3723000 gives "01:02".
	 */
	public static final String millitohhmm(long millis)
	{	String time;
	long time_h=millis/3600000, time_m=(millis-1000*time_h*60*60)/60000;
	if (time_h>=10) {time = String.valueOf(time_h);} else {time="0"+String.valueOf(time_h);}
	time+=":";if (time_m>=10) {time += String.valueOf(time_m);} else {time+="0"+String.valueOf(time_m);}
	return time;
	}
	
	
	/**
	 * Index 0 selects German, 1 English, 2 French and any other value English; the choice becomes
	 * the JVM default locale and is pushed into the base context's resources.
	 */
	public final void switchLanguage(int language){
		Locale locale;
		switch (language){
		case 0: locale = new Locale("de");break;//deutsch
		case 1: locale = new Locale("en");break;//englisch
		case 2: locale = new Locale("fr");break;//franz
		default: locale = new Locale("en");break; //englisch für alle anderen
		}
		
		Locale.setDefault(locale);
		Configuration config = new Configuration(); 
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

	}
	


	public final void exitApp(){
		// Calling onTerminate directly only logs here, since the system does not call it before
		// the process is killed.
		this.onTerminate();
		android.os.Process.killProcess(android.os.Process.myPid());
		
	}	

	
	
	private static	ArrayList <Long>restTimeArray=new ArrayList<Long>();
	private static long battery_rest_time=-1;
	/**
	 * Records a timestamp and keeps at most the last five, so the average covers up to four
	 * intervals. The mean interval is multiplied by battery_level: timestamps 0, 60000, 120000
	 * give 120000/2 = 60000 ms per step, and at level 50 that is 3000000 ms. With a single
	 * timestamp there is no interval, and the previous estimate stays.
	 */
	public static final void calcRestBattTime(long time) {
		
		restTimeArray.add(time);
		
		if (restTimeArray.size()>1) {

			while (restTimeArray.size()>5) {restTimeArray.remove(0);};
			
			int gesamtZeit=0;
			for (int i = 1; i < restTimeArray.size(); i++) {
				gesamtZeit=(int) (gesamtZeit+(restTimeArray.get(i)-restTimeArray.get(i-1)));
			}
			
			
			battery_rest_time=gesamtZeit/(restTimeArray.size()-1)*battery_level;



			}
		
	}
	
	
	public static final int dip2px(float dip){
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 gives
		// 4.5+0.5=5.
		return (int) (dip * dip_scale + 0.5f);
	}
	
	private final void restartNotifyService(){
		Intent notifyserviceintent=new Intent(this,MNotify3.class);
		notifyserviceintent.putExtra(MNotify3.UPDATEBATTERYEXTRA, MNotify3.UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ALL);
		startService(notifyserviceintent);
	}
	
	
	public static final void ResetBattery_restTime(){
		// Empties the window; -1 means no estimate yet.
		restTimeArray.clear();
		battery_rest_time=-1;
	}
	public static final void clearResttime(){
		restTimeArray.clear();
		battery_rest_time=-1;
	}
	
	 public static final long getBattery_restTime(){
		 return battery_rest_time;
	 }
	 public static final long getBattery_restTimeNow(){
		 // Subtracts the time since the last recorded timestamp, so those timestamps must come
		 // from SystemClock.elapsedRealtime. The list must not be empty, or get(-1) throws.
		 return battery_rest_time-(SystemClock.elapsedRealtime()-restTimeArray.get(restTimeArray.size()-1));
	 }
	 
	 /**
	  * Values of 1000 or more are read as millivolts: 3700 gives "3.7 V". Smaller values get a
	  * point after their first digit: 412 gives "4.12 V", and a single digit such as 5 gives "5
	  * V".
	  */
	 public static final String getBattery_formated_Voltage(){
		 String volt_string;
			double volt=((double)battery_voltage/1000);
			
			if (volt>=1) {
				volt_string = Double.toString(volt)+" V";
			}
			else {
				volt_string = Integer.toString(battery_voltage);
				if (volt_string.length()>1) {volt_string=volt_string.substring(0,1)+"."+volt_string.substring(1,volt_string.length())+" V";}
				else { volt_string+=" V";}
				
				}
		 
		 return volt_string;
	 }
	 


	public static final boolean isBatteryLoading(){
		if (battery_plugged>0) {return true;}
		return false;
	}
	

	
	public static boolean isTablet; 
	 public static boolean isTabletDevice(Resources res) {
		    // isLayoutSizeAtLeast is looked up by reflection, so only XLARGE screens count as
		    // tablets. Any failure of the lookup or the call, and any API below 11, yields false.
		    if (android.os.Build.VERSION.SDK_INT >= 11) {
		        Configuration con = res.getConfiguration();
		            try {
		                Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
		                return (Boolean) mIsLayoutSizeAtLeast.invoke(con, Configuration.SCREENLAYOUT_SIZE_XLARGE);
		            } catch (Exception x) {
		                    x.printStackTrace();
		                return false;
		            }

		    }
		    return false;
		}
	
	
}
