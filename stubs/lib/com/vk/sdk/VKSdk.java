package com.vk.sdk;

import java.util.UUID;

/**
 * Stand-in for the VK SDK's sign-in (no VK account can be had here): login succeeds at once with
 * a local access token. Only a test's own call to refuseLogins makes it refuse.
 */
public class VKSdk {
	public interface LoginListener {
		void onLogin();
		void onLoginRefused();
	}

	private static String sAccessToken;
	private static boolean sRefuse;

	public static void login(LoginListener listener) {
		if (sRefuse) {
			sAccessToken = null;
			listener.onLoginRefused();
		} else {
			if (sAccessToken == null) {
				sAccessToken = UUID.randomUUID().toString();
			}
			listener.onLogin();
		}
	}

	/**
	 * Called by tests only: makes every later login refuse, or succeed again.
	 */
	public static void refuseLogins(boolean refuse) {
		sRefuse = refuse;
	}

	public static String getAccessToken() {
		return sAccessToken;
	}
}
