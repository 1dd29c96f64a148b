/*
 * Tests two pieces of the VK SDK against a FixtureServer: VKModelOperation parsing a response into
 * a model, and VKApiWall.post building its request. parse runs the operation on the calling thread
 * through start() and then reads parsedModel.
 */
package com.vk.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.telteto.FixtureServer;
import com.vk.sdk.api.httpClient.VKModelOperation;
import com.vk.sdk.api.methods.VKApiWall;
import com.vk.sdk.api.model.VKApiModel;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKUsersArray;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VKApiTest {
	/**
	 * The operation is started and read on the same thread; parsedModel is null when the body
	 * could not be parsed into the model.
	 */
	static VKApiModel parse(String url, Class<? extends VKApiModel> model) {
		VKModelOperation operation = new VKModelOperation(new HttpGet(url), model);
		operation.start();
		return operation.parsedModel;
	}

	@Test
	public void modelOperationFillsArraysFromBothResponseForms() throws Exception {
		Map<String, String> bodies = new HashMap<String, String>();
		// The users body has a bare array under "response", while the photos body has an object
		// with "count" and "items"; both forms must fill items.
		bodies.put("/users", "{\"response\":[{\"id\":7,\"first_name\":\"Pavel\"},{\"id\":9,\"first_name\":\"Anna\"}]}");
		bodies.put("/photos", "{\"response\":{\"count\":40,\"items\":[{\"id\":1,\"text\":\"a\"},{\"id\":2,\"text\":\"b\"}]}}");
		bodies.put("/error", "{\"error\":{\"error_code\":5}}");
		FixtureServer fixture = new FixtureServer(bodies);
		try {
			VKUsersArray users = (VKUsersArray) parse(fixture.prefix() + "users", VKUsersArray.class);
			assertEquals(2, users.items.size());
			assertEquals(9, users.items.get(1).id);
			assertEquals("Pavel", users.items.get(0).first_name);
			VKPhotoArray photos = (VKPhotoArray) parse(fixture.prefix() + "photos", VKPhotoArray.class);
			assertEquals(2, photos.items.size());
			// The photos count of 40 differs from the two items sent, and only the items are
			// checked.
			assertEquals("b", photos.items.get(1).text);
			// an answer the model cannot take leaves no model
			assertNull(parse(fixture.prefix() + "error", VKUsersArray.class));
		} finally {
			fixture.stop();
		}
	}

	@Test
	public void wallPostIsAPostRequestForWallPost() {
		VKParameters params = new VKParameters();
		params.put("message", "lens");
		VKRequest request = new VKApiWall().post(params);
		assertEquals("wall.post", request.methodName);
		assertEquals(VKRequest.HttpMethod.POST, request.httpMethod);
		// assertSame requires the request to keep the same VKParameters instance that was passed
		// in.
		assertSame(params, request.parameters);
	}
}
