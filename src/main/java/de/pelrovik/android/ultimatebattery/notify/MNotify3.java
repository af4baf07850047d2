/*
 * Runs a started foreground service that keeps an ongoing battery notification current and
 * publishes battery readings to static fields of MApp. onCreate builds the notification and
 * registers battery and screen receivers. Each battery broadcast is sent back to the service as a
 * start command tagged updateDatas, so onStart routes it to updateBatteryDatas. That method stores
 * the readings, feeds the chart, tells the activity and rebuilds the notification view. The
 * rebuilt view only appears when onStart ends with startForeground, and other tag values refresh
 * the icon, icon set, colour or everything at once.
 */
package de.pelrovik.android.ultimatebattery.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import de.pelrovik.android.ultimatebattery.MActivity;
import de.pelrovik.android.ultimatebattery.MApp;
import de.pelrovik.android.ultimatebattery.PrefHandler3;
import de.pelrovik.android.ultimatebattery.R;
import de.pelrovik.android.ultimatebattery.StartupActivity;
import de.pelrovik.android.ultimatebattery.receivers.ScreenReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class MNotify3 extends Service {
	public MNotify3() {
	}

	private final static String LOGPREFIX="MNotifyService3";
	/**
	 * Icon resources picked by the icon preference used as an index, so that preference must lie
	 * between 0 and 15 or get throws.
	 */
	private final static ArrayList<Integer> ICONSETS= new ArrayList<Integer>(
			Arrays.asList(	R.anim.notify_icon_0_white,
					R.anim.notify_icon_1_red,
					R.anim.notify_icon_2_green,
					R.anim.notify_icon_3_blue,
					R.anim.notify_icon_4_cyan,
					R.anim.notify_icon_5_yellow,
					R.anim.notify_icon_6_lila,
					R.anim.notify_icon_7_gradiant,
					R.anim.notify_icon_0_white_digital,
					R.anim.notify_icon_1_red_digital,
					R.anim.notify_icon_2_green_digital,
					R.anim.notify_icon_3_blue_digital,
					R.anim.notify_icon_4_cyan_digital,
					R.anim.notify_icon_5_yellow_digital,
					R.anim.notify_icon_6_lila_digital,
					R.anim.notify_icon_7_gradiant_digital));
	/**
	 * Every startForeground call passes this same ID, so each call replaces the shown notification
	 * instead of adding another one.
	 */
	public static final int Notification_ID=250282;
	/**
	 * Extra key whose string value selects what onStart does; the values below are compared
	 * ignoring case.
	 */
	public static final String UPDATEBATTERYEXTRA="UpdateBattery";
	public static final String UPDATEBATTERYEXTRA_MESSAGE_UPDATE_DATAS="updateDatas";
	public static final String UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ICON="updateIcon";
	public static final String UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ICONSET="updateIconset";
	public static final String UPDATEBATTERYEXTRA_MESSAGE_UPDATE_COLOR="updateColor";
	public static final String UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ALL="updateAll";
	/**
	 * Gates both the battery receiver's forwarding and onStart's message handling; every start
	 * command sets it true and stop sets it false.
	 */
	public static boolean isRunning=false;
	private int temperature_temp =0;
	/**
	 * Last level and temperature handled, used to detect changes; both start at 0, so the first
	 * broadcast with a nonzero reading counts as a change.
	 */
	private int battery_level_tmp;
	private int battery_temp_tmp;
	/**
	 * Plug type of the current charging session, 0 while unplugged; battery_time_plugout stays -1
	 * until a plug-out is seen.
	 */
	private int battery_plugged_tmp=0;
	private long battery_time_plugout=-1;

	private Notification note;


	/**
	 * forceUpdate is only passed on to updateNotification; the extras are read from any
	 * battery-changed style intent, including the sticky one fetched in onStart.
	 */
	private synchronized void updateBatteryDatas(Intent intent,boolean forceUpdate){
		Log.i("BroadcastReceiver_ACTION_BATTERY_CHANGED:","Received by Service");
		String battery_typ;
		int battery_temp;
		int battery_level;
		int battery_voltage;
		int battery_status;
		int battery_plugged;
		String battery_lasttimeloaded;
		battery_typ=intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		// The temperature extra is in tenths of a degree, so 253 means 25.3.
		battery_temp=intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		battery_level=intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
		battery_voltage=intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,0);
		battery_status=intent.getIntExtra(BatteryManager.EXTRA_STATUS,0);
		battery_plugged=intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,0);
		battery_lasttimeloaded=PrefHandler3.getPref_LastLoad();
		//Update "Last Time plugged" when plug out...
		if (battery_plugged==0 && battery_plugged_tmp!=0){
			String[] ac_typ = {
					"Bat",
					"AC",
					"USB"
			};
			Calendar cal = Calendar.getInstance();
			DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			// plug types without a label (e.g. wireless) are shown by their number
			String plugLabel = battery_plugged_tmp < ac_typ.length ? ac_typ[battery_plugged_tmp] : Integer.toString(battery_plugged_tmp);
			// Gives the date pattern followed by the level at plug-out and the plug label, for
			// example level 80 after USB ends in ", 80%, USB". The elapsed-realtime stamp marks
			// when discharging began.
			battery_lasttimeloaded=formatter.format(cal.getTime()) + ", " + Integer.toString(battery_level)+"%, "+plugLabel;
			battery_time_plugout=SystemClock.elapsedRealtime();	
			PrefHandler3.setPref_LastLoad(battery_lasttimeloaded);
			battery_plugged_tmp=0;	
			MApp.ResetBattery_restTime();
		}
		//update plugged type when plugged in
		if (battery_plugged!=0 && battery_plugged!=battery_plugged_tmp){
			battery_plugged_tmp=battery_plugged;
		}

		// calcRestBattTime multiplies by MApp.battery_level, so the new level is stored first.
		MApp.battery_level=battery_level;
		//calc rest time only when not loading AND Battery-Level is different to last one!
		if (battery_plugged==0 && battery_level!=battery_level_tmp){
			MApp.calcRestBattTime(SystemClock.elapsedRealtime());
		}


		//Only add data to the chart when the value changed

		if (PrefHandler3.isPref_monitoring_enabled()){
			if(battery_level!=battery_level_tmp){
				MApp.MCHART.level= battery_level;
				MApp.MCHART.getChartView().addEntry_Level(new Date(), battery_level);
				MApp.MCHART.getChartView().invalidate();
			}
			if(battery_temp!=battery_temp_tmp){
				float temperature =(float) battery_temp/10;
				MApp.MCHART.temperature= temperature;
				MApp.MCHART.getChartView().addEntry_Temperature(new Date(), temperature);
				MApp.MCHART.getChartView().invalidate();
			}
		}
		MApp.battery_typ=battery_typ;
		MApp.battery_temp=battery_temp;
		MApp.battery_voltage=battery_voltage;
		MApp.battery_lasttimeloaded=battery_lasttimeloaded;
		MApp.battery_plugged=battery_plugged;
		MApp.battery_status=battery_status;
		MApp.battery_time_plugout=battery_time_plugout;

		// Saved after the chart and rest-time checks, so the next broadcast is compared against
		// this one.
		battery_level_tmp=battery_level;
		battery_temp_tmp=battery_temp;
		//Send update-action to receiver in activity
		Intent activityUpdateIntent = new Intent();
		activityUpdateIntent.setAction(MActivity.UPDATEACTIVITYBYBATTERYCHANGE);
		getApplicationContext().sendBroadcast(activityUpdateIntent);
		updateNotification(forceUpdate);
	}


	/**
	 * Forwards battery broadcasts as start commands carrying the original extras plus the
	 * updateDatas tag. They are therefore handled in onStart, which ends with the startForeground
	 * call that shows the refreshed notification; broadcasts are ignored while isRunning is false.
	 */
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED) && isRunning){
				Intent updateBatteryintent = new Intent(context,MNotify3.class);
				updateBatteryintent.replaceExtras(intent);
				updateBatteryintent.putExtra(UPDATEBATTERYEXTRA,UPDATEBATTERYEXTRA_MESSAGE_UPDATE_DATAS);
				startService(updateBatteryintent);
			}
		}
	};



	private final BroadcastReceiver screenReceiver = new ScreenReceiver();


	/**
	 * Replaces note's content view with fresh values but posts nothing; the notification is
	 * reposted by startForeground at the end of onStart. While the screen is off and the
	 * screen-only preference is on, the old view stays.
	 */
	private synchronized void updateNotification(boolean forceupdate){
		if (PrefHandler3.isPref_showNotify()){
			if (!ScreenReceiver.isScreenOn && PrefHandler3.isPref_updateScreen())return;
			// Each refresh builds the layout anew with the values in the chosen text colour, so the
			// ongoing notification's actions don't pile up.
			RemoteViews notificationView = getContentView();
			setTextValues(notificationView);
			setTextColor(notificationView);
			note.contentView = notificationView;
			// Sets the icon's drawable level to the battery level.
			if(note.iconLevel != MApp.battery_level){
				note.iconLevel = MApp.battery_level;
			}
			if(MApp.battery_temp != temperature_temp){
				temperature_temp = MApp.battery_temp;
			}
		}
	}



	/**
	 * A fresh layout holding only the app icon and name; callers fill in values and colours.
	 */
	private synchronized RemoteViews getContentView(){
		RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notify_layout);
		notificationView.setImageViewResource(R.id.image, R.drawable.icon);
		notificationView.setTextViewText(R.id.text, getString(R.string.app_name));
		return notificationView;
	}

	/**
	 * Only builds note, which stays unseen until onStart calls startForeground. The intent flags
	 * bring an existing StartupActivity to the top instead of stacking a new one.
	 */
	private final void createNotification(){
		RemoteViews notificationView= getContentView();
		Intent intent = new Intent(this, StartupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, 
				intent, 0);

		note = new Notification(
				ICONSETS.get(PrefHandler3.getPref_notifyicon()).intValue(),
				getString(R.string.app_name)+", "+getString(R.string.app_version),
				System.currentTimeMillis()
				);
		setTextValues(notificationView);
		setTextColor(notificationView);
		note.contentView=notificationView;
		note.contentIntent =pendingIntent;
		// NO_CLEAR and ONGOING_EVENT stop the user from dismissing it, and ONLY_ALERT_ONCE keeps
		// later updates from alerting again.
		note.flags |=(Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT|Notification.FLAG_FOREGROUND_SERVICE|Notification.FLAG_ONLY_ALERT_ONCE);
		note.iconLevel=MApp.battery_level;
	}

	/**
	 * Applies the one preference colour to all eight text views of the layout.
	 */
	private final void setTextColor(RemoteViews notificationView){
		notificationView.setTextColor(R.id.text,PrefHandler3.getPref_notifyicontextcolor());
		notificationView.setTextColor(R.id.Text_noti_Battery,PrefHandler3.getPref_notifyicontextcolor());
		notificationView.setTextColor(R.id.Text_notify_value_level,PrefHandler3.getPref_notifyicontextcolor());
		notificationView.setTextColor(R.id.Text_noti_Temperatur,PrefHandler3.getPref_notifyicontextcolor());
		notificationView.setTextColor(R.id.Text_noti_Temperatur_value,PrefHandler3.getPref_notifyicontextcolor());
		notificationView.setTextColor(R.id.Text_noti_Voltage,PrefHandler3.getPref_notifyicontextcolor());
		notificationView.setTextColor(R.id.Text_noti_Voltage_value,PrefHandler3.getPref_notifyicontextcolor());
		notificationView.setTextColor(R.id.Text_noti_ETA_value,PrefHandler3.getPref_notifyicontextcolor());
		
	}


	private final void setTextValues(RemoteViews notificationView){
		String s=Integer.toString(MApp.battery_level);
		notificationView.setTextViewText(R.id.Text_notify_value_level,s+"%");
		double temperature = (double) MApp.battery_temp / 10;
		// 0 gives Celsius and 1 gives Fahrenheit; with a raw 250 these yield 25.0°C or 1.8*25.0+32
		// = 77.0°F. Any other value leaves the layout's temperature text unset.
		switch (PrefHandler3.getPref_temperature()) {
		case 0:
			s=Double.toString(temperature);
			notificationView.setTextViewText(R.id.Text_noti_Temperatur_value,s+"°C");
			break;
		case 1:
			temperature = 1.8 * temperature + 32;
			s=Double.toString(temperature);
			notificationView.setTextViewText(R.id.Text_noti_Temperatur_value,s+"°F");
			break;
		}
		notificationView.setTextViewText(R.id.Text_noti_Voltage_value,MApp.getBattery_formated_Voltage());
		//Calc battery-discharge-time/rest-time		
		String eta="-";
		// The ETA is shown only while not charging and after a rest time exists, where -1 means
		// none. If millitohhmm returned 2:15, the text would read Eta: 2h 15m; otherwise it shows
		// "-".
		if (!MApp.isBatteryLoading() && MApp.getBattery_restTime()!=-1){
			eta = MApp.millitohhmm(MApp.getBattery_restTimeNow());
			eta = "Eta: "+eta.replace(":","h ")+"m";
		}
		notificationView.setTextViewText(R.id.Text_noti_ETA_value,eta);
	}




	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		Log.i(LOGPREFIX,"Service created");
		// The notification is built before the receivers are registered, so onStart always has a
		// note to pass to startForeground.
		createNotification();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, mIntentFilter);
		IntentFilter mIntentFilter2 = new IntentFilter(Intent.ACTION_SCREEN_ON);
		mIntentFilter2.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, mIntentFilter2);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(LOGPREFIX,"On!!!Startcommand received!");
		onStart(intent, startId);
		// START_STICKY lets the system restart the service after it is killed, and it may then
		// deliver a null intent, which onStart's catch absorbs.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(LOGPREFIX,"Startcommand received!");
		isRunning=true;
		// A null intent, a missing tag value or an out-of-range icon index throws in here; the
		// catch lets the foreground update below still run.
		try{
			Bundle extras = intent.getExtras();
			if(extras != null){
				if(intent.getExtras().containsKey(UPDATEBATTERYEXTRA)){
					if(intent.getExtras().getString(UPDATEBATTERYEXTRA).equalsIgnoreCase(UPDATEBATTERYEXTRA_MESSAGE_UPDATE_DATAS) && isRunning){
						updateBatteryDatas(intent,false);
					}
					if(intent.getExtras().getString(UPDATEBATTERYEXTRA).equalsIgnoreCase(UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ICON) && isRunning){
						updateNotification(true);
					}			
					if(intent.getExtras().getString(UPDATEBATTERYEXTRA).equalsIgnoreCase(UPDATEBATTERYEXTRA_MESSAGE_UPDATE_COLOR) && isRunning){
						// Recolours the view note already holds; the change shows with the
						// startForeground call below.
						setTextColor(note.contentView);
					}
					if(intent.getExtras().getString(UPDATEBATTERYEXTRA).equalsIgnoreCase(UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ICONSET) && isRunning){
						note.icon = ICONSETS.get(PrefHandler3.getPref_notifyicon()).intValue();
						note.iconLevel = MApp.battery_level;
					}	
					if(intent.getExtras().getString(UPDATEBATTERYEXTRA).equalsIgnoreCase(UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ALL) && isRunning){
						// Registering a null receiver just returns the current sticky battery
						// broadcast, giving fresh readings without waiting for the next change.
						Intent batteryIntent=getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
						note.icon = ICONSETS.get(PrefHandler3.getPref_notifyicon()).intValue();
						updateBatteryDatas(batteryIntent,true);
						setTextColor(note.contentView);
					}	
				}
			}
		}catch(RuntimeException e){
			e.printStackTrace();
		}
		// Posting with the same ID both shows the notification first and refreshes it later, while
		// turning the preference off removes it.
		if (PrefHandler3.isPref_showNotify()){
			startForeground(Notification_ID, note);
		}else{
			stopForeground(true);
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		Log.i(LOGPREFIX,"Service recieved onDestroy");
		stop();
		super.onDestroy();
		Log.i(LOGPREFIX,"Service Destroyed");
		Log.i(LOGPREFIX,"Restarting Service");
		// Starts the service again right after it is destroyed, so it comes back through a new
		// onCreate.
		getApplicationContext().startService(new Intent(getApplicationContext(), MNotify3.class));
		Log.i(LOGPREFIX,"Service restarted");
	}

	private final void stop(){
		Log.i(LOGPREFIX,"stopping Service...");
		try{
			// Both receivers are removed in one try, so if the first call throws, the second is
			// not reached.
			unregisterReceiver(batteryReceiver);
			unregisterReceiver(screenReceiver);
		}catch (RuntimeException e){
			e.printStackTrace();
		}
		// Clearing the flag makes the battery receiver stop forwarding broadcasts.
		isRunning=false;
		stopForeground(true);
		Log.i(LOGPREFIX,"Service stopped");
	}
}
