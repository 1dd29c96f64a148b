/*
 * Tests ServerLoader against the shared fixture server and against ad hoc FixtureServers. Every
 * answer must become a result, an empty list carrying an error cause, an InvalidQueryException, or
 * a VersionApiException. Got records whichever listener callback runs, ListGot and OneGot fit it
 * to the list and single-result listener interfaces, and await and awaitError poll done and then
 * check which callback ran. Each test starts all its requests before awaiting any of them. The
 * last test checks that Server starts a new download when a listener registers again from inside
 * error().
 */
package com.telteto.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telteto.FixtureServer;
import com.telteto.LensTestBase;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerLoaderTest extends LensTestBase {
	/**
	 * done is set by either callback, so a waiter stops on success or on failure; result or error
	 * holds what arrived.
	 */
	public static class Got<T> implements ServerLoader.IResponseListener<T> {
		T result;
		Exception error;
		boolean done;

		public void downloaded(T entries) { result = entries; done = true; }
		public void error(Exception e) { error = e; done = true; }
	}
	static class ListGot<E> extends Got<Lens<E>> implements ServerLoader.ResponseListListener<E> {}
	static class OneGot<E> extends Got<E> implements ServerLoader.ResponseListener<E> {}

	/**
	 * If error() ran, the test fails with the loader's exception attached as the cause, so its
	 * stack trace appears in the report.
	 */
	static <T> T await(Got<T> got) throws Exception {
		waitFor("the loader's answer", () -> got.done);
		if (got.error != null) throw new AssertionError("error() instead of a result", got.error);
		assertNotNull(got.result);
		return got.result;
	}

	/**
	 * awaitError asserts that downloaded() set no result, then hands back whatever error()
	 * received.
	 */
	static Exception awaitError(Got<?> got) throws Exception {
		waitFor("the loader's answer", () -> got.done);
		assertNull(got.result);
		return got.error;
	}

	/**
	 * Each item is cast to ILensSimple, so every list element type used here must implement it.
	 */
	static List<String> shown(Lens<?> lens) {
		List<String> result = new ArrayList<String>();
		for (Object item : lens.items) result.add(((ILensSimple) item).getName());
		return result;
	}

	/**
	 * An "empty" answer arrives through downloaded(), not error(): it is a Lens with error_cause
	 * set, a count of 0 and no items.
	 */
	static void assertEmpty(String cause, Got<? extends Lens<?>> got) throws Exception {
		Lens<?> lens = await(got);
		assertEquals(cause, lens.error_cause);
		assertEquals(0, lens.count);
		assertTrue(lens.items.isEmpty());
	}

	/**
	 * An invalid query arrives through error() as an InvalidQueryException whose message is the
	 * server's error text.
	 */
	static void assertInvalid(String cause, Got<?> got) throws Exception {
		Exception e = awaitError(got);
		assertTrue(String.valueOf(e), e instanceof InvalidQueryException);
		assertEquals(cause, e.getMessage());
	}

	@Test
	public void listsFollowTheServerAndItsEmptyAnswersAreEmptyLists() throws Exception {
		ServerLoader loader = new ServerLoader(System.getProperty("lens.server.url"));
		int brand = data.getAsJsonArray("brands").get(0).getAsJsonObject().get("id").getAsInt();
		String query = data.getAsJsonArray("brands").get(2).getAsJsonObject().get("brand").getAsString();
		List<JsonObject> ofBrand = new ArrayList<JsonObject>(), found = new ArrayList<JsonObject>();
		int maxPrice = 0;
		for (JsonObject lens : lenses()) {
			if (lens.get("brand").getAsInt() == brand) ofBrand.add(lens);
			// The expected search result is a case-insensitive substring match on fullname;
			// Locale.ROOT keeps the lowercasing independent of the default locale.
			if (lens.get("fullname").getAsString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) found.add(lens);
			maxPrice = Math.max(maxPrice, lens.get("price").getAsInt());
		}
		ListGot<TopLensItem> top = new ListGot<TopLensItem>(), noTop = new ListGot<TopLensItem>();
		ListGot<SearchLensItem> search = new ListGot<SearchLensItem>(), noSearch = new ListGot<SearchLensItem>();
		ListGot<ParamSearchLensItem> noParam = new ListGot<ParamSearchLensItem>();
		// page 1 is the second page: rows 3 and 4; the total is the server's countrows
		loader.loadTopBrandLens(top, brand, null, 1, 2, false);
		loader.loadSearch(search, query, 0, 100);
		loader.loadTopBrandLens(noTop, null, "no such type", 0, 10, false);
		loader.loadSearch(noSearch, "no such lens", 0, 10);
		// Only the tenth argument is set, to maxPrice + 1, which is above every fixture price, so
		// the search is expected to match no lens.
		loader.loadSearchParam(noParam, new ParamSearchOptions(null, null, null, null, null, null, null, null, null,
				maxPrice + 1, null, null, null, null, null, null, null, null, null, null), 0, 10);

		Lens<TopLensItem> page = await(top);
		// Page 1 with size 2 starts at offset 1 × 2 = 2, so the zero-based subList(2, 4) holds the
		// brand's third and fourth lenses, while count is the size of the whole brand.
		assertEquals(names(ofBrand.subList(2, 4)), shown(page));
		assertEquals(ofBrand.size(), page.count);
		Lens<SearchLensItem> searched = await(search);
		assertEquals(names(found), shown(searched));
		assertEquals(found.size(), searched.count);
		// the replacement answers "not find" for top lists and "not found" for both searches
		assertEmpty("not find", noTop);
		assertEmpty("not found", noSearch);
		assertEmpty("not found", noParam);
	}

	@Test
	public void otherErrorAnswersReachError() throws Exception {
		// Bodies under the "a/" and "b/" prefixes let two loaders share one fixture server with
		// different answers for the same script.
		Map<String, String> bodies = new HashMap<String, String>();
		bodies.put("/a/enlens-top-brand.php", "{\"error\":\"not found\"}");
		bodies.put("/a/enlens-search.php", "{\"error\":\"not find\"}");
		bodies.put("/a/enlens-param-search.php", "{\"error\":\"not find\"}");
		// "a" reports API version 10.1, and "b" sends an "api" member with no "version"; both must
		// end in VersionApiException.
		bodies.put("/a/enlens-versionapi.php", "{\"version\":\"10.1\"}");
		bodies.put("/b/enlens-top-system.php", "{\"error\":\"bad query\"}");
		bodies.put("/b/enlens-search.php", "{\"error\":\"bad query\"}");
		bodies.put("/b/enlens-param-search.php", "{\"error\":\"bad query\"}");
		bodies.put("/b/enlens-versionapi.php", "{\"api\":\"1.2\"}");
		FixtureServer fixture = new FixtureServer(bodies);
		try {
			ParamSearchOptions any = new ParamSearchOptions(null, null, null, null, null, null, null, null, null, null,
					null, null, null, null, null, null, null, null, null, null);
			ServerLoader a = new ServerLoader(fixture.prefix() + "a/"), b = new ServerLoader(fixture.prefix() + "b/");
			ListGot<TopLensItem> topA = new ListGot<TopLensItem>(), topB = new ListGot<TopLensItem>();
			ListGot<SearchLensItem> searchA = new ListGot<SearchLensItem>(), searchB = new ListGot<SearchLensItem>();
			ListGot<ParamSearchLensItem> paramA = new ListGot<ParamSearchLensItem>(), paramB = new ListGot<ParamSearchLensItem>();
			OneGot<Server.ServerParams> newerApi = new OneGot<Server.ServerParams>(), noVersion = new OneGot<Server.ServerParams>();
			OneGot<FullLensItem> about = new OneGot<FullLensItem>();
			a.loadTopBrandLens(topA, null, null, 0, 10, true);
			a.loadSearch(searchA, "x", 0, 10);
			a.loadSearchParam(paramA, any, 0, 10);
			a.loadParams(newerApi);
			b.loadTopSystemLens(topB, null, null, 0, 10);
			b.loadSearch(searchB, "x", 0, 10);
			b.loadSearchParam(paramB, any, 0, 10);
			b.loadParams(noVersion);
			// Asks the main fixture server about id -1, a lens that does not exist.
			new ServerLoader(System.getProperty("lens.server.url")).loadAbout(about, -1);

			// the top list takes only "not find" as empty, the searches take both
			assertInvalid("not found", topA);
			assertEmpty("not find", searchA);
			assertEmpty("not find", paramA);
			assertInvalid("bad query", topB);
			assertInvalid("bad query", searchB);
			assertInvalid("bad query", paramB);
			assertTrue(String.valueOf(newerApi.error), awaitError(newerApi) instanceof ServerLoader.VersionApiException);
			assertTrue(String.valueOf(noVersion.error), awaitError(noVersion) instanceof ServerLoader.VersionApiException);
			// the replacement's answer for an unknown lens: {"error":"not found"}
			assertInvalid("not found", about);
		} finally {
			fixture.stop();
		}
	}

	@Test
	public void aListenerRetryingFromItsErrorIsToldOfTheRetry() throws Exception {
		// The fixture has no paths, so the parameter download made by connect() fails.
		FixtureServer fixture = new FixtureServer(new HashMap<String, String>());
		try {
			final Server server = new Server(fixture.prefix());
			final List<Exception> errors = new ArrayList<Exception>();
			server.addInitializationListener(new Server.InitializationCompletedListener() {
				public void completed() {}
				public void error(Exception e) {
					// the first failure registers again, which starts a new download
					if (errors.add(e) && errors.size() == 1) server.addInitializationListener(this);
				}
			});
			server.connect();
			waitFor("the retry's failure", () -> errors.size() == 2);
			// After the retry's failure, the server stays in INITIALIZATION_FAILED.
			assertEquals(Server.Status.INITIALIZATION_FAILED, server.getInitializationStatus());
		} finally {
			fixture.stop();
		}
	}
}
