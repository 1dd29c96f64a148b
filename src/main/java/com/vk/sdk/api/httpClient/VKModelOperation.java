/*
 * Extends the JSON operation so that, once the parent's post-processing succeeds, the response
 * JSON is parsed into a new instance of the given model class. That instance is then exposed
 * through parsedModel.
 */
package com.vk.sdk.api.httpClient;

import com.vk.sdk.api.model.VKApiModel;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class VKModelOperation extends VKJsonOperation {
	public VKApiModel parsedModel;
	protected Class<? extends VKApiModel> mModelClass;

	public VKModelOperation(final HttpUriRequest method,
			Class<? extends VKApiModel> modelClass) {
		super(method);
		mModelClass = modelClass;
	}

	protected boolean postExecution() {
		// Returns false when no model class was given, even if the parent step succeeded.
		if (super.postExecution() && mModelClass != null) {
			try {
				JSONObject response = getResponseJson();

				// newInstance needs an accessible no-argument constructor. Any failure here or in
				// parse is printed, makes the method return false and leaves parsedModel
				// unassigned.
				VKApiModel model = mModelClass.newInstance();

				model.parse(response);
				parsedModel = model;

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
