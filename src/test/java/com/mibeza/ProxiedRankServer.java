package com.mibeza;

import com.mibeza.stubs.RankServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

/**
 * Starts the ranking server's stand-in on a free port and points Java's HTTP proxy at it, so the
 * library's fixed URLs reach it.
 */
public class ProxiedRankServer extends ExternalResource {

	HttpServer server;

	@Override
	protected void before() throws Exception {
		server = RankServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	protected void after() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
