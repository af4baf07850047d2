/*
 * Preferences screen that lists setting entries and, depending on the tapped row position, opens a
 * dialog, a mail chooser or the changelog screen. Choices made in the dialogs are written through
 * the static PrefHandler3 accessors and then passed to the rest of the app by starting the
 * MNotify3 service, the widget update services or a broadcast. Each dialog that is shown is kept
 * in a field so onStop can cancel it. initialLayout runs again after a change of language or
 * temperature unit, or a preference reset, so the list texts are reloaded.
 */
package de.pelrovik.android.ultimatebattery;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import customclasses.ChooseColorArrayAdapter;
import customclasses.MColorPickerDialog;

import de.pelrovik.android.ultimatebattery.notify.MNotify3;
import de.pelrovik.android.ultimatebattery.widget.AppWidget1;
import de.pelrovik.android.ultimatebattery.widget.AppWidget2;
import de.pelrovik.android.ultimatebattery.widget.AppWidget3;

import java.util.List;

public class PrefListActivity extends ListActivity {

	/**
	 * Pending choice shared by the language and temperature-unit dialogs. Each dialog seeds it
	 * with the stored value, so pressing Ok without tapping a row leaves the preference unchanged.
	 */
	private int whichselected = -1;
	private AlertDialog change_language_alertDialog = null;
	private AlertDialog change_tempunit_alertDialog = null;
	private AlertDialog reset_alertDialog = null;
	private Dialog notify_pref_Dialog = null;
	private MColorPickerDialog widget_colorpicker_Dialog = null;
	private MColorPickerDialog text_colorpicker_Dialog = null;
	private Monitoring_Pref_Dialog monitoring_pref_dialog = null;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		initialLayout();
	}

	/**
	 * Sets the title, list rows and background from resources. Running it again after a language
	 * switch rebuilds the rows from the newly selected resources.
	 */
	private final void initialLayout() {
		this.setTitle(this.getString(R.string.string_layout_prefs_Title));

		setListAdapter(new MArrayAdapter(this, this.getResources().getStringArray(R.array.array_layout_prefs_ListItems)));
		// A zero (transparent) cache colour hint keeps the gradient background visible while the
		// list scrolls, instead of it being painted over.
		this.getListView().setCacheColorHint(0);
		this.getListView().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient1));
	}

	private final void showLanguageDialog() {
		this.whichselected = PrefHandler3.getPref_language();

		final AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(this.getString(R.string.string_layout_prefs_ChooseLanguageTitle));
		ab.setSingleChoiceItems(this.getResources().getStringArray(R.array.array_layout_prefs_languageList), PrefHandler3.getPref_language(), new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface d, final int choice) {

				PrefListActivity.this.whichselected = choice;
			}
		}).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface d, final int choice) {
				// Acts only when the choice differs from the stored language. The app language is
				// switched before initialLayout reads the strings again, so the title and rows
				// come out in the new language.
				if (PrefHandler3.getPref_language() != PrefListActivity.this.whichselected) {
					((MApp)PrefListActivity.this.getApplication()).switchLanguage(PrefListActivity.this.whichselected);

					PrefHandler3.setPref_language(PrefListActivity.this.whichselected);

					// Implicit broadcast carrying only an action string, sent through the
					// application context so any receiver registered for "LanguageChangedEvent"
					// can refresh its texts.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("LanguageChangedEvent");
					
					PrefListActivity.this.getApplicationContext().sendBroadcast(broadcastIntent);
					
					initialLayout();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface d, final int choice) {
			}
		});
		this.change_language_alertDialog = ab.show();
	}

	private final void showNotifyDialog() {
		// A new dialog is built on each call and the field is overwritten, so onStop cancels the
		// most recent one.
		this.notify_pref_Dialog = new Dialog(this);
		this.notify_pref_Dialog.setContentView(R.layout.choose_notifyicon_dialog);
		this.notify_pref_Dialog.setTitle(this.getString(R.string.string_layout_prefs_ShowNotificationIconTitle));
		this.notify_pref_Dialog.setCancelable(true);
		final Spinner spinner = (Spinner) this.notify_pref_Dialog.findViewById(R.id.Spinner_NotifyColors);

		int[] colors = this.getResources().getIntArray(R.array.array_iic_colors);
		// The adapter gets one empty string per entry of the colour array, which gives the spinner
		// exactly as many rows as there are icon colours.
		String[] emptyFiller = new String[colors.length];

		spinner.setAdapter(new ChooseColorArrayAdapter(this, R.layout.row, emptyFiller));

		final RadioGroup rg = (RadioGroup) this.notify_pref_Dialog.findViewById(R.id.RadioGroup_selectNotifySkin);
		final CheckBox checkbox = (CheckBox)this.notify_pref_Dialog.findViewById(R.id.CheckBox_ShowNofitication);
		checkbox.setChecked(PrefHandler3.isPref_showNotify());
		
		final TableLayout tl = (TableLayout) this.notify_pref_Dialog.findViewById(R.id.tableLayout1);
		final Button button_cf = (Button)this.notify_pref_Dialog.findViewById(R.id.Button_ChangeForegroundColor);
		// The colour table and the text-colour button are hidden while the notification is off.
		// INVISIBLE keeps their space, so the dialog does not resize when the checkbox is toggled.
		if(!PrefHandler3.isPref_showNotify()) {
			tl.setVisibility(View.INVISIBLE);
			button_cf.setVisibility(View.INVISIBLE);
		}
		
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is stored before the service is started, so MNotify3 sees the new
				// value. Switching on also passes the update-icon message; switching off starts
				// the service with no extra.
				if(isChecked) {
					PrefHandler3.setPref_showNotify(true);
					final Intent notifyserviceintent = new Intent(PrefListActivity.this.getApplication(), MNotify3.class);
					notifyserviceintent.putExtra(MNotify3.UPDATEBATTERYEXTRA, MNotify3.UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ICON);
					PrefListActivity.this.startService(notifyserviceintent);
					tl.setVisibility(View.VISIBLE);
					button_cf.setVisibility(View.VISIBLE);
				}
				else {
					PrefHandler3.setPref_showNotify(false);
					final Intent notifyserviceintent = new Intent(PrefListActivity.this.getApplication(), MNotify3.class);
					PrefListActivity.this.startService(notifyserviceintent);
					tl.setVisibility(View.INVISIBLE);
					button_cf.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// icon indices from 8 on belong to the digital icon set
		if (PrefHandler3.getPref_notifyicon() < 8) {
			spinner.setSelection(PrefHandler3.getPref_notifyicon());
		} else {
			// A stored index of 10, for example, selects spinner row 2 and, further down, the
			// digital radio button.
			spinner.setSelection(PrefHandler3.getPref_notifyicon() - 8);
		}
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> adapterView, View view, final int i, final long l) {
				int selected_color = i;

				// The stored icon index combines the spinner row and the icon set: row 3 with the
				// digital radio checked gives 3 + 8 = 11.
				if (rg.getCheckedRadioButtonId() == R.id.radio1_digitalIcon) {
					selected_color += 8;
				}

				// The preference is written and the service restarted only on a real change, so a
				// selection event that re-reports the stored row does nothing. The service is told
				// only while the notification is shown.
				if (PrefHandler3.getPref_notifyicon() != selected_color) {
					PrefHandler3.setPref_notifyicon(selected_color);
					if(PrefHandler3.isPref_showNotify()) {
						final Intent updateIconsetBatteryintent = new Intent(PrefListActivity.this.getApplicationContext(), MNotify3.class);
						updateIconsetBatteryintent.putExtra(MNotify3.UPDATEBATTERYEXTRA, MNotify3.UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ICONSET);
						PrefListActivity.this.startService(updateIconsetBatteryintent);
					}
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> adapterView) {
			}
		});

		// The radio group is checked before its listener is attached, so restoring the stored set
		// does not write the preference again.
		if (PrefHandler3.getPref_notifyicon() < 8) {
			rg.check(R.id.radio0_arialIcon);
		} else {
			rg.check(R.id.radio1_digitalIcon);
		}

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(final RadioGroup group, final int checkedId) {
				// Mirrors the spinner listener: the current row plus 8 for the digital set, so row
				// 0 switched to digital gives index 8.
				int selected_color = spinner.getSelectedItemPosition();

				if (checkedId == R.id.radio1_digitalIcon) {
					selected_color += 8;
				}

				if (PrefHandler3.getPref_notifyicon() != selected_color) {
					PrefHandler3.setPref_notifyicon(selected_color);
					if(PrefHandler3.isPref_showNotify()) {
						final Intent updateIconsetBatteryintent = new Intent(PrefListActivity.this.getApplicationContext(), MNotify3.class);
						updateIconsetBatteryintent.putExtra(MNotify3.UPDATEBATTERYEXTRA, MNotify3.UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ICONSET);
						PrefListActivity.this.startService(updateIconsetBatteryintent);
					}
				}
			}
		});

		// This has the same view id as button_cf, so it is the button that the checkbox shows and
		// hides.
		final Button button = (Button) this.notify_pref_Dialog.findViewById(R.id.Button_ChangeForegroundColor);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// The screen width in pixels is passed to the picker along with the current text
				// colour.
				final DisplayMetrics metrics = new DisplayMetrics();
				PrefListActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

				final MColorPickerDialog.OnColorChangedListener l = new MColorPickerDialog.OnColorChangedListener() {

					public void colorChanged(final int color) {

						// Each picked colour is saved and pushed to MNotify3 at once with the
						// update-colour message.
						PrefHandler3.setPref_notifyicontextcolor(color);
						final Intent updateColorBatteryintent = new Intent(PrefListActivity.this.getApplicationContext(), MNotify3.class);
						updateColorBatteryintent.putExtra(MNotify3.UPDATEBATTERYEXTRA, MNotify3.UPDATEBATTERYEXTRA_MESSAGE_UPDATE_COLOR);
						PrefListActivity.this.startService(updateColorBatteryintent);

					}
				};

				final MColorPickerDialog ccpd = new MColorPickerDialog(PrefListActivity.this, l, metrics.widthPixels, PrefHandler3.getPref_notifyicontextcolor());
				ccpd.setTitle("pick a Textcolor!");
				ccpd.show();
				// Kept so onStop can cancel the picker.
				PrefListActivity.this.text_colorpicker_Dialog = ccpd;
			}
		});

		final Button button1 = (Button) this.notify_pref_Dialog.findViewById(R.id.Button_Back);
		button1.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				// Only closes the dialog; the individual listeners have already written the
				// preferences, so nothing is saved here.
				PrefListActivity.this.notify_pref_Dialog.cancel();

			}

		});
		this.notify_pref_Dialog.show();
	}

	private final void showTempUnitDialog() {
		this.whichselected = PrefHandler3.getPref_temperature();

		final AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(this.getString(R.string.string_layout_prefs_TemperatureUnitTitel));
		ab.setSingleChoiceItems(this.getResources().getStringArray(R.array.array_layout_prefs_temperatureUntits), PrefHandler3.getPref_temperature(), new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface d, final int choice) {
				PrefListActivity.this.whichselected = choice;
			}
		}).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface d, final int choice) {
				// Only a changed unit is stored. The chart view's isInitialized flag is then
				// cleared so the shared chart counts as not yet set up on its next use, and the
				// list is rebuilt.
				if (PrefListActivity.this.whichselected != PrefHandler3.getPref_temperature()) {
					PrefHandler3.setPref_temperature(PrefListActivity.this.whichselected);
					MApp.MCHART.getChartView().isInitialized = false;
					initialLayout();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface d, final int choice) {
			}
		});
		this.change_tempunit_alertDialog = ab.show();
	}

	private final void showWidgetColorDialog() {

		final DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		final MColorPickerDialog.OnColorChangedListener l = new MColorPickerDialog.OnColorChangedListener() {

			public void colorChanged(final int color) {

				// The colour is stored first, so any update service started below reads the new
				// value.
				PrefHandler3.setPref_widgetColor(color);
	
				final ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
				// Integer.MAX_VALUE as the limit asks for every running service.
				List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

				boolean isService1Found = false;
				boolean isService2Found = false;
				boolean isService3Found = false;
	
				// Class names are compared so that only the widget update services currently
				// running get a fresh start request; a widget whose service is not running is left
				// alone.
				for (int i=0; i<services.size(); i++){
					if(AppWidget1.UpdateService.class.getName().equals(services.get(i).service.getClassName())){
						isService1Found = true;
					}
					if(AppWidget2.UpdateService.class.getName().equals(services.get(i).service.getClassName())){
						isService2Found = true;
					}
					if(AppWidget3.UpdateService.class.getName().equals(services.get(i).service.getClassName())){
						isService3Found = true;
					}
				}
	
				if(isService1Found){
					Log.i("Service1","found!");
					// Starting a service that is already running delivers a new start command to
					// it rather than creating a second instance.
					Intent forceUpIntent = new Intent(getApplicationContext(),AppWidget1.UpdateService.class);
					getApplicationContext().startService(forceUpIntent);
				}
				else {
					Log.i("Service1","not found!");
				}
	
				if(isService2Found){
					Log.i("Service2","found!");
					Intent forceUpIntent = new Intent(getApplicationContext(),AppWidget2.UpdateService.class);
					getApplicationContext().startService(forceUpIntent);
				}
				else {
					Log.i("Service2","not found!");
				}
	
				if(isService3Found){
					Log.i("Service3","found!");
					Intent forceUpIntent = new Intent(getApplicationContext(),AppWidget3.UpdateService.class);
					getApplicationContext().startService(forceUpIntent);
				}
				else {
					Log.i("Service3","not found!");
				}
	
				// The toast confirms the assignment however many services were found, including
				// none.
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.string_layout_prefs_ToastColorAssignOK),
						Toast.LENGTH_SHORT
						).show();
			}
		};

		this.widget_colorpicker_Dialog = new MColorPickerDialog(this, l, metrics.widthPixels, PrefHandler3.getPref_widgetColor());
		this.widget_colorpicker_Dialog.setTitle("pick a Widgetcolor!");
		this.widget_colorpicker_Dialog.show();

	}
	
	private final void showMonitoringDialog() {
		this.monitoring_pref_dialog = new Monitoring_Pref_Dialog(PrefListActivity.this);
		this.monitoring_pref_dialog.show();
	}

	private final void showResetDialog() {

		final AlertDialog.Builder ab = new AlertDialog.Builder(this);

		// The dialog title reuses the text of list row 7, which is the row that opens this dialog.
		ab.setTitle(this.getResources().getStringArray(R.array.array_layout_prefs_ListItems)[7]);

		// checked states are written into this array by the dialog
		final boolean[] b = new boolean[2];

		ab.setMultiChoiceItems(this.getResources().getStringArray(R.array.array_layout_prefs_reset), b, new DialogInterface.OnMultiChoiceClickListener() {

			public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
			}
		}).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface d, final int choice) {
				// Option 0 resets the preferences. The reset language is applied before
				// initialLayout so the rows load in that language, then the defaults are saved to
				// file and MNotify3 is told to refresh everything.
				if (b[0]) {
					PrefHandler3.resetPreferences(PrefListActivity.this.getApplicationContext());
					((MApp)PrefListActivity.this.getApplication()).switchLanguage(PrefHandler3.getPref_language());
					initialLayout();
					PrefHandler3.saveChanges2File();
					final Intent notifyserviceintent = new Intent(PrefListActivity.this.getApplication(), MNotify3.class);
					notifyserviceintent.putExtra(MNotify3.UPDATEBATTERYEXTRA, MNotify3.UPDATEBATTERYEXTRA_MESSAGE_UPDATE_ALL);
					PrefListActivity.this.startService(notifyserviceintent);
				}
				// Option 1 deletes the stored battery data, calls resetBatteryDatas and saves.
				// When both options are checked, both blocks run in order and the file is saved
				// twice.
				if (b[1]) {
					MApp.BATTDATAHANDLER.deleteAllDatas();
					PrefHandler3.resetBatteryDatas();
					PrefHandler3.saveChanges2File();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface d, final int choice) {
			}
		});
		this.reset_alertDialog = ab.show();
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		// Positions without a case, such as 1 and 2, fall through to default and do nothing.
		switch (position) {
		case 0:
			this.showLanguageDialog();
			break;
		case 3:
			this.showNotifyDialog();
			break;
		case 4:
			this.showTempUnitDialog();
			break;
		case 5:
			this.showWidgetColorDialog();
			break;
		case 6:
			this.showMonitoringDialog();
			break;
		case 7:
			this.showResetDialog();
			break;
		case 8:

			// Wrapping ACTION_SEND in a chooser lets the user pick the mail app; the subject is
			// the app name and version joined by a comma.
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			final String[] recipients = new String[] { this.getString(R.string.app_email), "" };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name) + ", " + this.getString(R.string.app_version));
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			emailIntent.setType("plain/text");
			this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			break;
		case 9:
			final Intent i = new Intent(this, ChangelogActivity.class);
			this.startActivity(i);
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Each dialog field stays null until its dialog is first shown. Any non-null one is
		// cancelled, so no dialog stays attached once the activity stops.
		if (this.change_language_alertDialog != null) {
			this.change_language_alertDialog.cancel();
		}
		if (this.notify_pref_Dialog != null) {
			this.notify_pref_Dialog.cancel();
		}
		if (this.change_tempunit_alertDialog != null) {
			this.change_tempunit_alertDialog.cancel();
		}
		if (this.widget_colorpicker_Dialog != null) {
			this.widget_colorpicker_Dialog.cancel();
		}
		if (this.text_colorpicker_Dialog != null) {
			this.text_colorpicker_Dialog.cancel();
		}
		if (this.reset_alertDialog != null) {
			this.reset_alertDialog.cancel();
		}
		if (this.monitoring_pref_dialog != null) {
			this.monitoring_pref_dialog.cancel();
		}
		super.onStop();
	}

}
