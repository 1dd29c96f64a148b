package com.telteto;

import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's server points at one address per JVM, here a server with the lens server's version
 * and parameters but no lens pages: every page request fails.
 */
@RunWith(RobolectricTestRunner.class)
public class PageErrorTest extends LensTestBase {
	static FixtureServer noPages;

	@BeforeClass
	public static void serveNoPages() throws Exception {
		Map<String, String> bodies = new HashMap<String, String>();
		// This still reaches the lens server: LensTestBase's @BeforeClass runs first and set the
		// property.
		for (String path : new String[] {"enlens-versionapi.php", "enlens-param.php"}) {
			try (InputStream in = new URL(System.getProperty("lens.server.url") + path).openStream()) {
				bodies.put("/" + path, new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		noPages = new FixtureServer(bodies);
		// The app built in the test reads this address, so every lens page gets 404.
		System.setProperty("lens.server.url", noPages.prefix());
	}

	@AfterClass
	public static void stopNoPages() {
		noPages.stop();
	}

	@Test
	public void aFailedPageShowsTheErrorAndStopsTheSpinner() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View spinner = activity.findViewById(R.id.brandLayoutLoading);
		// The toast comes first. The spinner check follows because it may still be running for a
		// later request.
		waitFor("the error toast", () -> ShadowToast.getLatestToast() != null);
		// the start page may have sent a second request; the spinner stops once none is left
		waitFor("the spinner to stop", () -> spinner.getVisibility() == View.GONE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error_network) + ": "));
	}
}
