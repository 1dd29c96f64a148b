package com.telteto;

import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's server points at one address per JVM, here a server answering an unsupported API
 * version; one test takes it through both start-up errors in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupErrorTest extends LensTestBase {
	/**
	 * This is static so the class-level setup and teardown share one server.
	 */
	static FixtureServer wrongVersion;

	@BeforeClass
	public static void serveWrongVersion() throws Exception {
		wrongVersion = new FixtureServer(Collections.singletonMap("/enlens-versionapi.php", "{\"version\":\"2.0\"}"));
		// The property is set before any activity starts, because the address is taken once per
		// JVM.
		System.setProperty("lens.server.url", wrongVersion.prefix());
	}

	@AfterClass
	public static void stopWrongVersion() {
		// This also runs after the test's own stop, so a second stop must be harmless.
		wrongVersion.stop();
	}

	@Test
	public void startupErrorsShowTheirToastAndFinish() throws Exception {
		final MainActivity wrong = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the activity to finish", wrong::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(wrong.getString(R.string.error_invalid_version) + ": "));

		// The server gone: the next start tries again and fails on the network.
		wrongVersion.stop();
		final MainActivity stopped = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the activity to finish", stopped::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(stopped.getString(R.string.error_network) + ": "));
	}
}
