/*
 * Keeps elapsed-time counters in a map keyed by time id and switches their focus as the screen and
 * the network change state. Until prepare() or putWatchCount creates the map, every lifecycle and
 * per-id method does nothing and getTime returns 0. Counters whose flag 1 is set follow network
 * events and the focus value the caller passes in, while the rest regain focus on every resume.
 * The map is the only state written to and read from the stream.
 */
package ru.belnotra.atlas.android.game;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class Stopwatch implements Serializable, Streaming {
	public static final long serialVersionUID = 2;
	/**
	 * These are the keys that prepare() fills: 0 for the first counter, and 1 for the one built
	 * with new WatchCount(1).
	 */
	public static final int TIME_NET_TOTAL = 1;
	public static final int TOTAL_TIME = 0;

	private static final String TAG = "STOPWATCH";
	
	public static String format(Context context, long millis) {
		// For example, 3,725,000 ms gives 3725 s, so seconds = 5, totalMinutes = 62, minutes = 2
		// and hours = 1, which are passed to the string resource in that order.
		long totalSeconds = millis / 1000L;
		int seconds = (int)(totalSeconds % 60L);
		long totalMinutes = totalSeconds / 60L;
		int minutes = (int)(totalMinutes % 60L);
		int hours = (int)(totalMinutes / 60L);
		return context.getString(R.string.statistics_stopwatch_stamp, hours, minutes, seconds);
	}

	private Map<Integer, WatchCount> mWatchCounts;

	public synchronized void putWatchCount(int timeId, WatchCount watchCount) {
		if(mWatchCounts == null) mWatchCounts = new ArrayMap<Integer, WatchCount>();
		mWatchCounts.put(Integer.valueOf(timeId), watchCount);
	}

	public synchronized void removeAllWatchCount() {
		if(mWatchCounts != null) mWatchCounts.clear();
	}

	@Override
	public void write(ArgsOutputStream out) throws IOException {
		out.writeStreamingMap(mWatchCounts);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void read(ArgsInputStream in) throws IOException {
		// Any failure, including a bad cast, is rethrown as IOException, so callers handle one
		// exception type.
		try {
			mWatchCounts = (Map)in.readStreamingMap();
		} catch(Throwable e) {
			throw new IOException((e));
		}
	}

	public synchronized void prepare(boolean focused) {
		if(mWatchCounts == null) {
			mWatchCounts = new ArrayMap<Integer, WatchCount>();
		} else mWatchCounts.clear();
		// Both counters start now, and the second also receives the current focus state.
		mWatchCounts.put(Integer.valueOf(0), new WatchCount().start());
		mWatchCounts.put(Integer.valueOf(1), new WatchCount(1).start().onFocus(focused));
	}

	public synchronized void onPause() {
		if(mWatchCounts != null) {
			// Every counter loses focus, whatever its flags.
			for(WatchCount watchCount : mWatchCounts.values()) {
				watchCount.onFocus(false);
			}
		}
	}

	public synchronized void onResume(boolean t) {
		if(mWatchCounts != null) {
			for(WatchCount watchCount : mWatchCounts.values()) {
				// Flag-1 counters take the caller's value, and every other counter regains focus
				// unconditionally.
				if(watchCount.getFlag(1)) {
					watchCount.onFocus(t);
					continue;
				}
				watchCount.onFocus(true);
			}
		}
	}

	public synchronized void onNetConnected() {
		if(mWatchCounts != null) {
			for(WatchCount watchCount : mWatchCounts.values()) {
				if(watchCount.getFlag(1)) watchCount.onFocus(true); 
			}
		}
	}

	public synchronized void onNetNotAvailable() {
		if(mWatchCounts != null) {
			for(WatchCount watchCount : mWatchCounts.values()) {
				if(watchCount.getFlag(1)) watchCount.onFocus(false);
			}
		}
	}

	public synchronized void stopAll() {
		if(mWatchCounts != null) {
			for(WatchCount watchCount : mWatchCounts.values()) {
				watchCount.stop();
			}
		}
	}

	public synchronized void start(int timeId) {
		if(this.mWatchCounts != null) {
			WatchCount watchCount = this.mWatchCounts.get(Integer.valueOf(timeId));
			if(watchCount != null) watchCount.start();
		}
	}

	public synchronized void stop(int timeId) {
		if(this.mWatchCounts != null) {
			WatchCount watchCount = this.mWatchCounts.get(Integer.valueOf(timeId));
			if(watchCount != null) watchCount.stop();
		}
	}

	public synchronized void reset(int timeId) {
		if(this.mWatchCounts != null) {
			WatchCount watchCount = this.mWatchCounts.get(Integer.valueOf(timeId));
			if(watchCount != null) watchCount.reset();
		}
	}

	/**
	 * Unknown ids read as 0 ms, just like a map that has not been created yet.
	 */
	public synchronized long getTime(int timeId) {
		if(this.mWatchCounts != null) {
			WatchCount watchCount = this.mWatchCounts.get(Integer.valueOf(timeId));
			if(watchCount != null) return watchCount.getTime();
		}
		return 0L;
	}

	@Override
	public byte getClassId() {
		return 9;
	}

	@Override
	public byte getClassVersion() {
		return 2;
	}
}
