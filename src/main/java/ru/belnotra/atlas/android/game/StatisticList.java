/*
 * Holds per-player Statistic objects in insertion order, and resetAll() clears each one.
 */
package ru.belnotra.atlas.android.game;

import java.io.Serializable;
import java.util.Vector;

@Deprecated 
public class StatisticList implements Serializable {
	private static final long serialVersionUID = -2050038946567151919L;
	
	public Vector<Statistic> statistics;
	/**
	 * This field is transient, so it comes back as 0 after Java deserialization.
	 */
	private transient int currentStatsId = 0;
	
	public StatisticList() {
		statistics = new Vector<Statistic>(4);
	}
	
	public void add(Statistic s) {
		statistics.add(s);
	}
	
	public int getCurrentStatsId() {
		return currentStatsId;
	}
	
	public void setCurrentStatsId(int currentStatsId) {
		this.currentStatsId = currentStatsId;
	}
	
	public Statistic getStatisticAt(int index) {
		return statistics.elementAt(index);
	}
	
	public void resetAll() {
		for(Statistic statistic : statistics) {
			statistic.reset();
		}
	}

}
