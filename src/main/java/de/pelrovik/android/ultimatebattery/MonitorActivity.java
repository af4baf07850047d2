/*
 * Shows the process-wide battery chart with a zoom bar and a preferences dialog. onCreate
 * reinitializes the chart's view, moves the shared chart into this layout and starts a refresh
 * that runs once a minute. Zoom changes reach the chart at once. Dialog checkbox changes are
 * stored and saved to file only when OK is pressed. onStop cancels any open dialogs and the
 * pending refresh, and onRestart schedules the refresh again.
 */
package de.pelrovik.android.ultimatebattery;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import customviews.MHScrollBar;


public class MonitorActivity extends Activity {

	private LinearLayout ll;
	/**
	 * Created with the activity, so refresh runnables run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The dialogs are kept in fields so onStop can cancel them.
	 */
	private Dialog pref_dialog=null;
	private Monitoring_Pref_Dialog monitoring_pref_dialog=null;
	
	@Override
	protected void onStop() {
		if (pref_dialog!=null) {pref_dialog.cancel();};
		if (monitoring_pref_dialog != null) { monitoring_pref_dialog.cancel();}
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop removed the minute refresh; it starts again on return.
		mHandler.postDelayed(mUpdateTimeTask, 60000);
	}

	// refreshes the chart once a minute
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			if (MApp.MCHART!=null) {
				MApp.MCHART.getChartView().cleanupEntrys();
				MApp.MCHART.getChartView().invalidate();
				}
			
			// Each run posts the next one, so at most one refresh is pending as long as every
			// extra post first removes the old one.
			mHandler.postDelayed(mUpdateTimeTask, 60000);
		}
	};

    private final void initializeViews(){
    	
	    // A view can have only one parent, so the shared chart is detached from any earlier layout
	    // before addView; this clears all of that parent's children, not just the chart.
	    if (MApp.MCHART.getParent()!=null)
	    	{
	    	LinearLayout v=(LinearLayout)MApp.MCHART.getParent();
	    	v.removeAllViews();
	    	}
    		
    			ll=(LinearLayout)findViewById(R.id.MCHARTLAYOUT_LinearLayout);
    			ll.addView(MApp.MCHART);
    			
    			final MHScrollBar mhscrollbar=((MHScrollBar)findViewById(R.id.mHScrollBar1));
    			// The bar starts at the chart's current scale so the label and chart agree.
    			mhscrollbar.value=MApp.MCHART.cv.getScale();
    			mhscrollbar.setOnScollListener(new MHScrollBar.OnScrollListener() {
					
					@Override
					public void onScroll(float value) {
						TextView tw=((TextView)findViewById(R.id.TextView_Zoom));
						tw.setText(Integer.toString(new Float(value).intValue())+"h");
						// The float value is cut to whole hours, so 12.7 sets the label to "12h"
						// and the scale to 12.
						MApp.MCHART.cv.changeScale(new Float(value).intValue());
						
					}
				});
    			
    			
    			TextView tw=((TextView)findViewById(R.id.TextView_Zoom));
    			tw.setText(Integer.toString(new Float(mhscrollbar.value).intValue())+"h");
    			
    			Button button_prefs=(Button) this.findViewById(R.id.Button_GoPreferences_Graph);
    			button_prefs.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick( final View v) {
						// Each click makes a new dialog and replaces the field, so onStop cancels
						// only the latest one.
						pref_dialog= new Dialog(v.getContext());
						pref_dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
						pref_dialog.setContentView(R.layout.graph_pref_dialog);
						pref_dialog.setCancelable(true);
						
						final CheckBox cb_showLevel=(CheckBox) pref_dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_percent);
						final CheckBox cb_showTemp=(CheckBox) pref_dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_temperature);
						final CheckBox cb_showPoints=(CheckBox) pref_dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_points);
						final CheckBox cb_AMPM=(CheckBox) pref_dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_AMPM);
						final CheckBox cb_showLeftAxis=(CheckBox) pref_dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_leftAxis);
						final CheckBox cb_showRightAxis=(CheckBox) pref_dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_rightAxis);
						
						// The checkboxes are filled from the stored values; closing the dialog
						// without OK discards their changes.
						cb_showLevel.setChecked(PrefHandler3.isPref_graph_show_level());
						cb_showTemp.setChecked(PrefHandler3.isPref_graph_show_temp());
						// The temperature checkbox is labelled with the current unit symbol.
						cb_showTemp.setText(PrefHandler3.getPref_temperature_symbol());
						cb_showPoints.setChecked(PrefHandler3.isPref_graph_show_points());
						cb_AMPM.setChecked(PrefHandler3.isPref_graph_ampm());
						cb_showLeftAxis.setChecked(PrefHandler3.isPref_graph_show_leftAxis());
						cb_showRightAxis.setChecked(PrefHandler3.isPref_graph_show_rightAxis());
						
						Button button_showMonitorPrefs=(Button) pref_dialog.findViewById(R.id.Button_Graph_Prefs_monitoringSettings);
						button_showMonitorPrefs.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								monitoring_pref_dialog=new Monitoring_Pref_Dialog(v.getContext());
								monitoring_pref_dialog.show();
							}
						});
						
						
						Button ok=(Button) pref_dialog.findViewById(R.id.Button_Graph_Prefs_ok);
						ok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								PrefHandler3.setPref_graph_show_level(cb_showLevel.isChecked());
								PrefHandler3.setPref_graph_show_temp(cb_showTemp.isChecked());
								PrefHandler3.setPref_graph_show_points(cb_showPoints.isChecked());
								PrefHandler3.setPref_graph_ampm(cb_AMPM.isChecked());
								PrefHandler3.setPref_graph_show_leftAxis(cb_showLeftAxis.isChecked());
								PrefHandler3.setPref_graph_show_rightAxis(cb_showRightAxis.isChecked());
								// The chart is redrawn with the new flags before they are written
								// to file.
								MApp.MCHART.cv.invalidate();
								PrefHandler3.saveChanges2File();
								pref_dialog.dismiss();
								
							}
						});
						
						
						
						pref_dialog.show();
					}
				});
    			
    }
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Monitor","OnCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mchart_layout);
		
		// Clearing isInitialized makes initialize() run its full setup again for this activity.
		if (MApp.MCHART.cv!=null)
		{	MApp.MCHART.cv.isInitialized=false;
			MApp.MCHART.cv.initialize();
			MApp.MCHART.getChartView().cleanupEntrys();
		}
			
		initializeViews();
		
		// Removing first keeps a single pending refresh on this handler.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 60000);

	}
	
}
