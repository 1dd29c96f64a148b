/*
 * Rebuilds a URI string so that each path segment is percent-encoded on its own. Scheme,
 * authority, query and fragment are kept as Uri.parse read them.
 */
package com.telteto.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UriCreator {

	static List<String> encodeSegments(List<String> input) {
		List<String> result = new ArrayList<String>();
		for (String segment : input) {
			result.add(Uri.encode(segment));
		}
		return result;
	}

	public static Uri createUriFromString(String path) {
		if (path == null) {
			throw new NullPointerException();
		}
		Uri uri = Uri.parse(path);

		Uri.Builder builder = uri.buildUpon();
		builder.path(new String());

		// getPathSegments yields decoded segments, so re-encoding keeps existing escapes stable. A
		// path /a b/c becomes /a%20b/c, and /a%20b stays /a%20b.
		for (String segment : encodeSegments(uri.getPathSegments())) {
			builder.appendEncodedPath(segment);
		}
		return builder.build();
	}

}
