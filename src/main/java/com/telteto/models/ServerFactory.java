package com.telteto.models;

public class ServerFactory
{
	public static Server getDefaultServer ()
	{
		return Holder.instance;
	}

	/**
	 * The holder class creates the server lazily and only once, on the first getDefaultServer()
	 * call. JVM class initialization makes that safe across threads. The system property
	 * lens.server.url, when set, points it at another server.
	 */
	private static class Holder
	{
		final static Server instance = new Server(System.getProperty("lens.server.url", "http://lens-catalog.example/"));
	}
}
