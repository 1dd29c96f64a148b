/*
 * Builds a request for the post method, passing the caller's parameters to prepareRequest with
 * HTTP POST.
 */
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiWall extends VKApiBase {
	public VKRequest post(final VKParameters params) {
		return prepareRequest("post", params, VKRequest.HttpMethod.POST);
	}
}
