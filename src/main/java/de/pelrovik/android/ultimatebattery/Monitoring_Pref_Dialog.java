/*
 * Shows the monitoring settings from PrefHandler3 in a cancelable dialog with no title, and acts
 * on the chart held in MApp.MCHART. The constructor sets the layout before initViews. initViews
 * loads the stored enabled flag and time into a toggle, a checkbox and a text field, and wires
 * listeners. While the dialog is open, the toggle and checkbox only change what is visible.
 * Nothing is written until OK, which stores the flag and the time, saves to file, redraws the
 * chart and dismisses. The delete button clears the monitor data at once and seeds the chart with
 * the current level and temperature, whether or not OK follows.
 */
package de.pelrovik.android.ultimatebattery;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Date;

public class Monitoring_Pref_Dialog extends Dialog {

	/**
	 * Must run after setContentView, because every findViewById here searches that layout. The
	 * final views are captured by the listeners, so OK reads whatever the user left in them.
	 */
	private final void initViews(){
		

		
		final ToggleButton tb_enableMonitoring = (ToggleButton) findViewById(R.id.toggleButton_EnabledMonitoring);
		tb_enableMonitoring.setChecked(PrefHandler3.isPref_monitoring_enabled());

		// The time table is shown only when monitoring is stored as enabled. INVISIBLE still keeps
		// its space in the layout, so the dialog does not change size.
		if(PrefHandler3.isPref_monitoring_enabled()){
			TableLayout tbl1 = (TableLayout) findViewById(R.id.tableLayout_monitoringTime);
			tbl1.setVisibility(View.VISIBLE);
		}else{
			TableLayout tbl1 = (TableLayout) findViewById(R.id.tableLayout_monitoringTime);
			tbl1.setVisibility(View.INVISIBLE);
		}
		tb_enableMonitoring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TableLayout tbl1 = (TableLayout) findViewById(R.id.tableLayout_monitoringTime);
				
				if(isChecked){
					
					
					tbl1.setVisibility(View.VISIBLE);
	
					
					
				}else{
					
					tbl1.setVisibility(View.INVISIBLE);
					
					
				}
				

			}
		});
		
		final EditText editTextMonitoringTime = (EditText) findViewById(R.id.editText_monitoring_time);
		
		
		final CheckBox cb_unlimited = (CheckBox) findViewById(R.id.checkbox_monitoring_unlimited);

		// -1 means unlimited monitoring time
		if(PrefHandler3.getPref_monitoring_time()==-1){
			
			
			cb_unlimited.setChecked(true);
			editTextMonitoringTime.setText("");
			editTextMonitoringTime.setEnabled(false);
			editTextMonitoringTime.setVisibility(View.INVISIBLE);
			findViewById(R.id.TextView_Days).setVisibility(View.INVISIBLE);
		}else{
			// In this branch the days label is not touched, so it keeps the visibility given in
			// the layout.
			cb_unlimited.setChecked(false);
			editTextMonitoringTime.setText(Integer.toString(PrefHandler3.getPref_monitoring_time()));
			editTextMonitoringTime.setEnabled(true);
			editTextMonitoringTime.setVisibility(View.VISIBLE);	
			
		}

		cb_unlimited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					
						if(isChecked){
							
							editTextMonitoringTime.setText("");
							editTextMonitoringTime.setEnabled(false);
							editTextMonitoringTime.setVisibility(View.INVISIBLE);
							
								TextView tw = (TextView) findViewById(R.id.TextView_Days);
								tw.setVisibility(View.INVISIBLE);
							
							
						}else{
							
							// Unchecking restores the stored time only when it is a real count. If
							// the stored value is -1 the field stays empty, and OK then saves 1.
							if(PrefHandler3.getPref_monitoring_time()!=-1)
								editTextMonitoringTime.setText(Integer.toString(PrefHandler3.getPref_monitoring_time()));
							else
								editTextMonitoringTime.setText("");
							editTextMonitoringTime.setEnabled(true);
							editTextMonitoringTime.setVisibility(View.VISIBLE);
							

							
								TextView tw = (TextView) findViewById(R.id.TextView_Days);
								tw.setVisibility(View.VISIBLE);
							
						}
						
						
					}
				});
		
		
		Button butt_deleteDatas =(Button) findViewById(R.id.Button_Monitor_Prefs_deleteMonDatas);
		
		butt_deleteDatas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The data is cleared immediately, not on OK, and closing the dialog afterwards
				// does not bring it back.
				MApp.clearMonitor();

				// One Date serves both entries, so the level and temperature points share the same
				// time.
				Date date = new Date();
				MApp.MCHART.level = MApp.battery_level;
				MApp.MCHART.getChartView().addEntry_Level( date, MApp.MCHART.level);

				// battery_temp is in tenths of a degree: 312 becomes 31.2, as on OK.
				MApp.MCHART.temperature = (float) MApp.battery_temp / 10;
				MApp.MCHART.getChartView().addEntry_Temperature( date,
						MApp.MCHART.temperature);
		
				MApp.MCHART.getChartView().invalidate();
			
			}
		});
		
		
		Button butt_ok =(Button) findViewById(R.id.Button_Monitoring_Prefs_ok);
		
		butt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			
				// monitoring is being switched on: add the current values as first entries
				if(!PrefHandler3.isPref_monitoring_enabled() && tb_enableMonitoring.isChecked()){
					// The check above reads the stored flag before the line below overwrites it,
					// so the order of these steps matters.
					MApp.MCHART.level = MApp.battery_level;
					MApp.MCHART.getChartView().addEntry_Level(  new Date(), MApp.battery_level);
					float temperature = (float) MApp.battery_temp / 10;
					MApp.MCHART.temperature =  temperature;
					MApp.MCHART.getChartView().addEntry_Temperature( new Date(), temperature);
				}
				PrefHandler3.setPref_monitoring_enabled(tb_enableMonitoring.isChecked());
				
					// Unlimited is stored as -1. An empty field or a value below 1 is stored as 1,
					// so "0" saves 1. Text that is not an int keeps the stored time.
					if(cb_unlimited.isChecked()){
						PrefHandler3.setPref_monitoring_time(-1);
						
						}else{
							
							
							if(editTextMonitoringTime.getText().length()>0){
								
								try {
								if (Integer.parseInt(editTextMonitoringTime.getText().toString()) < 1 )
									PrefHandler3.setPref_monitoring_time(1);
								else
									PrefHandler3.setPref_monitoring_time(Integer.parseInt(editTextMonitoringTime.getText().toString()));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								
							}else{
								
								
								PrefHandler3.setPref_monitoring_time(1);
							}
						

						// Runs only when a limited time is chosen, and after the new time has been
						// stored.
						MApp.MCHART.getChartView().cleanupEntrys();
					}
					
				

				
				// Writes the enabled flag and the time to file in one save.
				PrefHandler3.saveChanges2File();
				
				MApp.MCHART.getChartView().invalidate();
				Monitoring_Pref_Dialog.this.dismiss();
				
			}	
		});
		
	}

	
	/**
	 * requestWindowFeature has to come before setContentView; Android refuses window features once
	 * content has been added.
	 */
	public Monitoring_Pref_Dialog(Context context){
		super(context);
		

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monitor_pref_dialog);
		
		setCancelable(true);
	

		initViews();
	}


	/**
	 * cancel and dismiss both invalidate MApp.MCHART.cv, so the chart repaints however the dialog
	 * is closed.
	 */
	@Override
	public void cancel() {
		MApp.MCHART.cv.invalidate();
		super.cancel();
	}


	@Override
	public void dismiss() {
		MApp.MCHART.cv.invalidate();
		super.dismiss();
	}
	

}
