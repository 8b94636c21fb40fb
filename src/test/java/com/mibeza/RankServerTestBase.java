package com.mibeza;

import android.app.Activity;

import com.mibeza.rank.helper.MibeZaFacade;
import com.mibeza.stubs.RankServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts the ranking server's stand-in on a free port, points Java's HTTP proxy at it so the
 * library's fixed URLs reach it, and inits the library on an activity for game "game1".
 */
public abstract class RankServerTestBase {

	HttpServer server;
	Activity activity;

	@Before
	public void startServerAndInit() throws Exception {
		server = RankServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MibeZaFacade.init(activity, "game1");
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
