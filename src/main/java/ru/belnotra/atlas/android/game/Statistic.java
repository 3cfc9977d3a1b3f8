/*
 * Holds one player's game counters and a single best-score record, kept in memory and
 * Java-serialized as a whole. Setters overwrite counters without checks. addRecord keeps only the
 * highest positive score with the time it was added, and reset() zeroes most counters and drops
 * that record.
 */
package ru.belnotra.atlas.android.game;

import java.io.Serializable;
import java.util.Vector;

@Deprecated 
public class Statistic implements Serializable {
	private static final long serialVersionUID = 2686799436476533488L;
	
	public static class Record implements Serializable {
		private static final long serialVersionUID = 6040773214624290686L;
		
		private int score;
		/**
		 * Milliseconds since the epoch, taken from System.currentTimeMillis() when the record was
		 * added.
		 */
		private long data;
		
		public Record() {
		}
		
		public Record(int score, long data) {
			this.score = score;
			this.data = data;
		}
		
		public int getScore() {
			return score;
		}
		
		public long getData() {
			return data;
		}
	}
	
	private int id;
	private Vector<Record> records;
	
	private int totalGame = 0;
	private int winning = 0;
	private int profit = 0;
	private int loss = 0;
	private int currentScore = 0;
	private int currentTime = 0;
	private int bonus = 0;
	private int totalScore = 0;
	
	private boolean lastResult;
	
	public Statistic(int id) {
		this.id = id;
		records = new Vector<Record>(5);
	}
	
	public int getId() {
		return id;
	}
	
	public int getRecordSize() {
		return records.size();
	}
	
	public Record getRecordAt(int index) {
		return records.elementAt(index);
	}
	
	/**
	 * The list never holds more than one element. The first positive score is added, and a later
	 * score replaces it only when strictly higher. For example, 50 is stored, then 30 is dropped,
	 * then 80 replaces 50. Zero and negative scores are ignored.
	 */
	public void addRecord(int score) {
		if(score <= 0) return;
		Record rec = new Record(score, System.currentTimeMillis());
		if(records.size() == 0) {
			records.add(rec);
			return;
		}
		if(records.firstElement().getScore() < score) {
			records.set(0, rec);
		}
	}
	
	public int getTotalGame() {
		return totalGame;
	}
	
	public void setTotalGame(int totalGame) {
		this.totalGame = totalGame;
	}
	
	public int getWinning() {
		return winning;
	}
	
	public void setWinning(int winning) {
		this.winning = winning;
	}
	
	public int getWinningPercentage() {
		// Whole percent, rounded down by integer division: 7 wins in 9 games gives 700 / 9 = 77.
		// With no games the result is 0.
		if(totalGame > 0) return winning * 100 / totalGame;
		return 0;
	}
	
	public int getProfit() {
		return profit;
	}
	
	public void setProfit(int profit) {
		this.profit = profit;
	}
	
	public int getLoss() {
		return loss;
	}
	
	public void setLoss(int loss) {
		this.loss = loss;
	}
	
	public int getCurrentScore() {
		return currentScore;
	}
	
	public void setCurrentScore(int currentScore) {
		this.currentScore = currentScore;
	}
	
	public int getCurrentTime() {
		return currentTime;
	}
	
	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}
	
	public int getBonus() {
		return bonus;
	}
	
	public void setBonus(int bonus) {
		this.bonus = bonus;
	}
	
	public int getTotalScore() {
		return totalScore;
	}
	
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	
	public boolean isLastResult() {
		return lastResult;
	}
	
	public void setLastResult(boolean lastResult) {
		this.lastResult = lastResult;
	}
	
	public void reset() {
		totalGame = 0;
		winning = 0;
		profit = 0;
		loss = 0;
		bonus = 0;
		totalScore = 0;
		currentScore = 0;
		lastResult = false;
		records.removeAllElements();
	}
	
}
