/*
 * Checks that PrefHandler3's static settings survive a restart through config.xml in the app's
 * files directory. Values that were set and then saved come back. A file that is broken or holds
 * the wrong type is replaced by defaults and written again. An older stored version raises the
 * what's-new flag once. Each test ends with Host.newProcess, so static state from one test does
 * not reach the next.
 */
package de.pelrovik.android.ultimatebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefHandler3Test {
	private final Host host = new Host();
	private final File config = new File(host.app.getFilesDir(), "config.xml");

	@After
	public void newProcess() {
		Host.newProcess();
	}

	private void writeConfig(String xml) throws Exception {
		Files.write(config.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void savedValuesComeBackAfterARestart() {
		// These values differ from the defaults the other tests see (language 1, temperature 0),
		// so reading them back proves they came from the file.
		PrefHandler3.setPref_language(2);
		PrefHandler3.setPref_temperature(1);
		PrefHandler3.setPref_graph_show_points(false);
		PrefHandler3.setPref_monitoring_time(30);
		PrefHandler3.saveChanges2File();
		// set but not saved: the file keeps the value above
		PrefHandler3.setPref_graph_show_points(true);

		host.restart();
		assertEquals(2, PrefHandler3.getPref_language());
		assertEquals(1, PrefHandler3.getPref_temperature());
		assertFalse(PrefHandler3.isPref_graph_show_points());
		assertEquals(30, PrefHandler3.getPref_monitoring_time().intValue());
	}

	@Test
	public void anUnreadableFileIsReplacedByDefaults() throws Exception {
		// Language is set to 0 in memory first, so reading 1 after the restart can only come from
		// the defaults and not from leftover static state.
		PrefHandler3.setPref_language(0);
		writeConfig("<config><version>100842</version");
		host.restart();
		assertEquals(1, PrefHandler3.getPref_language());
		assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("<language>1</language>"));

		// Well-formed XML whose language is not a number is expected to be handled the same way as
		// the truncated file above.
		writeConfig("<config><version>100842</version><app><language>zwei</language></app></config>");
		host.restart();
		assertEquals(1, PrefHandler3.getPref_language());
		assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("<language>1</language>"));
	}

	@Test
	public void aNewVersionShowsWhatsNewOnce() throws Exception {
		// Version 100841 is one below the version the launcher writes, which is what marks these
		// stored settings as older.
		writeConfig("<config><version>100841</version><app><language>2</language></app></config>");
		host.restart();
		assertEquals(2, PrefHandler3.getPref_language());
		assertTrue(PrefHandler3.isShowWhatsNewDialog());
		// Reading the flag consumes it, so a second call returns false. After the next restart it
		// stays false because the file now holds the current version.
		assertFalse(PrefHandler3.isShowWhatsNewDialog());

		host.restart();
		assertFalse(PrefHandler3.isShowWhatsNewDialog());
		assertEquals(2, PrefHandler3.getPref_language());
	}
}
