package com.vk.sdk.api;

import java.util.HashMap;

/**
 * Stand-in for the VK SDK's request parameters: name to value.
 */
public class VKParameters extends HashMap<String, Object> {
}
