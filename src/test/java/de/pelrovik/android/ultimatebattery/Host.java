package de.pelrovik.android.ultimatebattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import de.pelrovik.android.ultimatebattery.widget.AppWidget1;
import de.pelrovik.android.ultimatebattery.widget.AppWidget2;
import de.pelrovik.android.ultimatebattery.widget.AppWidget3;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part that a phone plays for the app: it creates the services the app asks for and
 * delivers their start commands, sends battery broadcasts, launches the launcher activity and
 * follows the app to the screens it opens. Robolectric keeps the app's static fields between
 * tests, so newProcess() clears what a new process would start without.
 */
public final class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private final Map<Activity, ActivityController<Activity>> activities = new LinkedHashMap<Activity, ActivityController<Activity>>();
	private int startId = 0;

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates each service the app asked for, once, and hands it every start and stop request. */
	@SuppressWarnings("unchecked")
	public void runServices() {
		idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				try {
					controller = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, controller);
				reportRunningServices();
			}
			controller.withIntent(intent).startCommand(0, ++startId);
			idle();
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
			if (controller != null) {
				reportRunningServices();
				controller.destroy();
			}
		}
	}

	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(type.getName());
		return controller == null ? null : type.cast(controller.get());
	}

	private void reportRunningServices() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, name);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	/** The sticky ACTION_BATTERY_CHANGED broadcast that a phone sends on each battery change. */
	public void battery(int level, int temperatureTenths, int millivolts, int plugged) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
		intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatureTenths);
		intent.putExtra(BatteryManager.EXTRA_VOLTAGE, millivolts);
		intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		intent.putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING);
		intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
		app.sendStickyBroadcast(intent);
		runServices();
	}

	/**
	 * The home screen's part that Robolectric leaves out: an update for a provider reaches each of
	 * its placed widgets. Tests with widgets name it in their @Config shadows.
	 */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** Places a widget on the home screen: the provider gets onUpdate, and its service requests are run. */
	public int placeWidget(Class<? extends AppWidgetProvider> provider, int layout) {
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
		runServices();
		return id;
	}

	/** The home screen's periodic update: the provider of the widget gets onUpdate again. */
	public void updateWidget(int id) {
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id });
		shadowOf(AppWidgetManager.getInstance(app)).getAppWidgetProviderFor(id).onReceive(app, update);
		runServices();
	}

	/** Removes a widget from the home screen: its provider gets the deletion. */
	public void removeWidget(int id) {
		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		shadowOf(AppWidgetManager.getInstance(app)).getAppWidgetProviderFor(id).onReceive(app, deleted);
		runServices();
	}

	/** Starts the launcher activity from the manifest and follows it to the screen it opens. */
	public Activity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return follow(start(launcher).get());
	}

	/** Starts the activity that the given one asked for. */
	public Activity follow(Activity from) {
		return start(shadowOf(from).getNextStartedActivity()).get();
	}

	@SuppressWarnings("unchecked")
	public ActivityController<Activity> start(Intent intent) {
		try {
			Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
			activities.put(controller.get(), controller);
			idle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns to an activity that another one covered: it is stopped, then restarted and resumed. */
	public void backTo(Activity activity) {
		activities.get(activity).pause().stop().restart().start().resume();
		idle();
	}

	/** What a screen shows: each visible text, prefixed with its view id where it has one. */
	public static String screenText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
			out.append(id).append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Runs MApp.onCreate again, as a new process of the app would. */
	public void restart() {
		newProcess();
		services.clear();
		((MApp) app).onCreate();
	}

	/** Sets the static fields that outlive a test in Robolectric back to a new process's values. */
	public static void newProcess() {
		set(PrefHandler3.class, "isConfigAllreadyReaded", false);
		set(PrefHandler3.class, "showWhatsNewDialog", true);
		set(PrefHandler3.class, "pre_version", 1);
		set(de.pelrovik.android.ultimatebattery.notify.MNotify3.class, "isRunning", false);
		set(de.pelrovik.android.ultimatebattery.receivers.ScreenReceiver.class, "isScreenOn", true);
		set(OverviewActivity.class, "issmall", false);
		MApp.isScreenOn = true;
		MApp.battery_lasttimeloaded = "-1";
		MApp.battery_time_plugout = -1;
		MApp.battery_level = 0;
		MApp.battery_temp = 0;
		MApp.battery_voltage = 0;
		MApp.battery_plugged = 0;
		MApp.battery_status = 0;
		MApp.battery_typ = null;
		MApp.ResetBattery_restTime();
		for (Class<?> widget : new Class<?>[] { AppWidget1.class, AppWidget2.class, AppWidget3.class }) {
			set(widget, "count_widgets", 0);
		}
	}

	private static void set(Class<?> type, String field, Object value) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
