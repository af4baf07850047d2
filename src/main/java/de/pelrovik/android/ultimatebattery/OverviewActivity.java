/*
 * Shows the battery state from MApp: type, temperature, level, voltage, last charge and power
 * source. It also draws a coloured fill bar with a percentage, and run times that refresh every
 * second. onBatteryChange fills the battery texts and redraws the bar. A Handler runnable, started
 * in onResume and removed in onPause, calls refreshValues for the clocks. The robot picture has a
 * full and a half-size form. resizeAndroidFrame flips between them using the static issmall flag,
 * plus sizes and margins that createAndroidBitmapSizes computes and onCreate must prepare before
 * any resize. Three buttons open the monitor, the system battery usage screen and the preferences.
 */
package de.pelrovik.android.ultimatebattery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OverviewActivity extends MActivity {
	
	
	/**
	 * Created while the activity is built on the UI thread, so the posted refresh runs on that
	 * thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * drawBatteryLevel skips drawing while the view has no size yet. Until this flag is set,
	 * refreshValues retries the draw on every tick.
	 */
	private boolean batterylevelwasdrawn = false;

	/**
	 * Pixel sizes of the robot picture in full and half size, derived from the dip values below.
	 * They are static, so they are shared by every instance.
	 */
	private static float robot_bitmap_w_px = 0;
	private static float robot_bitmap_h_px = 0;
	private static float robot_bitmap_w_px_small = 0;
	private static float robot_bitmap_h_px_small = 0;
	/**
	 * 260x180 dip full size; integer division gives 130x90 dip for the half size.
	 */
	private int robot_bitmap_w_dip=260;
	private int robot_bitmap_h_dip=180;

	/**
	 * 20 dip text for the full robot and 10 dip for the half size, converted to pixels in
	 * createAndroidBitmapSizes.
	 */
	private static float text_size_px = 0;
	private static float text_size_px_small = 0; 
	private int text_size_dip=20;
	
	
	
	/**
	 * True while the robot is shown in half size. resizeAndroidFrame reads it as the current state
	 * and flips it.
	 */
	private static boolean issmall = false;

	/**
	 * The background image's margins as the layout gives them, and the same margins scaled to the
	 * half-size robot.
	 */
	private Rect rect_margin_battery_bg_original;
	private Rect rect_margin_battery_bg_small;
	
	
	@Override
	protected void onBatteryChange() {
		
		
		
		TextView tw = (TextView) findViewById(R.id.Text_Typ_Value);
		tw.setText(MApp.battery_typ);
		
		tw = (TextView) findViewById(R.id.Text_Temperature_Value);
		// battery_temp is in tenths of a degree: 312 gives 31.2.
		double temperature = (double) MApp.battery_temp / 10;
		
		
		// Setting 0 shows Celsius and 1 shows Fahrenheit; any other value leaves the text
		// unchanged. intValue truncates, so 31.2 shows 31 °C.
		switch (PrefHandler3.getPref_temperature()) {
		case 0:

			tw.setText(Integer.toString(new Double(temperature).intValue())+" \u00b0C");
			
			break;
		case 1:
			// 31.2 °C gives 1.8*31.2+32 = 88.16, which is shown as 88 °F.
			temperature = 1.8 * temperature +32;
			tw.setText(Integer.toString(new Double(temperature).intValue())+" \u00b0F");
			break;

		default:
			break;
		}
		
		
		tw = (TextView) findViewById(R.id.Text_Level_Value);
		tw.setText(Integer.toString(MApp.battery_level)+" %");
		
		tw = (TextView) findViewById(R.id.Text_Voltage_Value);
		tw.setText(MApp.getBattery_formated_Voltage());
		

		
		tw = (TextView) findViewById(R.id.Text_LastLoad_value);
		try {			
			
			if(MApp.isBatteryLoading()){
				tw.setText(getString(R.string.text_value_lastload_loading));
			}else{
				// The string "-1" marks that no last charge has been recorded.
				if(MApp.battery_lasttimeloaded.equals("-1"))
					tw.setText(getString(R.string.text_value_lastload_noValue));
				else
					tw.setText(MApp.battery_lasttimeloaded );
			}
					
			
			
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			tw.setText("no data");
		}
		
		
		
		// The current source (AC, USB, or 0 for running on battery) is drawn in the active colour
		// and the other two in the inactive one. Any other value leaves the colours as they were.
		switch(MApp.battery_plugged){
		case BatteryManager.BATTERY_PLUGGED_AC:
			tw = (TextView)  findViewById(R.id.TextView_symb_AC);
			tw.setTextColor(getResources().getColor(R.color.color_active));
			tw = (TextView)  findViewById(R.id.TextView_symb_Battery);
			tw.setTextColor(getResources().getColor(R.color.theme_green_inactiveText2));
			tw = (TextView)  findViewById(R.id.TextView_symb_USB);
			tw.setTextColor(getResources().getColor(R.color.theme_green_inactiveText2));
			break;
			

		case BatteryManager.BATTERY_PLUGGED_USB:
			tw = (TextView)  findViewById(R.id.TextView_symb_USB);
			tw.setTextColor(getResources().getColor(R.color.color_active));
			tw = (TextView)  findViewById(R.id.TextView_symb_AC);
			tw.setTextColor(getResources().getColor(R.color.theme_green_inactiveText2));
			tw = (TextView)  findViewById(R.id.TextView_symb_Battery);
			tw.setTextColor(getResources().getColor(R.color.theme_green_inactiveText2));
			break;
			
		case 0:
			tw = (TextView)  findViewById(R.id.TextView_symb_Battery);
			tw.setTextColor(getResources().getColor(R.color.color_active));
			tw = (TextView)  findViewById(R.id.TextView_symb_AC);
			tw.setTextColor(getResources().getColor(R.color.theme_green_inactiveText2));
			tw = (TextView)  findViewById(R.id.TextView_symb_USB);
			tw.setTextColor(getResources().getColor(R.color.theme_green_inactiveText2));

			break;
		}
		drawBatteryLevel();
	

	}
	
	
	/**
	 * Reads the background view's margins, so it needs the layout set by reinitialLayout first. It
	 * must run before any resizeAndroidFrame, which uses both margin rects.
	 */
	private final void createAndroidBitmapSizes(){
		

		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		robot_bitmap_w_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, robot_bitmap_w_dip, metrics);
		robot_bitmap_h_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, robot_bitmap_h_dip, metrics);

		robot_bitmap_w_px_small = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, robot_bitmap_w_dip/2, metrics);
		robot_bitmap_h_px_small = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, robot_bitmap_h_dip/2, metrics);

	
		ImageView iv_bg = (ImageView) findViewById(R.id.Overview_ImageView_BatteryBackground);
		LayoutParams lp = iv_bg.getLayoutParams();

		
		rect_margin_battery_bg_original = new Rect(((RelativeLayout.LayoutParams) lp).leftMargin,
											  ((RelativeLayout.LayoutParams) lp).topMargin,
											  ((RelativeLayout.LayoutParams) lp).rightMargin,
											  ((RelativeLayout.LayoutParams) lp).bottomMargin);



		// scale the margins to the small robot bitmap
		float left = (new Integer(rect_margin_battery_bg_original.left).floatValue() / robot_bitmap_w_px) * robot_bitmap_w_px_small;
		float top = (new Integer(rect_margin_battery_bg_original.top).floatValue() / robot_bitmap_h_px) * robot_bitmap_h_px_small;
		float right = (new Integer(rect_margin_battery_bg_original.right).floatValue() / robot_bitmap_w_px) * robot_bitmap_w_px_small;
		float bottom = (new Integer(rect_margin_battery_bg_original.bottom).floatValue() / robot_bitmap_h_px) * robot_bitmap_h_px_small;
		// Float.intValue truncates. For example, a 41 px left margin with 520 px full and 260 px
		// half width gives 20.5, which becomes 20.
		rect_margin_battery_bg_small = new Rect(new Float(left).intValue(),new Float(top).intValue(),new Float(right).intValue(),new Float(bottom).intValue());
		
		text_size_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, text_size_dip, metrics);
		text_size_px_small = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, text_size_dip/2, metrics);
	}
	
	/**
	 * Sets the layout, computes the sizes, then decides issmall. It starts from the stored
	 * preference; a phone in landscape is forced small and a tablet is never small.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Overviewactivity called:","onCreate()");
		super.onCreate(savedInstanceState);
		((MApp) this.getApplication()).switchLanguage(PrefHandler3.getPref_language());

		layout = R.layout.overview_layout;
		reinitialLayout();
	
		createAndroidBitmapSizes();
		issmall = PrefHandler3.isPref_androidissmall();

		Log.i("ISTABLET:", Boolean.toString(MApp.isTablet) );
		//ist mobiles gerät und im landscape modus:
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !MApp.isTablet)
			issmall = true;
		if(MApp.isTablet)
			issmall = false;
		
		// resizeAndroidFrame() toggles the size, so reset the flag to get the small frame
		if(issmall){
			issmall = false;
			resizeAndroidFrame();
		}	
		
		// Fills the texts and the bar once, without waiting for the first battery broadcast.
		onBatteryChange();

	
		
	}

	/**
	 * If the robot is full size, it gets the half pixel size and the small margins; otherwise the
	 * full size and the original margins. The LayoutParams objects are changed in place, the flag
	 * is flipped, and the bar is redrawn.
	 */
	private final void resizeAndroidFrame(){
		
			
		
		if (!issmall){
			ImageView iv_bmp_android = (ImageView) findViewById(R.id.Overview_ImageView_AndroidBattery);
			LayoutParams lp_bmp_android = iv_bmp_android.getLayoutParams();
			((RelativeLayout.LayoutParams) lp_bmp_android).width = new Float(robot_bitmap_w_px_small).intValue();
			((RelativeLayout.LayoutParams) lp_bmp_android).height = new Float(robot_bitmap_h_px_small).intValue();

			ImageView iv_bmp_bg = (ImageView) findViewById(R.id.Overview_ImageView_BatteryBackground);
			LayoutParams lp_bmp_bg = iv_bmp_bg.getLayoutParams();
			
			((RelativeLayout.LayoutParams) lp_bmp_bg).setMargins(rect_margin_battery_bg_small.left,
					rect_margin_battery_bg_small.top,
					rect_margin_battery_bg_small.right,
					rect_margin_battery_bg_small.bottom);
			
			issmall = true;
			
		}else{
			
		

			ImageView iv_bmp_android = (ImageView) findViewById(R.id.Overview_ImageView_AndroidBattery);
			LayoutParams lp_bmp_android = iv_bmp_android.getLayoutParams();
			((RelativeLayout.LayoutParams) lp_bmp_android).width = new Float(robot_bitmap_w_px).intValue();
			((RelativeLayout.LayoutParams) lp_bmp_android).height = new Float(robot_bitmap_h_px).intValue();


			ImageView iv_bmp_bg = (ImageView) findViewById(R.id.Overview_ImageView_BatteryBackground);
			LayoutParams lp_bmp_bg = iv_bmp_bg.getLayoutParams();
			
			((RelativeLayout.LayoutParams) lp_bmp_bg).setMargins(rect_margin_battery_bg_original.left,
					rect_margin_battery_bg_original.top,
					rect_margin_battery_bg_original.right,
					rect_margin_battery_bg_original.bottom);
			issmall = false;

		}
		drawBatteryLevel();

		
		
	}
	

	
	/**
	 * Rebuilds the bar as a new bitmap the size of the foreground view and fills it from top_y
	 * down to the bottom. Drawing is skipped when the view has no size yet or the level is
	 * negative, but the percentage text is still set.
	 */
	private final void drawBatteryLevel(){
		
		ImageView iv = (ImageView) findViewById(R.id.Overview_ImageView_BatteryForeground);
		
		
		
		float level =   MApp.battery_level;

		
		// With a height of 200 and a level of 75: 200/100*25 = 50, so rows 50 to 200 are filled.
		float top_y = iv.getHeight()/100f * (100-level);
		
		if(iv.getHeight() > 0 && iv.getWidth() >0 && level>=0){
			final Bitmap bitmap = Bitmap.createBitmap(
					iv.getWidth(),
					iv.getHeight(),
					Bitmap.Config.ARGB_8888);
			final Paint paint = new Paint();
			
			// color goes from red (empty) to green (full)
			int red = new Float(255-2.55f*level).intValue();
			int green = new Float(2.55f*level).intValue();
			int blue = 0;
			paint.setColor(Color.rgb(red, green, blue));
			
			paint.setStyle(Paint.Style.FILL);
			final Canvas canvas = new Canvas(bitmap);
			canvas.drawRect(0, top_y, iv.getWidth(), iv.getHeight(), paint);

			
			iv.setImageBitmap(bitmap);
			
			batterylevelwasdrawn = true;
			
		}		
		
		TextView tw = (TextView) findViewById(R.id.Overview_TextView_LevelinBattery);
		
		// Tablets keep the text size from the layout. Phones use the full or small pixel size,
		// matching issmall.
		if(!MApp.isTablet){
			if(!issmall)
				tw.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_px);
			else
				tw.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_px_small);
		}
		tw.setText(new Float(level).intValue()+"%");
		
		
	}
	
	/**
	 * Called every second by mUpdateTimeTask.
	 */
	private final void refreshValues(){	

		TextView tw;		
		if(!batterylevelwasdrawn)
			drawBatteryLevel();
	
		tw = (TextView) findViewById(R.id.Text_Runtime_value);
		tw.setText(MApp.millitohhmmss(SystemClock.elapsedRealtime()));
		
		tw = (TextView) findViewById(R.id.Text_Uptime_value);
		tw.setText(MApp.millitohhmmss(SystemClock.uptimeMillis()));
		
		// elapsedRealtime counts deep sleep and uptimeMillis does not, so their difference is the
		// time asleep: 10 h elapsed minus 7 h up shows 3 h.
		tw = (TextView) findViewById(R.id.Text_Sleeptime_value);
		tw.setText(MApp.millitohhmmss((SystemClock.elapsedRealtime()-SystemClock.uptimeMillis())));
		
		tw = (TextView) findViewById(R.id.Text_BatteryRuntime_value);
		if(!MApp.isBatteryLoading()){
			
			// battery_time_plugout is on the elapsedRealtime clock, and -1 means no unplug time is
			// known.
			if(MApp.battery_time_plugout!=-1)
				tw.setText(MApp.millitohhmmss(SystemClock.elapsedRealtime()- MApp.battery_time_plugout));
			else
				tw.setText(getString(R.string.text_value_lastload_noValue));
		}else{
			tw.setText(getString(R.string.text_value_lastload_loading));
		}
		
		tw = (TextView) findViewById(R.id.Text_Battery_RestTime_Value);
		if(!MApp.isBatteryLoading()){
			
			// -1 from getBattery_restTime means no estimate yet, so a placeholder text is shown
			// instead of a time.
			if(MApp.getBattery_restTime()!=-1)
				tw.setText(MApp.millitohhmmss(MApp.getBattery_restTimeNow()));
			else
				tw.setText(getString(R.string.text_value_BatteryRest_calculate));
		}else{
			tw.setText(getString(R.string.text_value_lastload_loading));
		}
			
	
		
		
		
		
	}
	
	/**
	 * Reposts itself every 1000 ms, so the loop runs until onPause removes it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			refreshValues();
			mHandler.postDelayed(this, 1000);
		}
	};
	


	@Override
	protected void onPause() {
		Log.i("OverviewActivity called:","onPause()");
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onPause();

	}
	@Override
	protected void onResume() {

		super.onResume();
		Log.i("OverviewActivity called:","onResume()");
		// Removing first keeps a repeated resume from leaving two loops posted, and the delay of 0
		// refreshes at once.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 0);
		
		
		// Forces a new bar draw on the next tick, because the view size may have changed while
		// paused.
		batterylevelwasdrawn=false;
	
		onBatteryChange();
	
		
		// Same reset as in onCreate: clearing the flag makes resizeAndroidFrame apply the small
		// frame again.
		if(issmall){
			issmall = false;
			resizeAndroidFrame();
		}
		// The dialog is shown whenever the flag is set. Its OK handler does nothing, so pressing
		// it only closes the dialog.
		if(PrefHandler3.isShowWhatsNewDialog()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Whats new:");
			
			builder.setMessage(getResources().getString(R.string.str_whatsNew))
					.setCancelable(true).setPositiveButton("O.K.",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		
		}
		
	
	}
	
	
	/**
	 * Wires the buttons after super has set the layout. onCreate assigns the layout field before
	 * calling this.
	 */
	@Override
	protected void reinitialLayout(){	
		
		
		super.reinitialLayout();
		
		Button monitor_button = (Button) findViewById(R.id.Button_GoMonitor);
		monitor_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(OverviewActivity.this,MonitorActivity.class);
				 startActivity(i);
			}
		});
		
		
		Button batteryusage_button =(Button) findViewById(R.id.Button_GoBatteryUsage);
		batteryusage_button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the system screen that shows battery use per app.
			final Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
			startActivity(intent);
		}
		});
		
		
		Button pref_button =(Button) findViewById(R.id.Button_GoPreferences);
		pref_button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent i = new Intent(OverviewActivity.this,PrefListActivity.class);
			 startActivity(i);
		}
		});
		
		ImageView iv_android = (ImageView) findViewById(R.id.Overview_ImageView_AndroidBattery);
		iv_android.setClickable(true);
		iv_android.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the robot toggles its size only on phones in portrait, and the new state
				// is stored so it is kept next time.
				if((getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) &&!MApp.isTablet ){

					resizeAndroidFrame();
					PrefHandler3.setPref_androidissmall(issmall);
				}
			}
		});
		
		
		
	}
	
}
