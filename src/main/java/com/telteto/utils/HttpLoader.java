/*
 * Fetches text over HTTP, creating a new Apache client for each call. loadString issues a GET
 * whose optional parameters are turned into a UTF-8 query string. loadStringFromJsonPost packs a
 * parameter map into one JSON string and sends it as a single form field. Both read the whole
 * response body into memory and return it as a string only when the status is 200; any other
 * status throws an IOException carrying the reason phrase.
 */
package com.telteto.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpLoader {
	final static String EMPTY_STRING = new String();

	private static String loadStringImpl(URI uri, Map<String, Object> params)
			throws IOException

	{

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget;
		// Each value is turned into text with toString, so values must be non-null here. For
		// example, the map {q=cat, n=2} gives the query q=cat&n=2, appended after '?'.
		if (params != null) {
			StringBuilder builder = new StringBuilder(uri.toString());
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue().toString()));
			}
			String paramString = URLEncodedUtils.format(pairs, "utf-8");

			builder.append('?').append(paramString);
			Log.i("lens:", builder.toString());
			httpget = new HttpGet(builder.toString());
		} else {
			httpget = new HttpGet(uri);
		}

		Log.i(HttpLoader.class.getName(), "load GET " + httpget.getURI());

		HttpResponse response = httpclient.execute(httpget);

		StatusLine statusLine = response.getStatusLine();
		// Any other status, including other 2xx codes such as 204, counts as failure and reaches
		// the throw below.
		if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			try {
				response.getEntity().writeTo(out);
			} finally {
				out.close();
			}
			return out.toString();

		} else {
			throw new IOException(statusLine.getReasonPhrase());
		}

	}

	public static String loadString(URI uri, Map<String, Object> params)
			throws IOException {
		return loadStringImpl(uri, params);
	}

	public static String loadString(URI uri) throws IOException {
		return loadStringImpl(uri, null);
	}

	static HttpEntity createJsonEntity(String paramName,
			Map<String, Object> params) throws Exception {
		Gson gson = new Gson();
		JsonObject json_obj = new JsonObject();
		// Values are stored as JSON strings, and a null value becomes EMPTY_STRING rather than a
		// JSON null. Keys follow the map's iteration order. For example, {id=5, name=null} sent
		// under paramName data becomes the single form-encoded field data={"id":"5","name":""}.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() == null)
				json_obj.addProperty(entry.getKey(), EMPTY_STRING);
			else
				json_obj.addProperty(entry.getKey(), entry.getValue()
						.toString());
		}
		String data = gson.toJson(json_obj);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair(paramName, data));
		return new UrlEncodedFormEntity(pairs);
	}

	public static String loadStringFromJsonPost(URI uri, String paramName,
			Map<String, Object> params) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(uri);
		httppost.setEntity(createJsonEntity(paramName, params));
		Log.i(HttpLoader.class.getName(), "load POST " + httppost.getURI());
		HttpResponse response = httpclient.execute(httppost);

		StatusLine statusLine = response.getStatusLine();
		// Status handling matches the GET path, so only 200 returns the body.
		if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			try {
				response.getEntity().writeTo(out);
			} finally {
				out.close();
			}
			return out.toString();

		} else {
			throw new IOException(statusLine.getReasonPhrase());
		}

	}
}
