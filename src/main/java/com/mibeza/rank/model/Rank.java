package com.mibeza.rank.model;

/**
 * One entry of the server's ranking: the place, the player's name and the score.
 */
public class Rank {

	private String rankId;
	private String name;
	private float score;

	public String getRankId() {
		return rankId;
	}

	public void setRankId(String rankId) {
		this.rankId = rankId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
}
