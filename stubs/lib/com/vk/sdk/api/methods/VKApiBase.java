package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import java.util.Locale;

/**
 * Stand-in for the VK SDK's API method group: the group is named by the class, VKApiWall giving
 * "wall", so prepareRequest("post", ...) calls "wall.post".
 */
public abstract class VKApiBase {

	protected VKRequest prepareRequest(String methodName, VKParameters methodParameters, VKRequest.HttpMethod httpMethod) {
		String group = getClass().getSimpleName().substring("VKApi".length()).toLowerCase(Locale.US);
		return new VKRequest(group + "." + methodName, methodParameters, httpMethod);
	}
}
