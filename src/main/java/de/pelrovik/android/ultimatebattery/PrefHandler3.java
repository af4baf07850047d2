/*
 * Keeps the app's settings in one XML file in the app's private files directory, and mirrors each
 * value in a static field so that getters read memory and never the file. The constructor must run
 * first because it sets the shared file handle. loadPrefsfromFile then fills the fields from the
 * file, or writes the default list to a new file when the file is absent, unreadable or throws.
 * Setters update both the field and the shared MXMLhandler item list; some also write the whole
 * list to disk at once, while the rest wait for the next save. A stored version number decides
 * whether a one-shot "what's new" flag stays raised.
 */
package de.pelrovik.android.ultimatebattery;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

import de.pelrovik.android.ultimatebattery.receivers.AutostartReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import mxml.MXMLhandler;
import mxml.MXMLitem;

/**
 * All state is static, so every instance and every static call share one file handle, one item
 * list and one set of values; creating a second instance only repoints the file handle.
 */
public class PrefHandler3 {
	private static final String CONFIGFILENAME = "config.xml";

	private static final String LOGPREFIX = "PrefHandler3";

	/**
	 * Null until the constructor runs; loadPrefsfromFile dereferences it, so calling that method
	 * earlier throws a NullPointerException.
	 */
	private static File CONFIGFILE;
	/**
	 * Holds the in-memory item list that becomes the file; setters change it, and saveChanges2File
	 * serializes all of it.
	 */
	private static final MXMLhandler MXMLHANDLER = new MXMLhandler();
	/**
	 * Set after the first load so that later loads are skipped unless forceread is passed; being
	 * static, it spans all instances.
	 */
	private static boolean isConfigAllreadyReaded = false;

	// XML PATHS

	private static final String PATH_VERSION = "config.version";
	/**
	 * Dotted paths name nested XML elements in the config file, one per setting; renaming a path
	 * means a value stored under the old name is no longer read.
	 */
	private static final String PATH_AUTOSTART = "config.app.autostart";
	private static final String PATH_LANGUAGE = "config.app.language";
	private static final String PATH_ISSMALL = "config.app.issmall";
	private static final String PATH_TEMPERATURE = "config.app.temperature";
	private static final String PATH_WIDGETCOLOR = "config.widget.color";
	private static final String PATH_NOTIFICATIONICON = "config.notifyconfig.icon";
	private static final String PATH_NOTIFICATIONTEXTCOLOR = "config.notifyconfig.textcolor";
	private static final String PATH_LASTTIMELOADED = "config.stats.lasttimeloaded";
	private static final String PATH_GRAPH_SHOW_LEVEL = "config.graph.showlevel";
	private static final String PATH_GRAPH_SHOW_TEMP = "config.graph.showtemp";
	private static final String PATH_GRAPH_SHOW_POINTS = "config.graph.showpoints";
	private static final String PATH_GRAPH_AMPM = "config.graph.ampm";
	private static final String PATH_GRAPH_SHOW_LEFT_AXIS = "config.graph.showleftaxis";
	private static final String PATH_GRAPH_SHOW_RIGHT_AXIS = "config.graph.showrightaxis";
	private static final String PATH_SHOWNOTIFICATION = "config.notifyconfig.show";
	private static final String PATH_UPDATESCREEN = "config.app.updatescreen";
	private static final String PATH_MONITORING_ENABLED = "config.monitoring.enabled";
	private static final String PATH_MONITORING_TIME = "config.monitoring.time";

	// HEAD INFORMATIONS
	private static int pre_version = 1;
	/**
	 * Starts true, and is cleared only when the stored version matches version or after
	 * isShowWhatsNewDialog has been read once.
	 */
	private static boolean showWhatsNewDialog = true;

	// STATIC VERSION

	private static final int version = 100842;

	// Other constants

	private static final int pref_widgetColor_std = Color.rgb(200, 200, 200);

	// LOCAL PREFERENCES
	private static final int pref_language_std = 1;
	private static int pref_language;
	/**
	 * "-1" marks that no last-load time is stored; resetBatteryDatas writes the same marker.
	 */
	private static final String pref_LastLoad_std = "-1";
	private static String pref_LastLoad;
	private static final boolean pref_showNotify_std = true;
	private static boolean pref_showNotify;
	private static final boolean pref_autostart_std = true;
	private static boolean pref_autostart;
	private static final boolean pref_updateScreen_std = false;
	private static boolean pref_updateScreen;
	/**
	 * Packed ARGB int as produced by Color.rgb; the default of 200,200,200 with full alpha is
	 * 0xFFC8C8C8, which Integer.toString stores as "-3618616".
	 */
	private static int pref_widgetColor;
	private static final int pref_notifyicon_std = 7;
	private static int pref_notifyicon;
	/**
	 * Color.GREEN is 0xFF00FF00 and is stored as the signed decimal "-16711936", because the high
	 * alpha bits make the int negative.
	 */
	private static final int pref_notifyicontextcolor_std = Color.GREEN;
	private static int pref_notifyicontextcolor;
	/**
	 * 0 selects "°C" in getPref_temperature_symbol; any other value selects "°F".
	 */
	private static final int pref_temperature_std = 0;
	private static int pref_temperature;
	private static final boolean pref_androidissmall_std = false;
	private static boolean pref_androidissmall;
	private static final boolean pref_graph_show_level_std = true;
	private static boolean pref_graph_show_level;
	private static final boolean pref_graph_show_temp_std = true;
	private static boolean pref_graph_show_temp;
	private static final boolean pref_graph_show_points_std = true;
	private static boolean pref_graph_show_points;
	private static final boolean pref_graph_ampm_std = false;
	private static boolean pref_graph_ampm;
	private static final boolean pref_graph_show_leftAxis_std = true;
	private static boolean pref_graph_show_leftAxis;
	private static final boolean pref_graph_show_rightAxis_std = false;
	private static boolean pref_graph_show_rightAxis;
	private static final boolean pref_monitoring_enabled_std = true;
	private static boolean pref_monitoring_enabled;
	/**
	 * Days of history kept; getPref_monitoring_time_cut turns this into a cutoff timestamp.
	 */
	private static final int pref_monitoring_time_std = 7;
	// -1 = UNLIMITED TIME
	private static int pref_monitoring_time;

	// STD VALUES
	private static final ArrayList<MXMLitem> STD_CONFIG_LIST = new ArrayList<MXMLitem>(
			Arrays.asList(new MXMLitem(PATH_VERSION, Integer.toString(version)), new MXMLitem(PATH_AUTOSTART,
					Boolean.toString(pref_autostart_std)), new MXMLitem(PATH_UPDATESCREEN, Boolean
					.toString(pref_updateScreen_std)), new MXMLitem(PATH_LANGUAGE,
					Integer.toString(pref_language_std)), new MXMLitem(PATH_ISSMALL, Boolean
					.toString(pref_androidissmall_std)), new MXMLitem(PATH_TEMPERATURE,
					Integer.toString(pref_temperature_std)),
					new MXMLitem(PATH_WIDGETCOLOR, Integer.toString(pref_widgetColor_std)),
					new MXMLitem(PATH_SHOWNOTIFICATION, Boolean.toString(pref_showNotify_std)),
					new MXMLitem(PATH_NOTIFICATIONICON, Integer.toString(pref_notifyicon_std)),
					new MXMLitem(PATH_NOTIFICATIONTEXTCOLOR, Integer.toString(pref_notifyicontextcolor_std)),
					new MXMLitem(PATH_LASTTIMELOADED, pref_LastLoad_std),
					new MXMLitem(PATH_GRAPH_SHOW_LEVEL, Boolean.toString(pref_graph_show_level_std)),
					new MXMLitem(PATH_GRAPH_SHOW_TEMP, Boolean.toString(pref_graph_show_temp_std)),
					new MXMLitem(PATH_GRAPH_SHOW_POINTS, Boolean.toString(pref_graph_show_points_std)),
					new MXMLitem(PATH_GRAPH_AMPM, Boolean.toString(pref_graph_ampm_std)),
					new MXMLitem(PATH_GRAPH_SHOW_LEFT_AXIS, Boolean.toString(pref_graph_show_leftAxis_std)),
					new MXMLitem(PATH_GRAPH_SHOW_RIGHT_AXIS, Boolean.toString(pref_graph_show_rightAxis_std)),
					new MXMLitem(PATH_MONITORING_ENABLED, Boolean.toString(pref_monitoring_enabled_std)),
					new MXMLitem(PATH_MONITORING_TIME, Integer.toString(pref_monitoring_time_std))));

	/**
	 * Rebuilds the handler's item list from STD_CONFIG_LIST in that list's order, writes it as the
	 * whole file, then copies each default into its field so memory matches disk. Because the
	 * template carries the current version, a file made here compares equal on the next load.
	 * showWhatsNewDialog is not touched here, so it keeps whatever value it had.
	 */
	private static final synchronized void createNewConfigFile() {
		// Clearing first drops any items read or set earlier, so the new file holds exactly the
		// template entries.
		MXMLHANDLER.resetItemlist();

		for (MXMLitem item : STD_CONFIG_LIST) {
			MXMLHANDLER.addElement(item.getPath(), item.getValue());
		}

		// Saved before the fields are assigned; the field values below do not depend on whether
		// this write succeeds.
		MXMLHANDLER.save2XMLFile(CONFIGFILE);

		// write std to var
		pref_language = pref_language_std;
		pref_LastLoad = pref_LastLoad_std;
		pref_showNotify = pref_showNotify_std;
		pref_autostart = pref_autostart_std;
		pref_updateScreen = pref_updateScreen_std;
		pref_widgetColor = pref_widgetColor_std;
		pref_notifyicon = pref_notifyicon_std;
		pref_notifyicontextcolor = pref_notifyicontextcolor_std;
		pref_temperature = pref_temperature_std;
		pref_androidissmall = pref_androidissmall_std;
		pref_graph_show_level = pref_graph_show_level_std;
		pref_graph_show_temp = pref_graph_show_temp_std;
		pref_graph_show_points = pref_graph_show_points_std;
		pref_graph_ampm = pref_graph_ampm_std;
		pref_graph_show_leftAxis = pref_graph_show_leftAxis_std;
		pref_graph_show_rightAxis = pref_graph_show_rightAxis_std;
		pref_monitoring_enabled = pref_monitoring_enabled_std;
		pref_monitoring_time = pref_monitoring_time_std;

		// Logged on every path that reaches this method, including a reset or a read failure, not
		// only a missing file.
		Log.i(LOGPREFIX, "Datei wurde nicht gefunden und wird daher neu erstellt");
	}

	/**
	 * Serializes the handler's entire current item list, so pending changes from setters that do
	 * not save on their own are written here too.
	 */
	public static final synchronized void saveChanges2File() {
		MXMLHANDLER.save2XMLFile(CONFIGFILE);
		Log.i(LOGPREFIX, "Änderungen gespeichert:");
		for (MXMLitem item : MXMLHANDLER.getItemList()) {
			Log.i(item.getPath(), item.getValue());
		}
	}

	/**
	 * Only resolves the file handle inside getFilesDir(); nothing is read until loadPrefsfromFile.
	 */
	public PrefHandler3(Context context) {
		// get pointer to filesystem
		File root = context.getFilesDir();

		// create handler to file
		CONFIGFILE = new File(root, CONFIGFILENAME);

	}

	/**
	 * Loads at most once per process unless forceread is true. A readable file fills each field,
	 * with its std value passed as the fallback argument. A false readFile result, a missing file
	 * or any exception leads to a fresh default file instead. Afterwards every handler item is
	 * logged and the loaded flag is set, on the fallback paths as well.
	 */
	public final synchronized void loadPrefsfromFile(Context context, boolean forceread) {
		// if isconfigreaded is true, doesn't read it new

		if (isConfigAllreadyReaded == false || forceread == true) {
			if (CONFIGFILE.exists()) {
				//read file

				try {
					// A false return is handled like a missing file: a new default file is written
					// in its place.
					if (MXMLHANDLER.readFile(CONFIGFILE) == false)
					{
						createNewConfigFile();

					}
					else
					{
						// The fallback is pre_version's current value, 1 on a first load; if the
						// handler returns it, 1 differs from 100842 and the what's new flag stays
						// raised.
						pre_version = MXMLHANDLER.getIntValue(PATH_VERSION, pre_version);

						// Each remaining setting is read the same way, with its std constant as
						// the fallback.
						pref_language = MXMLHANDLER.getIntValue(PATH_LANGUAGE, pref_language_std);

						pref_LastLoad = MXMLHANDLER.getStringValue(PATH_LASTTIMELOADED, pref_LastLoad_std);

						pref_showNotify = MXMLHANDLER.getBoolValue(PATH_SHOWNOTIFICATION, pref_showNotify_std);

						pref_autostart = MXMLHANDLER.getBoolValue(PATH_AUTOSTART, pref_autostart_std);

						pref_updateScreen = MXMLHANDLER.getBoolValue(PATH_UPDATESCREEN, pref_updateScreen_std);

						pref_widgetColor = MXMLHANDLER.getIntValue(PATH_WIDGETCOLOR, pref_widgetColor_std);

						pref_notifyicon = MXMLHANDLER.getIntValue(PATH_NOTIFICATIONICON, pref_notifyicon_std);

						pref_notifyicontextcolor = MXMLHANDLER.getIntValue(PATH_NOTIFICATIONTEXTCOLOR,
								pref_notifyicontextcolor_std);

						pref_temperature = MXMLHANDLER.getIntValue(PATH_TEMPERATURE, pref_temperature_std);

						pref_androidissmall = MXMLHANDLER.getBoolValue(PATH_ISSMALL, pref_androidissmall_std);

						pref_graph_show_level = MXMLHANDLER.getBoolValue(PATH_GRAPH_SHOW_LEVEL,
								pref_graph_show_level_std);

						pref_graph_show_temp = MXMLHANDLER.getBoolValue(PATH_GRAPH_SHOW_TEMP, pref_graph_show_temp_std);

						pref_graph_show_points = MXMLHANDLER.getBoolValue(PATH_GRAPH_SHOW_POINTS,
								pref_graph_show_points_std);

						pref_graph_ampm = MXMLHANDLER.getBoolValue(PATH_GRAPH_AMPM, pref_graph_ampm_std);

						pref_graph_show_leftAxis = MXMLHANDLER.getBoolValue(PATH_GRAPH_SHOW_LEFT_AXIS,
								pref_graph_show_leftAxis_std);

						pref_graph_show_rightAxis = MXMLHANDLER.getBoolValue(PATH_GRAPH_SHOW_RIGHT_AXIS,
								pref_graph_show_rightAxis_std);

						pref_monitoring_enabled = MXMLHANDLER.getBoolValue(PATH_MONITORING_ENABLED,
								pref_monitoring_enabled_std);

						pref_monitoring_time = MXMLHANDLER.getIntValue(PATH_MONITORING_TIME, pref_monitoring_time_std);

						// Equal versions clear the flag; otherwise the current version is written
						// back and saved at once, so the dialog shows only on the first load after
						// a version change. For example, a stored 100841 against 100842 stores
						// "100842" and leaves the flag true.
						if (version == pre_version) {
							showWhatsNewDialog = false;
						} else {
							Log.i(LOGPREFIX, "Neue Version entdeckt. WhatsNewDialog wird angezeigt!");
							MXMLHANDLER.setValue(PATH_VERSION, Integer.toString(version));
							saveChanges2File();
						}

					}


				} catch (Exception e) {
					// Any exception while reading, including one from a value getter, lands here;
					// the file is deleted and rebuilt, so all stored settings revert to defaults.
					e.printStackTrace();
					// recreate file
					CONFIGFILE.delete();
					createNewConfigFile();
				}

			} else {
				// create file
				createNewConfigFile();
			}

			// Logs the handler's items, which after a fallback are the template defaults.
			Log.i(LOGPREFIX, "folgende Daten eingelesen:");
			for (MXMLitem item : MXMLHANDLER.getItemList()) {
				Log.i(item.getPath(), item.getValue());
			}
			// Set on every branch, so a failed read is not retried until forceread is passed.
			isConfigAllreadyReaded = true;
		}

	}

	/**
	 * Restores every setting to its default in both the fields and the handler, and calls
	 * setPref_autostart, which re-enables the receiver component and saves once.
	 * createNewConfigFile then clears the item list and writes the template, so the file ends with
	 * all defaults, including the last-load value that this block never sets.
	 */
	public final synchronized static void resetPreferences(Context context) {
		// XML
		pref_language = pref_language_std;
		MXMLHANDLER.setValue(PATH_LANGUAGE, Integer.toString(pref_language));

		pref_showNotify = pref_showNotify_std;
		MXMLHANDLER.setValue(PATH_SHOWNOTIFICATION, Boolean.toString(pref_showNotify));

		pref_autostart = pref_autostart_std;
		MXMLHANDLER.setValue(PATH_AUTOSTART, Boolean.toString(pref_autostart));
		// Needed for its side effect on the package manager: only setPref_autostart changes the
		// receiver's enabled state.
		setPref_autostart(pref_autostart, context);

		pref_updateScreen = pref_updateScreen_std;
		MXMLHANDLER.setValue(PATH_UPDATESCREEN, Boolean.toString(pref_updateScreen));

		pref_widgetColor = pref_widgetColor_std;
		MXMLHANDLER.setValue(PATH_WIDGETCOLOR, Integer.toString(pref_widgetColor));

		pref_notifyicon = pref_notifyicon_std;
		MXMLHANDLER.setValue(PATH_NOTIFICATIONICON, Integer.toString(pref_notifyicon));

		pref_notifyicontextcolor = pref_notifyicontextcolor_std;
		MXMLHANDLER.setValue(PATH_NOTIFICATIONTEXTCOLOR, Integer.toString(pref_notifyicontextcolor));

		pref_temperature = pref_temperature_std;
		MXMLHANDLER.setValue(PATH_TEMPERATURE, Integer.toString(pref_temperature));

		pref_androidissmall = pref_androidissmall_std;
		MXMLHANDLER.setValue(PATH_ISSMALL, Boolean.toString(pref_androidissmall));

		pref_graph_show_level = pref_graph_show_level_std;
		MXMLHANDLER.setValue(PATH_GRAPH_SHOW_LEVEL, Boolean.toString(pref_graph_show_level));

		pref_graph_show_temp = pref_graph_show_temp_std;
		MXMLHANDLER.setValue(PATH_GRAPH_SHOW_TEMP, Boolean.toString(pref_graph_show_temp));

		pref_graph_show_points = pref_graph_show_points_std;
		MXMLHANDLER.setValue(PATH_GRAPH_SHOW_POINTS, Boolean.toString(pref_graph_show_points));

		pref_graph_ampm = pref_graph_ampm_std;
		MXMLHANDLER.setValue(PATH_GRAPH_AMPM, Boolean.toString(pref_graph_ampm));

		pref_graph_show_leftAxis = pref_graph_show_leftAxis_std;
		MXMLHANDLER.setValue(PATH_GRAPH_SHOW_LEFT_AXIS, Boolean.toString(pref_graph_show_leftAxis));

		pref_graph_show_rightAxis = pref_graph_show_rightAxis_std;
		MXMLHANDLER.setValue(PATH_GRAPH_SHOW_RIGHT_AXIS, Boolean.toString(pref_graph_show_rightAxis));

		pref_monitoring_enabled = pref_monitoring_enabled_std;
		MXMLHANDLER.setValue(PATH_MONITORING_ENABLED, Boolean.toString(pref_monitoring_enabled));

		pref_monitoring_time = pref_monitoring_time_std;
		MXMLHANDLER.setValue(PATH_MONITORING_TIME, Integer.toString(pref_monitoring_time));

		// recreate file with defaults
		CONFIGFILE.delete();
		// Runs after the block above, so its field assignments match the ones already made there.
		createNewConfigFile();
	}

	/**
	 * Clears the recorded last-load time and the app's monitor and remaining-time data, then seeds
	 * the chart with one level point and one temperature point stamped now. The handler change is
	 * not saved here; it reaches disk on the next saveChanges2File, or is dropped if the item list
	 * is rebuilt first.
	 */
	public final static void resetBatteryDatas() {
		// XML
		pref_LastLoad = "-1";
		MXMLHANDLER.setValue(PATH_LASTTIMELOADED, pref_LastLoad);

		// VARIABLES IN MAPP RESET
		MApp.battery_lasttimeloaded = pref_LastLoad;
		MApp.clearMonitor();
		MApp.clearResttime();

		// CHARTVIEW
		Date date = new Date();

		// The level is copied from MApp.battery_level so that the chart's current value and the
		// new point agree.
		MApp.MCHART.level = MApp.battery_level;
		MApp.MCHART.getChartView()
				.addEntry_Level(date, MApp.MCHART.level);

		// battery_temp is in tenths of a degree: 315 becomes 31.5, as in the monitoring dialog.
		MApp.MCHART.temperature = (float) MApp.battery_temp / 10;
		MApp.MCHART.getChartView()
				.addEntry_Temperature(date, MApp.MCHART.temperature);

		// Forces a redraw so the added entries appear.
		MApp.MCHART.getChartView()
				.invalidate();
	}

	public final static int getPref_language() {
		return pref_language;
	}

	/**
	 * Setters of this form change the handler item first, then the field, then write the whole
	 * file.
	 */
	public final static void setPref_language(int settingPref_language) {
		MXMLHANDLER.setValue(PATH_LANGUAGE, Integer.toString(settingPref_language));
		pref_language = settingPref_language;
		saveChanges2File();
	}

	public final static String getPref_LastLoad() {
		return pref_LastLoad;
	}

	/**
	 * Accepts any string; "-1" is the marker used for no stored time.
	 */
	public final static void setPref_LastLoad(String settingPref_LastLoad) {
		MXMLHANDLER.setValue(PATH_LASTTIMELOADED, settingPref_LastLoad);
		pref_LastLoad = settingPref_LastLoad;
		saveChanges2File();
	}

	public final static boolean isPref_showNotify() {
		return pref_showNotify;
	}

	public final static void setPref_showNotify(boolean settingPref_showNotify) {
		MXMLHANDLER.setValue(PATH_SHOWNOTIFICATION, Boolean.toString(settingPref_showNotify));
		pref_showNotify = settingPref_showNotify;
		saveChanges2File();
	}

	public final static boolean isPref_autostart() {
		return pref_autostart;
	}

	/**
	 * Saves the choice, then enables or disables the AutostartReceiver component through the
	 * package manager so the receiver follows the setting.
	 */
	public final static void setPref_autostart(boolean settingPref_autostart, Context context) {
		MXMLHANDLER.setValue(PATH_AUTOSTART, Boolean.toString(settingPref_autostart));
		pref_autostart = settingPref_autostart;
		saveChanges2File();

		int pmReceiverStat;

		if (settingPref_autostart) {
			pmReceiverStat = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		} else {
			pmReceiverStat = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}

		// The switch only logs; both branches reach the same call below.
		switch (pmReceiverStat) {
		case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
			Log.i("Autostart", "Set2Enabled");
			break;
		case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
			Log.i("Autostart", "Set2Disabled");
			break;

		}

		// DONT_KILL_APP keeps the app process running while the state changes.
		context.getPackageManager()
				.setComponentEnabledSetting(new ComponentName(context, AutostartReceiver.class), pmReceiverStat, PackageManager.DONT_KILL_APP);

	}

	public final static int getPref_widgetColor() {
		return pref_widgetColor;
	}

	public final static void setPref_widgetColor(int settingPref_widgetColor) {
		MXMLHANDLER.setValue(PATH_WIDGETCOLOR, Integer.toString(settingPref_widgetColor));
		pref_widgetColor = settingPref_widgetColor;
		saveChanges2File();
	}

	public final static int getPref_notifyicon() {
		return pref_notifyicon;
	}

	public final static void setPref_notifyicon(int settingPref_notifyicon) {
		MXMLHANDLER.setValue(PATH_NOTIFICATIONICON, Integer.toString(settingPref_notifyicon));
		pref_notifyicon = settingPref_notifyicon;
		saveChanges2File();
	}

	public final static int getPref_notifyicontextcolor() {
		return pref_notifyicontextcolor;
	}

	public final static void setPref_notifyicontextcolor(int settingPref_notifyicontextcolor) {
		MXMLHANDLER.setValue(PATH_NOTIFICATIONTEXTCOLOR, Integer.toString(settingPref_notifyicontextcolor));
		pref_notifyicontextcolor = settingPref_notifyicontextcolor;
		saveChanges2File();
	}

	public final static int getPref_temperature() {
		return pref_temperature;
	}

	/**
	 * Read-once: returns the current flag and clears it, so only the first caller after a load can
	 * see true.
	 */
	public final static boolean isShowWhatsNewDialog() {
		boolean value = showWhatsNewDialog;
		showWhatsNewDialog = false;
		return value;
	}

	/**
	 * Only 0 yields Celsius; any other stored value, not just 1, shows Fahrenheit.
	 */
	public final static String getPref_temperature_symbol() {
		return pref_temperature == 0 ? "°C" : "°F";
	}

	public final static void setPref_temperature(int pref_temperaturesetting) {
		MXMLHANDLER.setValue(PATH_TEMPERATURE, Integer.toString(pref_temperaturesetting));
		pref_temperature = pref_temperaturesetting;
		saveChanges2File();
	}

	public final static boolean isPref_androidissmall() {
		return pref_androidissmall;
	}

	public final static void setPref_androidissmall(boolean pref_androidissmallsetting) {
		MXMLHANDLER.setValue(PATH_ISSMALL, Boolean.toString(pref_androidissmallsetting));
		pref_androidissmall = pref_androidissmallsetting;
		saveChanges2File();
	}

	public final static boolean isPref_graph_show_level() {
		return pref_graph_show_level;
	}

	/**
	 * Unlike the earlier setters, this one and the other graph and monitoring setters do not save;
	 * the change stays in memory until a later saveChanges2File writes the whole list.
	 */
	public final static void setPref_graph_show_level(boolean pref_graph_show_levelSetting) {
		MXMLHANDLER.setValue(PATH_GRAPH_SHOW_LEVEL, Boolean.toString(pref_graph_show_levelSetting));
		pref_graph_show_level = pref_graph_show_levelSetting;
	}

	public final static boolean isPref_graph_show_temp() {
		return pref_graph_show_temp;
	}

	public final static void setPref_graph_show_temp(boolean pref_graph_show_tempSetting) {
		MXMLHANDLER.setValue(PATH_GRAPH_SHOW_TEMP, Boolean.toString(pref_graph_show_tempSetting));
		pref_graph_show_temp = pref_graph_show_tempSetting;
	}

	public final static boolean isPref_graph_show_points() {
		return pref_graph_show_points;
	}

	public final static void setPref_graph_show_points(boolean pref_graph_show_pointsSetting) {
		MXMLHANDLER.setValue(PATH_GRAPH_SHOW_POINTS, Boolean.toString(pref_graph_show_pointsSetting));
		pref_graph_show_points = pref_graph_show_pointsSetting;
	}

	public final static boolean isPref_graph_ampm() {
		return pref_graph_ampm;
	}

	public final static void setPref_graph_ampm(boolean pref_graph_ampmSetting) {
		MXMLHANDLER.setValue(PATH_GRAPH_AMPM, Boolean.toString(pref_graph_ampmSetting));
		pref_graph_ampm = pref_graph_ampmSetting;
	}

	public final static boolean isPref_graph_show_leftAxis() {
		return pref_graph_show_leftAxis;
	}

	public final static void setPref_graph_show_leftAxis(boolean pref_graph_show_leftAxisSetting) {
		MXMLHANDLER.setValue(PATH_GRAPH_SHOW_LEFT_AXIS, Boolean.toString(pref_graph_show_leftAxisSetting));
		pref_graph_show_leftAxis = pref_graph_show_leftAxisSetting;
	}

	public final static boolean isPref_graph_show_rightAxis() {
		return pref_graph_show_rightAxis;
	}

	public final static void setPref_graph_show_rightAxis(boolean pref_graph_show_rightAxisSetting) {
		MXMLHANDLER.setValue(PATH_GRAPH_SHOW_RIGHT_AXIS, Boolean.toString(pref_graph_show_rightAxisSetting));
		pref_graph_show_rightAxis = pref_graph_show_rightAxisSetting;
	}

	public final static boolean isPref_monitoring_enabled() {
		return pref_monitoring_enabled;
	}

	public final static void setPref_monitoring_enabled(boolean pref_monitoring_enabledSetting) {
		MXMLHANDLER.setValue(PATH_MONITORING_ENABLED, Boolean.toString(pref_monitoring_enabledSetting));
		pref_monitoring_enabled = pref_monitoring_enabledSetting;
	}

	/**
	 * Returns the boxed field; -1 means no time limit.
	 */
	public final static Integer getPref_monitoring_time() {
		return pref_monitoring_time;
	}

	/**
	 * Returns -1L for unlimited; otherwise returns now minus the kept days in milliseconds. For
	 * example, 7 days gives 7 × 86,400,000 = 604,800,000 ms before now. The 24L factor makes the
	 * product a long; with int math, 30 days (2,592,000,000 ms) would overflow past
	 * Integer.MAX_VALUE.
	 */
	public final static Long getPref_monitoring_time_cut() {
		return (pref_monitoring_time == -1 ? -1L : new Date().getTime() - (pref_monitoring_time * 24L * 60L * 60L * 1000L));
	}

	/**
	 * Any int is stored; only -1 is treated specially by the cutoff, and other negative values
	 * would give a cutoff in the future.
	 */
	public final static void setPref_monitoring_time(int pref_monitoring_timeSetting) {
		MXMLHANDLER.setValue(PATH_MONITORING_TIME, Integer.toString(pref_monitoring_timeSetting));
		pref_monitoring_time = pref_monitoring_timeSetting;
	}

	public final static boolean isPref_updateScreen() {
		return pref_updateScreen;
	}

	/**
	 * Saves immediately, like the other non-graph setters.
	 */
	public final static void setPref_updateScreen(boolean settingPref_updateScreen) {
		MXMLHANDLER.setValue(PATH_UPDATESCREEN, Boolean.toString(settingPref_updateScreen));
		pref_updateScreen = settingPref_updateScreen;
		saveChanges2File();
	}

}
