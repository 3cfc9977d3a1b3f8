/*
 * Scores pyramid solitaire on top of RefereeStandard. After the base move handling, each card sent
 * home earns a bonus that grows with the run of home moves since the last deck view or draw, and
 * sending the open deck back to the closed deck costs 20 points; the score never drops below zero.
 * The two counters behind this are reset by prepare, viewing and drawing, and are saved through
 * the streams and the StatusPyramid snapshot. The static factories choose this referee or a plain
 * one from the mode value.
 */
package ru.belnotra.atlas.android.game.pyramid;

import java.io.IOException;
import java.util.List;

import ru.belnotra.atlas.android.game.solitaire.Referee;
import ru.belnotra.atlas.android.game.solitaire.RefereeStandard;
import ru.belnotra.atlas.android.game.solitaire.Status;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class RefereePyramid extends RefereeStandard {
	public static final int STATISTICS_SIZE = 3;
	public static final int STAT_NOSCORE = 2;

	public static final int MAX_VIEW_DECK = 2;
	
	/**
	 * Home moves since the last reset; the n-th one, counting from 0, scores 10 + 3n.
	 */
	public int moveHomeCount;
	public int returnDeckCount;
	
	public RefereePyramid() {
		super();
	}
	
	protected RefereePyramid(int mvd) {
		super(mvd);
	}

	/**
	 * Mode 1 builds this referee, passing 0 when scoring is off and 1 otherwise; any other mode
	 * gets a plain Referee with STAT_NOSCORE, the same mapping as createStatsId.
	 */
	public static Referee getInstance(int mvd, boolean noScore) {
		switch (mvd) {
		case 1:
			return new RefereePyramid(noScore ? 0 : 1);
		default:
			return new Referee(STAT_NOSCORE);
		}
	}
	
	@Override
	public void prepare(boolean restore) {
		super.prepare(false);
		
		moveHomeCount = 0;
		returnDeckCount = 0;
	}

	@Override
	public void onViewDeck() {
		super.onViewDeck();
		
		moveHomeCount = 0;
	}

	@Override
	public void onDrawDeck() {
		super.onDrawDeck();

		moveHomeCount = 0;
	}

	@Override
	public boolean isAvailableViewDeck(int cntClosedDeck) {
		// The closed-deck count is ignored; viewing is allowed while the views so far number at
		// most MAX_VIEW_DECK.
		return getViewsDeck() <= MAX_VIEW_DECK;
	}

	@Override
	public int getReturnDeckCount() {
		return returnDeckCount;
	}

	@Override
	public void move(List<FlyAction> actions, int dcc) {
		super.move(actions, dcc);

		// Pack names: 5 = home, 7 = closed deck, 8 = open deck
		for (FlyAction a : actions)
			if ((a.fromName == 5) || (a.toName != 5)) {
				if ((a.fromName == 8)
						&& (a.toName == 7)) {
					++returnDeckCount;
					score -= 20;
					break;
				}
			} else {
				score += 10 + 3 * moveHomeCount;
				++moveHomeCount;
			}
		
		if (score < 0)
			score = 0;
	}

	@Override
	public void read(ArgsInputStream in) throws IOException {
		super.read(in);
		
		// Must mirror write: a byte for the home-move run, then a short for returns, after the
		// base fields.
		moveHomeCount = in.readByte();
		returnDeckCount = in.readShort();
	}

	@Override
	public void write(ArgsOutputStream out) throws IOException {
		super.write(out);

		out.writeByte(moveHomeCount);
		out.writeShort(returnDeckCount);
	}

	@Override
	public Status createStatus() {
		return new StatusPyramid(score, getViewsDeck(), moveHomeCount,
				returnDeckCount);
	}

	@Override
	public void copyFrom(Status status) {
		super.copyFrom(status);
		
		// The pyramid counters are only taken from a StatusPyramid; any other status leaves them
		// as they were.
		if (status instanceof StatusPyramid) {
			StatusPyramid ss = (StatusPyramid) status;
			moveHomeCount = ss.moveHomeCount;
			returnDeckCount = ss.returnDeckCount;
		}
	}
	
	@Override
	public byte getClassId() {
		return 101;
	}

	@Override
	public byte getClassVersion() {
		return 2;
	}
	
	public static final byte serialVersionUID = 2;
	
	public static int createStatsId(int mvd, boolean noScore) {
		switch (mvd) {
		case 1:
			return noScore ? 0 : 1;
		default:
			return STAT_NOSCORE;
		}
	}
}
