/*
 * Starts network requests for lens data and parameter lists, each on its own AsyncTask. The
 * constructor resolves every endpoint URI from one prefix, and each public load method builds a
 * task, executes it with the needed URI or id, and returns it so the caller can cancel it. On a
 * background thread a task fetches text through HttpLoader, parses it with Gson and returns a
 * result, or stores the caught exception in mError and returns null. LoaderAsyncTask.onPostExecute
 * then calls the listener's downloaded with the result, or error with the stored exception.
 */
package com.telteto.models;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.telteto.extgson.JsonCollectionSerializer;
import com.telteto.extgson.JsonObjectSerializer;
import com.telteto.utils.HttpLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ServerLoader
{
	/// Nested classes
	public static interface IResponseListener<E>
	{
		void downloaded(E entries);
		void error(Exception e);
	}

	public static interface ResponseListener<E> extends IResponseListener<E> {}
	/**
	 * Listener type for the paged list tasks, whose result is a Lens wrapping the parsed items, a
	 * message and a total row count.
	 */
	public static interface ResponseListListener<E> extends IResponseListener<Lens<E>> {}

	/**
	 * Thrown by LoadParamsTask when the version endpoint gives no acceptable version; both throw
	 * sites pass the text "no version".
	 */
	public static class VersionApiException extends Exception
	{
		String mVersion;

		VersionApiException(String version)
		{
			super("Invalid api version "+version);
			mVersion = version;
		}

		String getVersion()
		{
			return mVersion;
		}
	}

	/// Lens Loaders
	abstract class LoaderAsyncTask<Listener extends IResponseListener, Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
	{
		/**
		 * Written in doInBackground on the worker thread and read in onPostExecute on the main
		 * thread; AsyncTask runs these two in that order.
		 */
		protected Exception mError;

		protected final Listener mListener;

		public LoaderAsyncTask(Listener listener)
		{
			mListener = listener;
		}

		Exception getErrorDesc() { return mError; }

		@Override
		protected void onPostExecute(Result result) {
			// A null result means failure, so a task must return a non-null value on success; that
			// is why the list tasks return an empty Lens for "not found" instead of null.
			if( result != null) {
				mListener.downloaded(result);
			} else {
				mListener.error(mError);
			}
		}
	}

	/**
	 * Free-text lens search; the query and paging values are fixed when the task is built and only
	 * the endpoint URI is passed to execute.
	 */
	class LoadSearchTask extends LoaderAsyncTask<ResponseListListener<SearchLensItem>, URI, Void, Lens>
	{
		final String mQuery;
		final int mPage;
		final int mCountOnPage;

		public LoadSearchTask(ResponseListListener<SearchLensItem> listener,
							  String query, int page, int countOnPage)
		{
			super(listener);

			mQuery = query;
			mPage = page;
			mCountOnPage = countOnPage;
		}

		String getAnswer(URI uri) throws Exception
		{
			Map<String, Object> m = new TreeMap<String, Object>();

			m.put("lens", mQuery);
			// Callers count pages from zero and the server from one, so page 0 is sent as
			// "page"=1.
			m.put("page", mPage+1);
			m.put("rows", mCountOnPage);

			return HttpLoader.loadString(uri, m);
		}

		@Override
		protected Lens doInBackground(URI... params)
		{
			Lens lens = null;
			try {
				String response = getAnswer(params[0]);

				Gson gson = new GsonBuilder()
						.registerTypeAdapter(ArrayList.class, new JsonCollectionSerializer())
						.create();

				// Parsed into a generic tree first so an error object can be detected before the
				// text is read as an item list; an empty response gives null here and the next
				// line throws, which the catch reports.
				JsonElement object = gson.fromJson(response, JsonElement.class);
				if( object.isJsonObject()) {
					JsonObject obj = object.getAsJsonObject();
					if( obj.has("error")) {
						JsonElement error_elem = obj.get("error");
						String elem_str = error_elem.getAsString();
						// Both "not found" and "not find" count as an empty result rather than a
						// failure; the message travels in the Lens.
						if( elem_str != null && (elem_str.equals("not found") || elem_str.equals("not find"))) {
							return new Lens<SearchLensItem>(null, elem_str, 0);
						}
						// Any other error text becomes an exception, caught below and handed to
						// the listener's error.
						throw new InvalidQueryException(elem_str);
					}
				}

				// anonymous subclass keeps the element type for Gson
				ArrayList<SearchLensItem> items_generic = new ArrayList<SearchLensItem>() {};
				// The anonymous subclass's generic superclass is ArrayList<SearchLensItem>, which
				// tells Gson the element type.
				ArrayList<SearchLensItem> items = gson.fromJson(object, items_generic.getClass().getGenericSuperclass());
				// The total row count is taken from the first item's countrows; an empty array
				// gives a Lens with no items and a count of 0.
				lens = items.size() > 0 ? new Lens<SearchLensItem>(items, null, items.get(0).countrows) : new Lens<SearchLensItem>(null, null, 0);
			}
			catch( Exception e) {
				mError = e;
			}

			return lens;
		}
	}

	/**
	 * Search by many lens parameters; the options object and paging are fixed at construction.
	 */
	class LoadParamSearchTask extends LoaderAsyncTask<ResponseListListener<ParamSearchLensItem>, URI, Void, Lens>
	{
		final ParamSearchOptions opt;
		final int page;
		final int countOfPage;

		public LoadParamSearchTask(ResponseListListener<ParamSearchLensItem> listener,
						  ParamSearchOptions opt, int page, int countOnPage)
		{
			super(listener);
			this.opt = opt;
			this.page = page;
			this.countOfPage = countOnPage;
		}

		String getAnswer(URI uri) throws Exception
		{
			Map<String, Object> m = new TreeMap<String, Object>();

			// Same zero-to-one page shift as the text search: page 2 is sent as 3.
			m.put("page", page+1);
			m.put("rows", countOfPage);

			// Every option field is sent, each under the server's key name, whether or not the
			// user set it.
			m.put("system_id", opt.systemId);
			m.put("brand_id", opt.brandId);
			m.put("type", opt.zoomId);
			m.put("autofocus", opt.focusType);
			m.put("focallength", opt.focalFrom);
			m.put("focallength2", opt.focalTo);
			m.put("diaphragm", opt.diaphragmFrom);
			m.put("diaphragm2", opt.diaphragmTo);
			m.put("price_from", opt.priceFrom);
			m.put("price_to", opt.priceTo);
			m.put("format", opt.formatId);
			m.put("usm", opt.usm);
			m.put("macro", opt.macro);
			m.put("fisheye", opt.fisheye);
			m.put("mirror", opt.mirror);
			m.put("shift", opt.shift);
			m.put("tilt", opt.tilt);
			m.put("softmode", opt.soft);
			m.put("is", opt.is);
			m.put("dc", opt.dc);

			// The whole map is passed to HttpLoader.loadStringFromJsonPost under the name "lens".
			return HttpLoader.loadStringFromJsonPost(uri, "lens", m);
		}

		@Override
		protected Lens doInBackground(URI... params)
		{
			Lens lens = null;
			try {
				String response = getAnswer(params[0]);

				Gson gson = new GsonBuilder()
						.registerTypeAdapter(ArrayList.class, new JsonCollectionSerializer())
						.create();

				JsonElement object = gson.fromJson(response, JsonElement.class);
				if( object.isJsonObject()) {
					JsonObject obj = object.getAsJsonObject();
					if( obj.has("error")) {
						JsonElement error_elem = obj.get("error");
						String elem_str = error_elem.getAsString();
						if( elem_str != null && (elem_str.equals("not found") || elem_str.equals("not find"))) {
							return new Lens<ParamSearchLensItem>(null, elem_str, 0);
						}
						throw new InvalidQueryException(elem_str);
					}
				}

				// anonymous subclass keeps the element type for Gson
				ArrayList<ParamSearchLensItem> items_generic = new ArrayList<ParamSearchLensItem>() {};
				ArrayList<ParamSearchLensItem> items = gson.fromJson(object, items_generic.getClass().getGenericSuperclass());
				// Unlike the text search, an empty array still yields a Lens holding the empty
				// item list, with a count of 0.
				int countrows = 0;
				if( items.size() > 0 ) {
					countrows = items.get(0).countrows;
				}
				lens = new Lens<ParamSearchLensItem>(items, null, countrows );
			}
			catch( Exception e) {
				mError = e;
			}

			return lens;

		}
	}

	/**
	 * Loads the full description of one lens; the id is the execute argument and the endpoint is
	 * fixed at construction.
	 */
	class LoadLensAboutTask extends LoaderAsyncTask<ResponseListener<FullLensItem>, Integer, Void, FullLensItem>
	{
		final URI url;

		public LoadLensAboutTask(ResponseListener<FullLensItem> listener, URI url)
		{
			super(listener);
			this.url = url;
		}

		String loadUrl(Integer value) throws IOException
		{
			ArrayMap<String, Object> mp = new ArrayMap<>();
			mp.put("id", value);
			
			return HttpLoader.loadString(url, mp);
		}

		@Override
		protected FullLensItem doInBackground(Integer... params)
		{
			FullLensItem item = null;
			
			try
			{
				// Cancellation is checked before the request and again before parsing, so a
				// cancelled task stops early and returns null.
				if( isCancelled() ) return null;
				String api_response = loadUrl(params[0]);

				Log.i("lens:", api_response);

				if( isCancelled() ) return null;

				Gson api_json = new GsonBuilder()
						.registerTypeAdapter(FullLensItem.class, new JsonObjectSerializer())
						.create();

				JsonElement object = api_json.fromJson(api_response, JsonElement.class);
				if( object.isJsonObject()) {
					JsonObject obj = object.getAsJsonObject();
					if( obj.has("error")) {
						JsonElement error_elem = obj.get("error");
						String elem_str = error_elem.getAsString();
						// Here every error text is a failure; there is no "not found" case.
						throw new InvalidQueryException(elem_str);
					}
				}

				// The response text is parsed a second time, now through the FullLensItem adapter.
				item = api_json.fromJson(api_response, FullLensItem.class);
			}
			catch( Exception e) {
				mError = e;
			}

			return item;
		}
	}	

	/**
	 * Top-rated lens list; the filter map comes from loadTopBrandLens or loadTopSystemLens.
	 */
	class LoadTopTask extends LoaderAsyncTask<ResponseListListener<TopLensItem>, URI, Void, Lens>
	{
		Map<String, Object> mParams;
		final int mPage;
		final int mCountOnPage;

		public LoadTopTask(ResponseListListener<TopLensItem> listener,
						   Map<String, Object> m,
						   int page, int countOnPage)
		{
			super(listener);

			mParams = m;
			mPage = page;
			mCountOnPage = countOnPage;

			// The caller's map is changed in place to add the one-based page and the row count;
			// both callers pass a fresh map.
			mParams.put("page", mPage+1);
			mParams.put("rows", mCountOnPage);
		}

		String getAnswer(URI uri) throws Exception
		{
			return HttpLoader.loadString(uri, mParams);
		}

		@Override
		protected Lens doInBackground(URI... params)
		{
			Lens lens = null;
			try {
				String response = getAnswer(params[0]);

				Gson gson = new GsonBuilder()
						.registerTypeAdapter(ArrayList.class, new JsonCollectionSerializer() )
						.create();

				JsonElement object = gson.fromJson(response, JsonElement.class);
				if( object.isJsonObject()) {
					JsonObject obj = object.getAsJsonObject();
					if( obj.has("error")) {
						JsonElement error_elem = obj.get("error");
						String elem_str = error_elem.getAsString();
						// Only the "not find" spelling gives an empty result here; other text
						// throws.
						if( elem_str.equals("not find") ) {
							return new Lens<TopLensItem>(null, elem_str, 0);
						}
						throw new InvalidQueryException(elem_str);
					}
				}

				// anonymous subclass keeps the element type for Gson
				ArrayList<TopLensItem> items_generic = new ArrayList<TopLensItem>() {};
				ArrayList<TopLensItem> items = gson.fromJson(object, items_generic.getClass().getGenericSuperclass());

				// As in the text search, the total comes from the first item and an empty array
				// gives an empty Lens with count 0.
				lens = items.size() > 0 ? new Lens<TopLensItem>(items, null, items.get(0).countrows) : new Lens<TopLensItem>(null, null, 0);
			}
			catch( Exception e) {
				mError = e;
			}

			return lens;
		}
	}

	/**
	 * Needs two URIs in order: params[0] is the version endpoint and params[1] the parameter
	 * endpoint, as loadParams passes them.
	 */
	class LoadParamsTask extends LoaderAsyncTask<ResponseListener<Server.ServerParams>, URI, Void, Server.ServerParams>
	{
		public LoadParamsTask(ResponseListener<Server.ServerParams> listener)
		{
			super(listener);
		}

		@Override
		protected Server.ServerParams doInBackground(URI... params)
		{
			Server.ServerParams serverParams = null;
			try
			{
				if( isCancelled() ) return null;
				String api_response = HttpLoader.loadString(params[0]);

				Gson api_json = new GsonBuilder().create();

				TreeMap<String, String> api_map = api_json.fromJson(api_response, TreeMap.class);

				if( !api_map.containsKey("version")) {
					throw new VersionApiException("no version");
				}

				String version = api_map.get("version");
				// Only versions beginning with "1." are accepted: "1.4" passes, while "2.0" or a
				// missing value throws VersionApiException before the second request.
				if( version == null || !version.startsWith("1.")) {
					throw new VersionApiException("no version");
				}

				if( isCancelled() ) return null;

				// The parameter list is fetched only after the version check passes.
				String responseString = HttpLoader.loadString(params[1]);

				Gson next_api_json = new GsonBuilder()
						.registerTypeAdapter(Server.ServerParams.class, new JsonDeserializer<Server.ServerParams>()
								{
									// Each array element must be an object holding keyName and
									// valueName, the key read as an int; a repeated key overwrites
									// the earlier value.
									Map<Integer, String> fillIntStringTreeMap(JsonArray parent, String keyName, String valueName, Map<Integer, String> collection)
									{
										assert(collection != null);

										for( JsonElement child: parent ) {
											JsonObject obj = child.getAsJsonObject();
											collection.put(obj.get(keyName).getAsInt(), obj.get(valueName).getAsString());
										}

										return collection;
									}

									Map<String, String> fillStringStringTreeMap(JsonArray parent, String keyName, String valueName, Map<String, String> collection)
									{
										assert(collection != null);

										for( JsonElement child: parent ) {
											JsonObject obj = child.getAsJsonObject();
											collection.put(obj.get(keyName).getAsString(), obj.get(valueName).getAsString());
										}

										return collection;
									}

									// A non-array element yields an empty list, and elements that
									// deserialize to null are skipped.
									protected <E> List<E> createCollection(JsonElement element, Type classOfE, JsonDeserializationContext jsonDeserializationContext)
									{
										List<E> result = new ArrayList<E>();
										if(element.isJsonArray()) {
											JsonArray array = element.getAsJsonArray();
											for (JsonElement i : array) {
												E d = jsonDeserializationContext.deserialize(i, classOfE);

												if (d == null) continue;

												result.add(d);
											}
										}

										return result;
									}

									@Override
									public Server.ServerParams deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
									{
										Server.ServerParams params = new Server.ServerParams();

										JsonObject object = jsonElement.getAsJsonObject();
										// The runtime class of each field's current value picks
										// the target type, so these fields must be non-null on a
										// new ServerParams.
										params.mAutoFocus = context.deserialize(object.get("autofocus"), params.mAutoFocus.getClass());
										params.mFormats = context.deserialize(object.get("formats"), params.mFormats.getClass());
										params.mFocusDestination = context.deserialize(object.get("focusdestination"), params.mFocusDestination.getClass());

										params.mDiaphragm = createCollection(object.get("diaphragms"), Server.ServerParams.DiaphragmItem.class, context);
										params.mFocalLength = createCollection(object.get("focallength"), Server.ServerParams.FocalLengthItem.class, context);

										// The maps are filled in place, so they too must already
										// exist on the new ServerParams.
										fillStringStringTreeMap(object.getAsJsonArray("typeslenses_one"), "name", "value", params.mTypeLenses1);
										fillStringStringTreeMap(object.getAsJsonArray("typeslenses_two"), "name", "value", params.mTypeLenses2);
										fillStringStringTreeMap(object.getAsJsonArray("typeslenses_three"), "name", "value", params.mTypeLenses3);

										fillIntStringTreeMap(object.getAsJsonArray("brands"), "id", "brand", params.mBrands);
										fillIntStringTreeMap(object.getAsJsonArray("brands_others"), "id", "brand", params.mBrandsOther);
										fillIntStringTreeMap(object.getAsJsonArray("systems"), "id", "system", params.mSystems);
										fillIntStringTreeMap(object.getAsJsonArray("systems_others"), "id", "system", params.mSystemsOther);

										return params;
									}
								}
						)
						.create();

				if( isCancelled() ) return null;
				serverParams = next_api_json.fromJson(responseString, Server.ServerParams.class);
			}
			catch( Exception e) {
				mError = e;
			}

			return serverParams;
		}
	}

	public ServerLoader(String prefix)
	{
		mPrefix = prefix;
		mPrefixUri = URI.create(prefix);

		mTopBrandUri = mPrefixUri.resolve("enlens-top-brand.php");
		mTopSystemUri = mPrefixUri.resolve("enlens-top-system.php");

		mParamsUri = mPrefixUri.resolve("enlens-param.php");
		mApiUri = mPrefixUri.resolve("enlens-versionapi.php");
		mAboutUrl = mPrefixUri.resolve("enlens-about.php");

		mParamSearch = mPrefixUri.resolve("enlens-param-search.php");
		mSearchUri = mPrefixUri.resolve("enlens-search.php");
	}

	/**
	 * Brand and lens type filters are sent only when non-null, and "main"=1 only when isMain is
	 * true.
	 */
	public AsyncTask loadTopBrandLens(ResponseListListener<TopLensItem> listener, Integer brandId, String lensId, int page, int countOfPage, boolean isMain)
	{
		Map<String, Object> mp = new TreeMap<String, Object>();
		if( brandId != null ) mp.put("brand", brandId);
		if( lensId != null ) mp.put("typelens", lensId);
		if( isMain ) mp.put("main", 1);

		LoadTopTask task = new LoadTopTask(listener, mp, page, countOfPage );
		task.execute(mTopBrandUri);

		return task;
	}

	/**
	 * Same as the brand list but filters by system, with no main flag.
	 */
	public AsyncTask loadTopSystemLens(ResponseListListener<TopLensItem> listener, Integer systemId, String lensId, int page, int countOfPage)
	{
		Map<String, Object> mp = new TreeMap<String, Object>();
		if( systemId != null ) mp.put("system", systemId);
		if( lensId != null ) mp.put("typelens", lensId);

		LoadTopTask task = new LoadTopTask(listener, mp, page, countOfPage );
		task.execute(mTopSystemUri);

		return task;
	}

	public AsyncTask loadParams(ResponseListener<Server.ServerParams> listener)
	{
		LoadParamsTask task = new LoadParamsTask(listener);
		// The version URI must come first; LoadParamsTask reads the two URIs by position.
		task.execute(mApiUri, mParamsUri);

		return task;
	}

	/**
	 * The id is passed to execute and sent as the "id" parameter.
	 */
	public AsyncTask loadAbout(ResponseListener<FullLensItem> listener, Integer id)
	{
		LoadLensAboutTask task = new LoadLensAboutTask(listener, mAboutUrl);

		task.execute(id);

		return task;
	}

	public AsyncTask loadSearchParam(ResponseListListener<ParamSearchLensItem> listener,
									 ParamSearchOptions opt, int page, int count)
	{
		LoadParamSearchTask task = new LoadParamSearchTask(listener, opt, page, count);
		task.execute(mParamSearch);

		return task;
	}

	public AsyncTask loadSearch(ResponseListListener<SearchLensItem> listener, String query, int page, int count)
	{
		LoadSearchTask task = new LoadSearchTask(listener, query, page, count);
		task.execute(mSearchUri);

		return task;
	}
	
	/// members
	String mPrefix;
	
	final URI mPrefixUri;
	final URI mTopBrandUri;
	final URI mTopSystemUri;

	final URI mApiUri;
	final URI mParamsUri;
	final URI mAboutUrl;

	final URI mParamSearch;
	final URI mSearchUri;
}
