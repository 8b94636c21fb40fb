/*
 * Sends leaderboard requests over HTTP and fills the shared RankR strings and resource ids. init
 * stores gameId and the host app's versionName in static fields, picks English or Chinese texts,
 * and copies matching ids from the host's generated R class by reflection. submitRank posts a form
 * to the submit endpoint and reads the player's rank from the response, while getRankList posts a
 * page index to the list endpoint and parses the reply into Rank objects. All state is static and
 * shared by every caller; requests made before init send an empty version and a null game id.
 */
package com.mibeza.rank.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mibeza.rank.RankR;
import com.mibeza.rank.model.Rank;
import com.mibeza.rank.xml.SaxReadxml;
import com.mibeza.rank.xml.SimpleReadxml;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class MibeZaFacade {

	static final String listUrl = "http://www.scoreboard.example/game/ajaxListRank.htm";
	static final String submitUrl = "http://www.scoreboard.example/game/ajaxSaveAddRank.htm";

	private static String versionName = "";
	public static String gameId;
	/**
	 * Sent as rankVersion in every submission and list request.
	 */
	private static final String rankVersion="V1.0.2";

	/**
	 * Defaults the language to "en", which selects the English strings.
	 */
	public static void init(Context context, String gameId) throws Exception {
		MibeZaFacade.init(context, gameId, "en");
	}

	public static void init(Context context, String gameId, String language)
			throws Exception {

		MibeZaFacade.gameId = gameId;
		PackageManager pckMan = context.getPackageManager();
		PackageInfo packInfo = pckMan.getPackageInfo(context.getPackageName(),
				0);
		String packName = packInfo.packageName;
		// Name of the host app's R class: package "com.example.game" gives "com.example.game.R".
		// If that class is absent, Class.forName throws and init fails after the strings have
		// already been set.
		String objName = packName + ".R";

		MibeZaFacade.versionName = packInfo.versionName;
		
		// Only the exact value "zh" picks Chinese; any other value, including null, falls through
		// to English.
		if ("zh".equals(language)) {

			RankR.string.remote_submit = "提交服务器";
			RankR.string.local_sumbit = "本地保存";
			RankR.string.text_submit = "你的总分是#, \n请输入用户名";
			RankR.string.notnull = "用户名不能为空";
			RankR.string.wait = "加载中，请稍等...";
			RankR.string.rank_info = "你的排名是:#";
			RankR.string.save_info = "保存成功";
			RankR.string.submitTitle = "提交分数到服务器";

		} else {

			RankR.string.remote_submit = "submit server";
			RankR.string.local_sumbit = "local save";
			RankR.string.text_submit = "your total score is #, \nplease input name.";
			RankR.string.notnull = "name can't be null.";
			RankR.string.wait = "Loading please wait...";
			RankR.string.rank_info = "Your rank is:#";
			RankR.string.save_info = "save success";
			RankR.string.submitTitle = "Submit Score To Server";
		}

		// copy the host app's resource ids into RankR via reflection
		Class<?> clz = Class.forName(objName);
		// getClasses returns the public nested classes, such as R.id and R.layout. Only those two
		// are searched, and names that are not found leave their RankR fields unchanged.
		Class<?>[] classes = clz.getClasses();
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].getSimpleName().equals("id")) {
				Field[] fields = classes[i].getDeclaredFields();
				for (int j = 0; j < fields.length; j++) {
					if (fields[j].getName().equals("listView")) {
						// The R fields are static, so getInt ignores its object argument.
						RankR.id.listView = fields[j].getInt(classes[i]);
					} else if (fields[j].getName().equals("rankId")) {
						RankR.id.rankId = fields[j].getInt(classes[i]);
					} else if (fields[j].getName().equals("name")) {
						RankR.id.name = fields[j].getInt(classes[i]);
					} else if (fields[j].getName().equals("score")) {
						RankR.id.score = fields[j].getInt(classes[i]);
					}
				}
			} else if (classes[i].getSimpleName().equals("layout")) {
				Field[] fields = classes[i].getDeclaredFields();
				for (int j = 0; j < fields.length; j++) {
					if (fields[j].getName().equals("list")) {
						RankR.layout.list = fields[j].getInt(classes[i]);
					} else if (fields[j].getName().equals("rank_dialog")) {
						RankR.layout.rank_dialog = fields[j].getInt(classes[i]);
					} else if (fields[j].getName().equals("loading")) {
						RankR.layout.loading = fields[j].getInt(classes[i]);
					}
				}
			}
		}
	}

	/**
	 * Returns null when the request fails or the server replies with anything but 200; otherwise
	 * it returns the rank string that SimpleReadxml reads from the response.
	 */
	public static String submitRank(String name, float score) {
		InputStream is = MibeZaFacade.submitRankXml(name, score);
		if (is != null)
			return SimpleReadxml.getRank(is);
		return null;
	}

	/**
	 * The gameId parameter shadows the static field, so this overload sends the given id instead
	 * of the one stored by init.
	 */
	public static InputStream submitRankXml(String name, String gameId,
			float score) {
		try {
			URL urlPost = new URL(submitUrl);
			// 打开连接
			HttpURLConnection httpConn = (HttpURLConnection) urlPost
					.openConnection();

			// 设置参数
			httpConn.setDoOutput(true); // 需要输出
			httpConn.setDoInput(true); // 需要输入
			httpConn.setRequestMethod("POST"); // 设置POST方式连接
			httpConn.setUseCaches(false); // 不使用缓存
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=utf-8");
			httpConn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			// 连接
			httpConn.connect();

			// 向指向的URL传入参数
			String content = "rank.name=" + URLEncoder.encode(name, "utf-8")
					+ "&rank.score=" + String.valueOf(score) + "&rank.gameVersion="
					+ versionName+"&rankVersion="+rankVersion+"&rank.game.gameId=" + gameId;

			// Only the name is URL-encoded: name "Li Lei" with score 88 gives
			// "rank.name=Li+Lei&rank.score=88.0&...". The version and id are sent as they are, and
			// getBytes uses the platform default charset.
			httpConn.getOutputStream().write(content.getBytes());
			httpConn.getOutputStream().flush();
			httpConn.getOutputStream().close();

			// 获得响应状态的代码
			int responseCode = httpConn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {

				// On 200 the connection stays open and the caller owns the returned stream, which
				// it must close; other codes disconnect and return null, and so does any
				// exception.
				return httpConn.getInputStream();
			}
			httpConn.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Same request as the overload above, but it uses the static gameId, so it sends whatever init
	 * or setGameId stored last, or "null" if neither has run.
	 */
	public static InputStream submitRankXml(String name, float score) {
		try {
			URL urlPost = new URL(submitUrl);
			// 打开连接
			HttpURLConnection httpConn = (HttpURLConnection) urlPost
					.openConnection();

			// 设置参数
			httpConn.setDoOutput(true); // 需要输出
			httpConn.setDoInput(true); // 需要输入
			httpConn.setRequestMethod("POST"); // 设置POST方式连接
			httpConn.setUseCaches(false); // 不使用缓存
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=utf-8");
			httpConn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			// 连接
			httpConn.connect();

			// 向指向的URL传入参数
			String content = "rank.name=" + URLEncoder.encode(name, "utf-8")
					+ "&rank.score=" + String.valueOf(score) + "&rank.gameVersion="
					+ versionName+"&rankVersion="+rankVersion+"&rank.game.gameId=" + gameId;
			httpConn.getOutputStream().write(content.getBytes());
			httpConn.getOutputStream().flush();
			httpConn.getOutputStream().close();

			// 获得响应状态的代码
			int code = httpConn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {

				return httpConn.getInputStream();
			}
			httpConn.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the open response stream on 200, or null on any other code or exception.
	 */
	public static InputStream getRankXml(int pageIndex) {
		InputStream is = null;
		try {
			URL urlPost = new URL(listUrl);
			// 打开连接
			HttpURLConnection httpConn = (HttpURLConnection) urlPost
					.openConnection();

			// 设置参数
			httpConn.setDoOutput(true); // 需要输出
			httpConn.setDoInput(true); // 需要输入
			httpConn.setRequestMethod("POST"); // 设置POST方式连接
			httpConn.setUseCaches(false); // 不使用缓存
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=utf-8");
			httpConn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接

			// 连接
			httpConn.connect();

			// 向指向的URL传入参数
			String content = "game.gameId=" + gameId+"&rankVersion="+rankVersion+"&pageIndex="
					+ pageIndex;
			// The body carries game.gameId, rankVersion and pageIndex; pageIndex 2 makes it end
			// with "&pageIndex=2".
			httpConn.getOutputStream().write(content.getBytes());
			httpConn.getOutputStream().flush();
			httpConn.getOutputStream().close();

			// 获得响应状态的代码
			int code = httpConn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {

				is = httpConn.getInputStream();
			} else {
				httpConn.disconnect();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return is;
	}

	public static List<Rank> getRankList(int pageIndex) {
		List<Rank> bs = null;
		try {
			// Any exception from readXml is caught and null is returned, so callers must handle a
			// null list.
			bs = SaxReadxml.readXml(getRankXml(pageIndex));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bs;
	}

	public static String getGameId() {
		return gameId;
	}

	/**
	 * Changes the id that later calls to submitRankXml(name, score) and getRankXml send, without
	 * running init again.
	 */
	public static void setGameId(String gameId) {
		MibeZaFacade.gameId = gameId;
	}
}
