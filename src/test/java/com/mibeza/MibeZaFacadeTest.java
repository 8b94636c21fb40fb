/*
 * Runs the facade for game "game1" against the local HTTP server set up by RankServerTestBase. It
 * checks that init sets the game id and loads English or Chinese texts, and that each submit
 * returns a place within its game. It checks that the list page is best first, and that both calls
 * return null when the proxy port has nothing listening.
 */
package com.mibeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mibeza.rank.RankR;
import com.mibeza.rank.helper.MibeZaFacade;
import com.mibeza.rank.model.Rank;
import com.mibeza.rank.xml.SimpleReadxml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MibeZaFacadeTest extends RankServerTestBase {

	@Test
	public void initSetsGameIdAndTheLanguagesTexts() throws Exception {
		assertEquals("game1", MibeZaFacade.getGameId());
		assertEquals("submit server", RankR.string.remote_submit);
		assertEquals("Your rank is:#", RankR.string.rank_info);

		MibeZaFacade.init(activity, "game2", "zh");
		assertEquals("game2", MibeZaFacade.getGameId());
		assertEquals("提交服务器", RankR.string.remote_submit);
		assertEquals("你的排名是:#", RankR.string.rank_info);
	}

	@Test
	public void submittedScoresAreRankedPerGameAndListedBestFirst() {
		// Each place is 1 plus that game's higher scores: Ann 20 gets 1, Bob 30 beats her and gets
		// 1, and Cid 10 is below both and gets 3. Dan posts to the empty game9, so he also gets 1.
		assertEquals("1", MibeZaFacade.submitRank("Ann", 20f));
		assertEquals("1", MibeZaFacade.submitRank("Bob", 30f));
		assertEquals("3", MibeZaFacade.submitRank("Cid", 10f));
		assertEquals("1", SimpleReadxml.getRank(MibeZaFacade.submitRankXml("Dan", "game9", 5f)));

		// Page 1 holds game1's three scores in order 30, 20, 10, with places 1 to 3; Dan's game9
		// entry is not listed.
		List<Rank> ranks = MibeZaFacade.getRankList(1);
		assertEquals(3, ranks.size());
		String[] names = { "Bob", "Ann", "Cid" };
		float[] scores = { 30f, 20f, 10f };
		for (int i = 0; i < 3; i++) {
			assertEquals(String.valueOf(i + 1), ranks.get(i).getRankId());
			assertEquals(names[i], ranks.get(i).getName());
			assertEquals(scores[i], ranks.get(i).getScore(), 0f);
		}
	}

	@Test
	public void unreachableServerGivesNull() throws Exception {
		// Binding port 0 picks a free port, and closing the socket leaves the proxy pointing at a
		// port where nothing listens.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}
		assertNull(MibeZaFacade.submitRank("Ann", 20f));
		assertNull(MibeZaFacade.getRankList(1));
	}
}
