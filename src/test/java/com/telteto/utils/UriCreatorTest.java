package com.telteto.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UriCreatorTest {
	@Test
	public void pathSegmentsAreEncodedOnceKeepingSchemeHostAndQuery() {
		// a raw space and an already encoded one both come out as %20
		assertEquals("http://lens.example:8080/img/my%20lens/a%20b.jpg?size=big&q=a+b",
				UriCreator.createUriFromString("http://lens.example:8080/img/my lens/a%20b.jpg?size=big&q=a+b").toString());
	}

	@Test
	public void relativePathsResolveAgainstThePrefix() {
		// Resolution follows java.net.URI rules against the prefix.
		assertEquals(URI.create("http://lens.example/site/img/lens1.jpg"),
				new ImageLoaderWrapper("http://lens.example/site/").createFullUri("img/lens1.jpg"));
		// without the trailing slash the prefix's last segment is replaced
		assertEquals(URI.create("http://lens.example/img/lens1.jpg"),
				new ImageLoaderWrapper("http://lens.example/site").createFullUri("img/lens1.jpg"));
	}
}
