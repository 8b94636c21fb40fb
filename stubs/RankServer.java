/*
 * Stand-in for the ranking server, which can't be had here: it speaks the library's protocol on
 * Java's own HTTP server and keeps the posted scores in memory, per game id.
 * Run alone: java stubs/RankServer.java 8080, then start the game's JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080 so the fixed host's URLs reach it.
 */
package com.mibeza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankServer {

	static final int PAGE_SIZE = 10;

	/** A posted score with the name that posted it. */
	record Entry(String name, float score) {
	}

	/** Each game's scores, highest first. */
	private final Map<String, List<Entry>> games = new HashMap<>();

	public static HttpServer start(int port) throws IOException {
		RankServer ranks = new RankServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ranks::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("ranking server stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String answer;
		try {
			Map<String, String> form = readForm(exchange);
			if (path.equals("/game/ajaxSaveAddRank.htm")) {
				answer = "<rank><rankId>" + add(form.get("rank.game.gameId"), form.get("rank.name"),
						Float.parseFloat(form.get("rank.score"))) + "</rankId></rank>";
			} else if (path.equals("/game/ajaxListRank.htm")) {
				answer = page(form.get("game.gameId"), Integer.parseInt(form.get("pageIndex")));
			} else {
				status = 404;
				answer = "not found";
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = String.valueOf(e);
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	/** Stores the score and returns its place: 1 + the number of that game's higher scores. */
	private synchronized int add(String gameId, String name, float score) {
		List<Entry> scores = games.computeIfAbsent(gameId, id -> new ArrayList<>());
		int place = 0;
		while (place < scores.size() && scores.get(place).score() > score)
			place++;
		scores.add(place, new Entry(name, score));
		return place + 1;
	}

	/** One page of the game's ranking, highest first; pageIndex 1 is the first page. */
	private synchronized String page(String gameId, int pageIndex) {
		List<Entry> scores = games.getOrDefault(gameId, List.of());
		StringBuilder xml = new StringBuilder("<ranks>");
		int place = 1;
		for (int i = 0; i < scores.size() && i < pageIndex * PAGE_SIZE; i++) {
			if (i > 0 && scores.get(i).score() < scores.get(i - 1).score())
				place = i + 1;
			if (i >= (pageIndex - 1) * PAGE_SIZE)
				xml.append("<rank><rankId>").append(place).append("</rankId><name>")
						.append(escape(String.valueOf(scores.get(i).name()))).append("</name><score>")
						.append(scores.get(i).score()).append("</score></rank>");
		}
		return xml.append("</ranks>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
