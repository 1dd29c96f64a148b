/*
 * Drives the lens screen's share menu item under Robolectric and checks the fixture server's
 * recorded wall posts. A successful share must add exactly one post, while a refused login or a
 * failing VK API must leave the posts unchanged. Each test takes a snapshot of server.wallPosts()
 * before sharing and compares it with the list afterwards. The outcome shown to the user is read
 * only from the latest toast, through waitForToast.
 */
package com.telteto;

import static org.junit.Assert.assertEquals;

import com.vk.sdk.VKSdk;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends LensTestBase {

	@Test
	public void shareAddsNameAndAddressToTheWall() throws Exception {
		JsonObject lens = lenses().get(0);
		String name = lens.get("fullname").getAsString();
		LensActivity activity = openLens(lensIntent(lens.get("id").getAsInt()));
		// The snapshot is taken before sharing, so the final comparison shows exactly what the
		// share added.
		List<String> posts = server.wallPosts();
		selectMenuItem(activity, R.id.menu_share);
		waitForToast(activity.getString(R.string.social_network_publish_success) + ": " + name);
		// The expected new post is the lens's full name, a newline, then the lens's url, appended
		// after every earlier post.
		posts.add(name + "\n" + lens.get("url").getAsString());
		assertEquals(posts, server.wallPosts());
	}

	@Test
	public void refusedLoginShowsTheLoginError() throws Exception {
		LensActivity activity = openLens(lensIntent(lenses().get(0).get("id").getAsInt()));
		List<String> posts = server.wallPosts();
		// The refusal is switched on only around the menu selection, and the finally block
		// switches it off even if the selection throws, so later tests can log in normally.
		VKSdk.refuseLogins(true);
		try {
			selectMenuItem(activity, R.id.menu_share);
		} finally {
			VKSdk.refuseLogins(false);
		}
		waitForToast(activity.getString(R.string.social_network_login_error));
		assertEquals(posts, server.wallPosts());
	}

	@Test
	public void failedPostsShowTheirErrors() throws Exception {
		JsonObject lens = lenses().get(0);
		LensActivity activity = openLens(lensIntent(lens.get("id").getAsInt()));
		List<String> posts = server.wallPosts();
		String vk = System.getProperty("vk.api.url");
		// Binding port 0 on loopback gets a free port; closing the socket straight away leaves a
		// port with no listener, so connections to it are refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int closed = socket.getLocalPort();
		socket.close();
		FixtureServer refusing = new FixtureServer(Collections.singletonMap("/method/wall.post", "{\"error\":{\"error_code\":15,\"error_msg\":\"Access denied\"}}"));
		try {
			// The VK API unreachable.
			System.setProperty("vk.api.url", "http://127.0.0.1:" + closed + "/method/");
			selectMenuItem(activity, R.id.menu_share);
			waitForToast(activity.getString(R.string.error_social_network_general));

			// The VK API refusing the post.
			System.setProperty("vk.api.url", refusing.prefix() + "method/");
			selectMenuItem(activity, R.id.menu_share);
			waitForToast(activity.getString(R.string.social_network_publish_failed) + ": " + lens.get("fullname").getAsString());
		} finally {
			// The property is JVM-wide, so it is put back in finally for the tests that run after
			// this one.
			System.setProperty("vk.api.url", vk);
			refusing.stop();
		}
		assertEquals(posts, server.wallPosts());
	}

	/**
	 * Polls until the latest toast's text is exactly this string. Only the latest toast is read,
	 * so if a matching toast is followed by another one, the wait does not succeed.
	 */
	static void waitForToast(final String text) throws Exception {
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
