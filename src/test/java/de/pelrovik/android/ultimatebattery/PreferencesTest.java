/*
 * Drives the preferences list that the overview's button opens, and checks each row's text, its
 * dialog and the setting the dialog stores. Rows are built through the list adapter and clicked
 * through performItemClick. Each click is followed by Host.idle, so the dialog exists before the
 * latest one is looked up. The host runs pending services before an action, so that
 * lastStartedService sees only what that action sent. Each test starts from the overview with the
 * battery at level 80 and ends with Host.newProcess.
 */
package de.pelrovik.android.ultimatebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import customclasses.MColorPickerDialog;

import de.pelrovik.android.ultimatebattery.notify.MNotify3;
import de.pelrovik.android.ultimatebattery.widget.AppWidget1;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.pelrovik.android.ultimatebattery.receivers.AutostartReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Host host = new Host();
	private Activity overview;
	private ListActivity prefs;

	@Before
	public void openPreferences() {
		// The second argument is read in tenths of a degree: resetDoesWhatIsTicked expects 265 to
		// appear as 26.5.
		host.battery(80, 250, 4000, 0);
		overview = host.launch();
		// Clears dialogs left over from launching, so getLatestAlertDialog later returns only
		// dialogs opened from the list.
		ShadowAlertDialog.reset();
		overview.findViewById(R.id.Button_GoPreferences).performClick();
		prefs = (ListActivity) host.follow(overview);
	}

	@After
	public void newProcess() {
		Host.newProcess();
	}

	private View row(int position) {
		ListView list = prefs.getListView();
		// Passing no view to recycle builds a fresh row, so the result shows how that position is
		// bound right now.
		return list.getAdapter().getView(position, null, list);
	}

	private String rowText(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private AlertDialog clickRow(int position) {
		ListView list = prefs.getListView();
		list.performItemClick(null, position, position);
		// Lets the work of the click finish before the latest dialog is read.
		Host.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Host.idle();
	}

	/** Opens a row's dialog, picks an item and presses Ok. */
	private void choose(int row, int item) {
		AlertDialog dialog = clickRow(row);
		// clickOnItem only selects an item. Nothing is stored until the positive button is
		// pressed, as okWithoutAChangeAndCancelStoreNothing expects.
		shadowOf(dialog).clickOnItem(item);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void listShowsTenRowsAndItsCheckboxesStoreTheirSetting() {
		assertEquals("Preferences", prefs.getTitle().toString());
		// The tests below use these rows: 0 language, 1 autostart, 2 screen on, 3 notification, 4
		// temperature unit, 5 widget colour, 7 reset, 8 contact and 9 changelog.
		assertEquals(10, prefs.getListAdapter().getCount());
		assertEquals("Language", rowText(0, R.id.label));
		assertEquals("English", rowText(0, R.id.subtext));
		assertEquals("°C", rowText(4, R.id.subtext));
		assertEquals("Questions and ideas are welcome\nmail: feedback@mail.example", rowText(8, R.id.subtext));
		// The contact row hides its checkbox but keeps its space: INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row(8).findViewById(R.id.pref_List_CheckBox).getVisibility());
		// The widget colour row has no subtext view at all, so its view is a useful one to hand
		// back to a row that needs a subtext.
		assertNull(row(5).findViewById(R.id.subtext));
		// scrolling hands a row back for another position: row 1 keeps its subtext
		View recycled = prefs.getListView().getAdapter().getView(1, row(5), prefs.getListView());
		assertEquals("Start the notification when the phone boots", ((TextView) recycled.findViewById(R.id.subtext)).getText().toString());
		// the autostart row handed to the screen row: binding its box leaves autostart as it is
		prefs.getListView().getAdapter().getView(2, recycled, prefs.getListView());
		// Autostart starts out true, so a listener fired by rebinding the box would have switched
		// it to false.
		assertTrue(PrefHandler3.isPref_autostart());

		CheckBox autostart = (CheckBox) row(1).findViewById(R.id.pref_List_CheckBox);
		assertTrue(autostart.isChecked());
		autostart.performClick();
		assertFalse(PrefHandler3.isPref_autostart());
		// Turning autostart off is expected to disable the boot receiver component as well, not
		// only the stored flag.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				host.app.getPackageManager().getComponentEnabledSetting(new ComponentName(host.app, AutostartReceiver.class)));

		CheckBox screenOn = (CheckBox) row(2).findViewById(R.id.pref_List_CheckBox);
		assertFalse(screenOn.isChecked());
		screenOn.performClick();
		assertTrue(PrefHandler3.isPref_updateScreen());
		// A freshly built row reads the stored value back, so the checked state belongs to the
		// setting and not only to the box that was clicked.
		assertTrue(((CheckBox) row(2).findViewById(R.id.pref_List_CheckBox)).isChecked());
	}

	@Test
	public void languageOkRebuildsTheListAndTheOverviewInGerman() {
		// Item 0 is German: the list, its title and, after going back, the overview all switch
		// language.
		choose(0, 0);
		assertEquals(0, PrefHandler3.getPref_language());
		assertEquals("Sprache", rowText(0, R.id.label));
		assertEquals("Deutsch", rowText(0, R.id.subtext));
		assertEquals("Einstellungen", prefs.getTitle().toString());

		prefs.finish();
		// The overview is expected to have rebuilt its texts by the time it is back on screen.
		host.backTo(overview);
		String shown = Host.screenText(overview.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Ladestand:\n") && shown.contains("Button_GoPreferences: Einstellungen"));

		// Item 2 gives French labels and title.
		choose(0, 2);
		assertEquals("Langue", rowText(0, R.id.label));
		assertEquals("Réglages", prefs.getTitle().toString());
	}

	@Test
	public void okWithoutAChangeAndCancelStoreNothing() {
		AlertDialog dialog = clickRow(0);
		// Ok is pressed while the current item, English, is still selected.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog = clickRow(0);
		// German is picked and then cancelled, which must leave language at 1.
		shadowOf(dialog).clickOnItem(0);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, PrefHandler3.getPref_language());
		// No LanguageChangedEvent broadcast may be sent for an unchanged or cancelled choice
		// either.
		for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
			assertFalse("LanguageChangedEvent".equals(sent.getAction()));
		}

		// The temperature row behaves the same way: Ok on the current °C keeps 0.
		dialog = clickRow(4);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, PrefHandler3.getPref_temperature());
	}

	@Test
	public void temperatureUnitOkStoresFahrenheit() {
		choose(4, 1);
		assertEquals(1, PrefHandler3.getPref_temperature());
		assertEquals("°F", rowText(4, R.id.subtext));
		// Changing the unit is expected to mark the chart view as not initialised.
		assertFalse(MApp.MCHART.getChartView().isInitialized);
	}

	/** The last service start that the host has not handled yet. */
	private Intent lastStartedService() {
		List<Intent> started = shadowOf(host.app).getAllStartedServices();
		// Returns null when nothing has been started since the host last handled the started
		// services.
		return started.isEmpty() ? null : started.get(started.size() - 1);
	}

	private Dialog notificationDialog() {
		// Row 3 opens a plain Dialog rather than an AlertDialog, so ShadowDialog is needed to find
		// it.
		prefs.getListView().performItemClick(null, 3, 3);
		Host.idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void notificationDialogSwitchesTheNotificationAndStoresTheIconSet() {
		Dialog dialog = notificationDialog();
		CheckBox show = (CheckBox) dialog.findViewById(R.id.CheckBox_ShowNofitication);
		Spinner colors = (Spinner) dialog.findViewById(R.id.Spinner_NotifyColors);
		assertTrue(show.isChecked());
		// Spinner position 7 is selected by default. Plain colours come as ColorDrawable (item 1
		// is red), while item 7 uses a gradient.
		assertEquals(7, colors.getSelectedItemPosition());
		assertEquals(Color.RED, ((ColorDrawable) colors.getAdapter().getView(1, null, colors).getBackground()).getColor());
		assertTrue(colors.getAdapter().getView(7, null, colors).getBackground() instanceof GradientDrawable);

		// Handles earlier starts, so lastStartedService below sees only the start sent by this
		// click.
		host.runServices();
		show.performClick();
		assertFalse(PrefHandler3.isPref_showNotify());
		// Hiding the notification hides its options with INVISIBLE.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tableLayout1).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.Button_ChangeForegroundColor).getVisibility());
		Intent told = lastStartedService();
		assertEquals(MNotify3.class.getName(), told.getComponent().getClassName());
		// Switching the notification off sends no UPDATEBATTERYEXTRA, while switching it on asks
		// for updateIcon.
		assertFalse(told.hasExtra(MNotify3.UPDATEBATTERYEXTRA));
		host.runServices();
		show.performClick();
		assertTrue(PrefHandler3.isPref_showNotify());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tableLayout1).getVisibility());
		assertEquals("updateIcon", lastStartedService().getStringExtra(MNotify3.UPDATEBATTERYEXTRA));

		((RadioGroup) dialog.findViewById(R.id.RadioGroup_selectNotifySkin)).check(R.id.radio1_digitalIcon);
		assertEquals(15, PrefHandler3.getPref_notifyicon());
		colors.setSelection(2);
		Host.idle();
		assertEquals(10, PrefHandler3.getPref_notifyicon());
		assertEquals("updateIconset", lastStartedService().getStringExtra(MNotify3.UPDATEBATTERYEXTRA));
		host.runServices();
		// Once the service has run, the foreground notification's icon is the green digital
		// animation picked through position 2.
		assertEquals(R.anim.notify_icon_2_green_digital, shadowOf(host.service(MNotify3.class)).getLastForegroundNotification().icon);

		dialog.findViewById(R.id.Button_ChangeForegroundColor).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MColorPickerDialog);
		// The picker is cancelled so that the notification dialog's Back button can be pressed
		// next.
		ShadowDialog.getLatestDialog().cancel();
		dialog.findViewById(R.id.Button_Back).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aStoredDigitalSetSelectsRadioAndSpinnerWithoutStoring() {
		PrefHandler3.setPref_notifyicon(13);
		host.runServices();
		Dialog dialog = notificationDialog();
		// A stored 13 selects the digital radio button and spinner position 5 while the dialog is
		// built. That selection must not be stored again or restart the service, so no service
		// start is expected.
		assertEquals(R.id.radio1_digitalIcon, ((RadioGroup) dialog.findViewById(R.id.RadioGroup_selectNotifySkin)).getCheckedRadioButtonId());
		assertEquals(5, ((Spinner) dialog.findViewById(R.id.Spinner_NotifyColors)).getSelectedItemPosition());
		assertEquals(13, PrefHandler3.getPref_notifyicon());
		assertNull(lastStartedService());
	}

	/** Draws the picker's colour box once, as a frame would, and returns it. */
	private View colorBox(Dialog picker) {
		View box = ((ViewGroup) picker.findViewById(R.id.LinearLayout_ColorPicker)).getChildAt(0);
		// The test draws again after each touch, before it reads the preview.
		box.draw(new Canvas(Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888)));
		return box;
	}

	@Test
	public void colourPickerPreviewsTheTouchedColourAndReportsItOnOk() {
		notificationDialog().findViewById(R.id.Button_ChangeForegroundColor).performClick();
		Host.idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		View box = colorBox(picker);
		// The box's height follows the screen width less 20 pixels.
		assertEquals(host.app.getResources().getDisplayMetrics().widthPixels - 20, box.getHeight());
		ImageView preview = (ImageView) picker.findViewById(R.id.Imageview_PickedColor);
		// The preview shows green before any touch.
		assertEquals(Color.GREEN, ((ColorDrawable) preview.getBackground()).getColor());

		// low in the upper half of the first fifth the colour is nearly pure red
		float y = box.getHeight() / 2f + 15 - 3;
		// x = 2 keeps the touch at the left edge, and y lies 12 pixels below the middle of the
		// box.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, y, 0));
		colorBox(picker);
		int picked = ((ColorDrawable) preview.getBackground()).getColor();
		// The picked colour in hex is the failure message. The bounds leave room for the exact
		// pixel the touch maps to.
		assertTrue(Integer.toHexString(picked), Color.red(picked) > 230 && Color.green(picked) < 40 && Color.blue(picked) < 40);

		host.runServices();
		// Ok stores the previewed colour and asks the notification for updateColor.
		picker.findViewById(R.id.Button_Colorpicker_OK).performClick();
		assertFalse(picker.isShowing());
		assertEquals(picked, PrefHandler3.getPref_notifyicontextcolor());
		assertEquals("updateColor", lastStartedService().getStringExtra(MNotify3.UPDATEBATTERYEXTRA));

		notificationDialog().findViewById(R.id.Button_ChangeForegroundColor).performClick();
		picker = ShadowDialog.getLatestDialog();
		// Cancel closes the picker and keeps the colour that was stored before.
		picker.findViewById(R.id.Button_Colorpicker_Cancel).performClick();
		assertFalse(picker.isShowing());
		assertEquals(picked, PrefHandler3.getPref_notifyicontextcolor());
	}

	@Test
	public void widgetColourIsStoredAndRunningWidgetsRedraw() {
		// Starts the widget update service and lets it run, so the start checked at the end is the
		// one sent after saving.
		host.app.startService(new Intent(host.app, AppWidget1.UpdateService.class));
		host.runServices();
		prefs.getListView().performItemClick(null, 5, 5);
		Host.idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		View box = colorBox(picker);
		// A touch near the top left at (2, 5) is expected to give an almost white grey: red and
		// blue are equal and above 240.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 5, 0));
		picker.findViewById(R.id.Button_Colorpicker_OK).performClick();
		int gray = PrefHandler3.getPref_widgetColor();
		assertEquals(Color.red(gray), Color.blue(gray));
		assertTrue(Color.red(gray) > 240);
		assertEquals(AppWidget1.UpdateService.class.getName(), lastStartedService().getComponent().getClassName());
		assertEquals("Widget colour saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetDoesWhatIsTicked() throws Exception {
		PrefHandler3.setPref_language(2);
		host.battery(79, 250, 4000, 0);
		host.battery(78, 260, 4000, 1);
		host.battery(77, 260, 4000, 0);
		File history = new File(host.app.getFilesDir(), "battce.dat");
		// The four battery events, counting level 80 from setup, are expected to leave six lines
		// in battce.dat.
		assertEquals(6, Files.readAllLines(history.toPath()).size());
		// Unplugging at 77 after the AC event at 78 is expected to record the last charge as
		// ending at 77% on AC.
		assertTrue(PrefHandler3.getPref_LastLoad().endsWith(", 77%, AC"));
		// A last event at 26.5 degrees, which the chart is expected to keep through the history
		// reset.
		host.battery(77, 265, 4000, 0);

		// Row 7's dialog is titled Reset. This first one is only inspected and then cancelled.
		assertEquals("Reset", shadowOf(clickRow(7)).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Item 1 clears the history to two lines and sets the last-load text to "-1", but keeps
		// the settings, so language stays 2.
		choose(7, 1);
		assertEquals(2, Files.readAllLines(history.toPath()).size());
		assertEquals(26.5f, MApp.MCHART.temperature, 0f);
		assertEquals("-1", PrefHandler3.getPref_LastLoad());
		assertEquals(2, PrefHandler3.getPref_language());

		// Item 0 resets the settings: language goes back to 1, the list is rebuilt in English and
		// the notification is asked for updateAll. The history stays as it is.
		choose(7, 0);
		assertEquals(1, PrefHandler3.getPref_language());
		assertEquals("Language", rowText(0, R.id.label));
		assertEquals("updateAll", lastStartedService().getStringExtra(MNotify3.UPDATEBATTERYEXTRA));
		assertEquals(2, Files.readAllLines(history.toPath()).size());
	}

	@Test
	public void contactOpensASendChooserAndChangelogShowsTheLanguagesText() {
		prefs.getListView().performItemClick(null, 8, 8);
		Intent chooser = shadowOf(prefs).getNextStartedActivity();
		// The contact row starts a chooser that wraps an ACTION_SEND intent whose subject holds
		// the app name and version.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Ultimate Battery, 1.0.8", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		prefs.getListView().performItemClick(null, 9, 9);
		Activity changelog = host.follow(prefs);
		String text = ((TextView) changelog.findViewById(R.id.TextView_ChangelogActivity_changelogText)).getText().toString();
		assertTrue(text, text.startsWith("Changelog\n"));
		// With German stored, the changelog opened next is expected to start with the German
		// heading.
		PrefHandler3.setPref_language(0);
		prefs.getListView().performItemClick(null, 9, 9);
		changelog = host.follow(prefs);
		text = ((TextView) changelog.findViewById(R.id.TextView_ChangelogActivity_changelogText)).getText().toString();
		assertTrue(text, text.startsWith("Änderungen\n"));
	}
}
