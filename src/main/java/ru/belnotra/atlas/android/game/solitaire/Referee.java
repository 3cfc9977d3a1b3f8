/*
 * Base referee, used as-is when the game keeps no score: it counts timer ticks and deck views, and
 * getScore always returns 0. Subclasses change how moves, ticks and deck views are scored. write
 * and read stream the same fields in the same order and types.
 */
package ru.belnotra.atlas.android.game.solitaire;

import java.io.IOException;
import java.util.List;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class Referee implements Streaming {
	/**
	 * Stats ids 0 to 3 come from RefereeSolitaire.createStatsId; STATISTICS_SIZE is their count.
	 */
	public static final int STAT_SCORE_ON_TIME = 0;
	public static final int STAT_SCORE = 1;
	public static final int STAT_VEGAS = 2;
	public static final int STAT_NOSCORE = 3;
	public static final int STATISTICS_SIZE = 4;

	public static final byte serialVersionUID = 2;

	public int currentStatsId;

	public int time;
	public boolean pauseTimer;	
	public boolean startTimer;
	private int viewsDeck;
	
	public Referee() {
	}	
	
	public Referee( final int statId ) {
		this.currentStatsId = statId;
	}

	/**
	 * saveScore is ignored here and used only by subclasses.
	 */
	public void prepare( final boolean saveScore ) {
		time = 0;
		pauseTimer = false;
		startTimer = false;
		viewsDeck = 0;
	}
	
	public int getViewsDeck() {
		return viewsDeck;
	}

	public void onTick() {
		time++;
	}

	public void onViewDeck() {
		// Viewing or drawing the deck, or any move, sets startTimer; only prepare clears it.
		startTimer = true;
		viewsDeck++;
	}

	public void onDrawDeck() {
		startTimer = true;
	}

	public boolean isAvailableViewDeck( final int returnDeckCount ) {
		// The base referee allows unlimited deck views and ignores the argument.
		return true;
	}

	public void move( final List<FlyAction> list, final int gravity ) {
		startTimer = true;
	}
	
	public int getReturnDeckCount() {
		return 0;
	}
	
	public int getScore() {
		return 0;
	}

	public void write( final ArgsOutputStream dst ) throws IOException {
		dst.writeInt( time );
		dst.writeBoolean( pauseTimer );
		dst.writeBoolean( startTimer );
		// currentStatsId goes out as a byte and viewsDeck as a short, and read must take the same
		// types back.
		dst.writeByte( currentStatsId );
		dst.writeShort( viewsDeck );
	}

	public void read( final ArgsInputStream src ) throws IOException {
		time = src.readInt();
		pauseTimer = src.readBoolean();
		startTimer = src.readBoolean();
		currentStatsId = src.readByte();
		viewsDeck = src.readShort();
	}
	
	public void copyFrom( final Status s ) {
		// A null status leaves the deck view count unchanged.
		if ( s != null ) {
			viewsDeck = s.viewsDeck;
		}
	}
	
	public Status createStatus() {
		return null;
	}
	
	public byte getClassId() {
		return 21;
	}

	public byte getClassVersion() {
		return serialVersionUID;
	}
}
