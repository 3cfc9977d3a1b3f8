/*
 * Holds pending leaderboard scores and achievement step counts and unlocks, each keyed by a string
 * id, and streams them through the Streaming interface. write and read handle the three maps in
 * one fixed order, and read replaces each map with the one taken from the stream. Class id 0 and
 * the version from serialVersionUID tag the record.
 */
package ru.belnotra.atlas.android.game;

import android.support.v4.util.ArrayMap;

import java.io.IOException;
import java.util.Map;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class AccomplishmentsOutbox implements Streaming {
	/**
	 * Returned by getClassVersion as the stream record version.
	 */
	public static final byte serialVersionUID = 2;

    // Scores to submit to leaderboards.
    public Map<String, Integer> score = new ArrayMap<String, Integer>();

    // Steps to set on each achievement.
    public Map<String, Integer> achievementSteps = new ArrayMap<String, Integer>();

    // Which achievements should be unlocked.
    public Map<String, Boolean> achievementUnlocks = new ArrayMap<String, Boolean>();

    
    public void removeAll() {
        // Only scores are cleared; achievement data is kept
        score.clear();
    }

	@Override
	public void write(ArgsOutputStream out) throws IOException {
		// Order must match read: scores, then steps, then unlocks.
		out.writeStringIntMap(score);
		out.writeStringIntMap(achievementSteps);
		out.writeStringBoolMap(achievementUnlocks);
	}

	@Override
	public void read(ArgsInputStream in) throws IOException {
		score = in.readStringIntMap();
		achievementSteps = in.readStringIntMap();
		achievementUnlocks = in.readStringBoolMap();
	}

	@Override
	public byte getClassId() {
		return 0;
	}

	@Override
	public byte getClassVersion() {
		return serialVersionUID;
	}
}
