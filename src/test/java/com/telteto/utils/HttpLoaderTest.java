/*
 * Checks HttpLoader against a FixtureServer. loadStringFromJsonPost must return the answer body
 * and send the parameters as one form field whose value is a JSON object of strings. A 404 answer
 * must make both the GET and the POST methods throw an IOException whose message is the status
 * reason.
 */
package com.telteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.telteto.FixtureServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLoaderTest {
	@Test
	public void jsonPostSendsOneFieldAndOtherStatusesThrowTheirReason() throws Exception {
		FixtureServer fixture = new FixtureServer(Collections.singletonMap("/post", "answer"));
		try {
			URI base = URI.create(fixture.prefix());
			// The values cover an int, a null, a string holding '&' and '=', and a double.
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("page", 2);
			params.put("brand", null);
			params.put("name", "a b&c=d");
			params.put("price", 12.5);
			assertEquals("answer", HttpLoader.loadStringFromJsonPost(base.resolve("post"), "lens", params));

			// received.get(0) is the first request body the fixture recorded; splitting it on '&'
			// gives one part only if the '&' and '=' inside "a b&c=d" were URL-encoded.
			String[] fields = fixture.received.get(0).split("&");
			assertEquals(1, fields.length);
			assertEquals("lens", fields[0].substring(0, fields[0].indexOf('=')));
			JsonObject expected = new JsonObject();
			expected.addProperty("page", "2");
			expected.addProperty("brand", "");
			expected.addProperty("name", "a b&c=d");
			expected.addProperty("price", "12.5");
			// substring(5) skips "lens=". The decoded JSON must hold every value as a string: 2
			// becomes "2", 12.5 becomes "12.5", and null becomes "".
			assertEquals(expected, JsonParser.parseString(URLDecoder.decode(fields[0].substring(5), "UTF-8")));

			try {
				HttpLoader.loadString(base.resolve("missing"));
				fail("GET of a 404 answer");
			} catch (IOException e) {
				assertEquals("Not Found", e.getMessage());
			}
			try {
				HttpLoader.loadStringFromJsonPost(base.resolve("missing"), "lens", params);
				fail("POST of a 404 answer");
			} catch (IOException e) {
				assertEquals("Not Found", e.getMessage());
			}
		} finally {
			fixture.stop();
		}
	}
}
