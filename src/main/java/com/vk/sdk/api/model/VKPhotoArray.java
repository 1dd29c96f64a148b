/*
 * Specialises VKApiArray to VKPhoto elements, with only a no-argument constructor.
 */
package com.vk.sdk.api.model;

public class VKPhotoArray extends VKApiArray<VKPhoto> {
	public VKPhotoArray() {
		super();
	}
}
