/*
 * Gives each of a fixed set of application classes a small numeric id and resolves an id back to
 * its Class object through getClassById. The ids are public constants, some typed byte and some
 * int, and every value lies between 0x00 and 0x7f. The lookup takes an int, so byte constants
 * widen unchanged when used as case labels and mix freely with the int ones. Nothing is kept
 * between calls: getClassById is a plain switch that either returns a class literal or throws
 * IllegalArgumentException. Adding a class means declaring an unused id here and adding a matching
 * case below.
 */
package ru.belnotra.atlas.android.util;

import ru.belnotra.atlas.android.aima.environment.MoveAction;
import ru.belnotra.atlas.android.controller.DefaultResponses;
import ru.belnotra.atlas.android.game.AccomplishmentsOutbox;
import ru.belnotra.atlas.android.game.Billet;
import ru.belnotra.atlas.android.game.GameDialog;
import ru.belnotra.atlas.android.game.GameDialogList;
import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.LastTrick;
import ru.belnotra.atlas.android.game.MPGameFields;
import ru.belnotra.atlas.android.game.MPPlayArgsDialog;
import ru.belnotra.atlas.android.game.MPPlayDialog;
import ru.belnotra.atlas.android.game.Move;
import ru.belnotra.atlas.android.game.MoveLog;
import ru.belnotra.atlas.android.game.PlayDialog;
import ru.belnotra.atlas.android.game.RateManager;
import ru.belnotra.atlas.android.game.Stopwatch;
import ru.belnotra.atlas.android.game.Trick;
import ru.belnotra.atlas.android.game.WatchCount;
import ru.belnotra.atlas.android.game.kozel.KozelGameDialog;
import ru.belnotra.atlas.android.game.kozel.environment.GameSpace;
import ru.belnotra.atlas.android.game.kozel.hints.GameHint;
import ru.belnotra.atlas.android.game.kozel.hints.LastTrumpLead1Hint;
import ru.belnotra.atlas.android.game.kozel.hints.LastTrumpLead2Hint;
import ru.belnotra.atlas.android.game.kozel.hints.LeadHint;
import ru.belnotra.atlas.android.game.pyramid.RefereePyramid;
import ru.belnotra.atlas.android.game.pyramid.StatusPyramid;
import ru.belnotra.atlas.android.game.solitaire.Referee;
import ru.belnotra.atlas.android.game.solitaire.RefereeSolitaire;
import ru.belnotra.atlas.android.game.solitaire.RefereeStandard;
import ru.belnotra.atlas.android.game.solitaire.RefereeVegas;
import ru.belnotra.atlas.android.game.solitaire.Status;
import ru.belnotra.atlas.android.game.thousand.ScoreSheet;
import ru.belnotra.atlas.android.game.thousand.TGameDialog;
import ru.belnotra.atlas.android.game.thousand.environment.LeadLogStatus;
import ru.belnotra.atlas.android.game.thousand.environment.MoveTrickLogStatus;
import ru.belnotra.atlas.android.game.thousand.hints.DownCards1Hint;
import ru.belnotra.atlas.android.game.thousand.hints.DownCards2Hint;
import ru.belnotra.atlas.android.game.thousand.hints.ReshuffleHint;
import ru.belnotra.atlas.android.game.thousand.hints.TenderWidowHint;
import ru.belnotra.atlas.android.preference.RemotePreferences;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.statistics.TStatistics;
import ru.belnotra.atlas.android.widget.animation.FlyAction;
import ru.belnotra.atlas.android.widget.animation.RelocateData;
import ru.belnotra.atlas.android.widget.animation.RelocateItem;

/**
 * Holds only static constants and one static method, with no instance state.
 */
public class ClassIds {
	/**
	 * Ids 0x00 through 0x1B are declared as byte. Each must differ from every other id: the
	 * compiler rejects two case labels with the same value, but that only catches a collision
	 * between ids that both appear in the switch.
	 */
	public static final byte ACCOMPLISHMENTS_OUTBOX = 0x00;
	public static final byte BILLET = 0x01;
	public static final byte GAME_DIALOG = 0x02;
	public static final byte GAME_FIELDS = 0x03;
	public static final byte MOVE = 0x04;
	public static final byte MOVE_LOG = 0x05;
	public static final byte MP_GAME_FIELDS = 0x06;
	public static final byte RATE_MANAGER = 0x07;
	/**
	 * Maps to the nested type RateManager.Rate, while RateManager itself uses 0x07.
	 */
	public static final byte RATE = 0x08;
	public static final byte STOPWATCH = 0x09;
	public static final byte RESPONSE = 0x0A;
	public static final byte PROFILE = 0x0B;
	public static final byte RELOCATE_DATA = 0x0C;
	public static final byte RELOCATE_ITEM = 0x0D;
	
	public static final byte FLY_ACTION = 0x0E;
	public static final byte MOVE_ACTION = 0x0F;
	
	
	public static final byte DEFAULT_RESPONSES_INITCLIENT = 0x10;
	
	
	/**
	 * Declared int although its neighbours are byte; 0x12 fits either way and the switch treats
	 * both alike. 0x11 and 0x14 are left unassigned, so passing them to getClassById throws.
	 */
	public static final int LAST_TRICK = 0x12;
	public static final byte TRICK = 0x13;
	
	
	public static final byte REFEREE = 0x15;
	public static final byte REFEREE_STANDARD = 0x16;
	public static final byte SOLITAIRE_STATUS = 0x17;
	
	public static final byte MPPLAY_ARGS_DIALOG = 0x18;
	public static final byte PLAY_DIALOG = 0x19;
	public static final byte MP_PLAY_DIALOG = 0x1A;
	
	public static final byte WATCH_COUNT = 0x1B;
	


		
		// KozelGameDialog
	public static final int KOZEL_GAME_DIALOG_REDEALING = 0x50;
		
		// TStatistics
	public static final int T_STATISTICS = 0x4e;
	public static final int STATISTICS = 0x4f;
	public static final int STATISTICS_RECORD = 0x51;
	
		// KozelGameSpace
	public static final int KOZEL_LAST_TRUMP_LEAD1_HINT = 0x52;
	public static final int KOZEL_GAME_HINT = 0x53;
	public static final int KOZEL_LEAD_HINT = 0x54;
	public static final int KOZEL_LAST_TRUMP_LEAD2_HINT = 0x55;
	/**
	 * Maps to the GameSpace imported from the kozel environment package. The other games' classes
	 * share the simple name GameSpace, so the switch writes them fully qualified.
	 */
	public static final int KOZEL_GAME_SPACE = 0x56;
	public static final int T_LEAD_LOG_STATUS = 0x57;
	
		// THint
	public static final int T_LEAD_HINT = 0x58;
	public static final int T_TENDER_WIDOW_HINT = 0x59;
	public static final int T_DOWN_CARD1 = 0x5a;
	public static final int T_DOWN_CARD2 = 0x5b;
		
	
	/**
	 * Maps to the nested GameDialogList.DialogAutoMoveAll, not to GameDialogList.
	 */
	public static final int GAME_DIALOG_AUTO_MOVE_ALL = 0x5C;
	
	/**
	 * 0x5E stays unassigned between this id and T_RESHUFFLE_HINT at 0x5F.
	 */
	public static final int NINE_MOVE_LOG_STATUS = 0x5D;
	
	
	
		// Hint
	public static final int T_RESHUFFLE_HINT = 0x5F;
		
		
	/**
	 * Ids jump here from 0x5F to 0x64; 0x60 to 0x63 have no class.
	 */
	public static final int PYRAMID_STATUS = 0x64;
	public static final int PYRAMID_REFEREE = 0x65;
		
		
	public static final int SPIDER_STATUS = 0x66;
		
	/**
	 * These take 0x68 and 0x69 while DURAK_MOVE_LOG_STATUS below takes 0x67, so values do not
	 * ascend in declaration order. Choose a new id by checking every value, not just the last
	 * line.
	 */
	public static final int SOLITAIRE_REFEREE = 0x68;
	public static final int SOLITAIRE_REFEREE_VEGAS = 0x69;
		
	public static final int DURAK_MOVE_LOG_STATUS = 0x67;
	
		// GameSpace
	public static final int DURAK_GAME_SPACE = 0x6a;
	/**
	 * Game-space ids run contiguously from 0x6a to 0x70, one per game package.
	 */
	public static final int NINE_GAME_SPACE = 0x6b;
	public static final int PYRAMID_GAME_SPACE = 0x6c;
	public static final int SPIDER_GAME_SPACE = 0x6d;
	public static final int SOLITAIRE_GAME_SPACE = 0x6e;
	public static final int FREECELL_GAME_SPACE = 0x6f;
	public static final int THOUSAND_GAME_SPACE = 0x70;
		
	public static final int REMOTE_PREFERENCES = 0x71;
		
		// ScoreSheet
	public static final int SCORE_SHEET_CELL = 0x72;
	/**
	 * 0x74, just after this id, has no class.
	 */
	public static final int T_GAME_HINT = 0x73;
		// TGameDialog
	public static final int T_GAME_DIALOG_TENDER_WIDOW = 0x77;
	public static final int T_GAME_DIALOG_AFTER_DOWN_CARDS = 0x78;
	public static final int T_GAME_DIALOG_DOWN_CARDS_FINISH = 0x79;
	/**
	 * SCORE_SHEET (0x75) and T_MOVE_TRICK_LOG_STATUS (0x76) fall numerically before the dialog ids
	 * declared above them. 0x7a and 0x7c to 0x7e are free.
	 */
	public static final int SCORE_SHEET = 0x75;
	public static final int T_MOVE_TRICK_LOG_STATUS = 0x76;
	public static final int T_GAME_DIALOG_RESHUFFLE = 0x7b;
	/**
	 * 0x7f is the highest id in use and also the largest value a signed byte can hold.
	 */
	public static final int T_GAME_DIALOG_DISTRIBUTION_CONFIRM = 0x7f;
	
	/**
	 * Resolves an id with a single switch whose case order has no effect on the result. For
	 * example, getClassById(0x13) returns Trick.class and getClassById(0x0C) returns
	 * RelocateData.class. Several cases return nested types, such as RateManager.Rate or
	 * ScoreSheet.Cell, rather than their outer class.
	 */
	public static Class getClassById(int classId) throws IllegalArgumentException {
		Class ret = null;
		switch (classId) {
		case ACCOMPLISHMENTS_OUTBOX:
			ret = AccomplishmentsOutbox.class;
			break;
		case BILLET:
			ret = Billet.class;
			break;
		case GAME_DIALOG:
			ret = GameDialog.class;
			break;
		case GAME_FIELDS:
			ret = GameFields.class;
			break;
		case MOVE:
			ret = Move.class;
			break;
		case MOVE_LOG:
			ret = MoveLog.class;
			break;
		case RATE_MANAGER:
			ret = RateManager.class;
			break;
		case MP_GAME_FIELDS:
			ret = MPGameFields.class;
			break;
		case RATE:
			ret = RateManager.Rate.class;
			break;
		case STOPWATCH:
			ret = Stopwatch.class;
			break;
		case RESPONSE:
			ret = Response.class;
			break;
		case PROFILE:
			ret = ProfileManager.Profile.class;
			break;
		case RELOCATE_DATA:
			ret = RelocateData.class;
			break;
		case RELOCATE_ITEM:
			ret = RelocateItem.class;
			break;
		
		case FLY_ACTION:
			ret = FlyAction.class;
			break;
		case MOVE_ACTION:
			ret = MoveAction.class;
			break;
			
		case DEFAULT_RESPONSES_INITCLIENT:
			ret = DefaultResponses.InitClient.class;
			break;
			
		case LAST_TRICK:
			ret = LastTrick.class;
			break;
		case TRICK:
			ret = Trick.class;
			break;
		
		case REFEREE:
			ret = Referee.class;
			break;
		case REFEREE_STANDARD:
			ret = RefereeStandard.class;
			break;
		case SOLITAIRE_STATUS:
			ret = Status.class;
			break;
	
		case	MPPLAY_ARGS_DIALOG:
			ret = MPPlayArgsDialog.class;
			break;
			
		case	PLAY_DIALOG:
			ret = PlayDialog.class;
			break;
			
		case	MP_PLAY_DIALOG:
			ret = MPPlayDialog.class;
			break;
			
		case	WATCH_COUNT:
			ret = WatchCount.class;
			break;
			
			
		case	KOZEL_GAME_DIALOG_REDEALING:
			// Returns a nested dialog type of KozelGameDialog, not the dialog class itself.
			ret = KozelGameDialog.DialogRedealing.class;
			break;
			
		case	T_STATISTICS:
			ret = TStatistics.class;
			break;
			
		case	KOZEL_GAME_HINT:
			ret = GameHint.class;
			break;
		case	KOZEL_LEAD_HINT:
			ret = LeadHint.class;
			break;
		case	KOZEL_LAST_TRUMP_LEAD1_HINT:
			ret = LastTrumpLead1Hint.class;
			break;
		case	KOZEL_LAST_TRUMP_LEAD2_HINT:
			ret = LastTrumpLead2Hint.class;
			break;
		case	KOZEL_GAME_SPACE:
			ret = GameSpace.class;
			break;
		case	T_LEAD_LOG_STATUS:
			ret = LeadLogStatus.class;
			break;
			
		case	T_LEAD_HINT:
			// Written fully qualified because LeadHint is already imported from the kozel hints
			// package. This is the same-named class from the thousand hints package.
			ret = ru.belnotra.atlas.android.game.thousand.hints.LeadHint.class;
			break;
		case	T_TENDER_WIDOW_HINT:
			ret = TenderWidowHint.class;
			break;
		case	T_DOWN_CARD1:
			ret = DownCards1Hint.class;
			break;
		case	T_DOWN_CARD2:
			ret = DownCards2Hint.class;
			break;
			
		case	GAME_DIALOG_AUTO_MOVE_ALL:
			ret = GameDialogList.DialogAutoMoveAll.class;
			break;
			
		case	NINE_MOVE_LOG_STATUS:
			// The nine and durak GameSpace types are not imported, so their nested MoveLogStatus
			// classes are reached through full names.
			ret = ru.belnotra.atlas.android.game.nine.GameSpace.MoveLogStatus.class;
			break;
			
			
		case	T_RESHUFFLE_HINT:
			ret = ReshuffleHint.class;
			break;
			
		case	PYRAMID_STATUS:
			ret = StatusPyramid.class;
			break;
		case	PYRAMID_REFEREE:
			ret = RefereePyramid.class;
			break;
			
		case	SPIDER_STATUS:
			// Fully qualified because Status is imported from the solitaire package for
			// SOLITAIRE_STATUS.
			ret = ru.belnotra.atlas.android.game.spider.Status.class;
			break;
			
		case	SOLITAIRE_REFEREE:
			ret = RefereeSolitaire.class;
			break;
		case	SOLITAIRE_REFEREE_VEGAS:
			ret = RefereeVegas.class;
			break;
			
		case	DURAK_MOVE_LOG_STATUS:
			ret = ru.belnotra.atlas.android.game.durak.GameSpace.MoveLogStatus.class;
			break;
			
		case DURAK_GAME_SPACE:
			ret = ru.belnotra.atlas.android.game.durak.GameSpace.class;
			break;
		case NINE_GAME_SPACE:
			ret = ru.belnotra.atlas.android.game.nine.GameSpace.class;
			break;
		case PYRAMID_GAME_SPACE:
			ret = ru.belnotra.atlas.android.game.pyramid.GameSpace.class;
			break;
		case SPIDER_GAME_SPACE:
			ret = ru.belnotra.atlas.android.game.spider.GameSpace.class;
			break;
		case SOLITAIRE_GAME_SPACE:
			ret = ru.belnotra.atlas.android.game.solitaire.GameSpace.class;
			break;
		case FREECELL_GAME_SPACE:
			ret = ru.belnotra.atlas.android.game.freecell.GameSpace.class;
			break;
		case THOUSAND_GAME_SPACE:
			ret = ru.belnotra.atlas.android.game.thousand.environment.GameSpace.class;
			break;
			
		case REMOTE_PREFERENCES:
			ret = RemotePreferences.class;
			break;
			
		case	SCORE_SHEET_CELL:
			ret = ScoreSheet.Cell.class;
			break;
			
		case	T_GAME_HINT:
			// Fully qualified because GameHint is imported from the kozel hints package for
			// KOZEL_GAME_HINT.
			ret = ru.belnotra.atlas.android.game.thousand.hints.GameHint.class;
			break;
			
			
		case	T_GAME_DIALOG_TENDER_WIDOW:
			ret = TGameDialog.DialogTenderWidow.class;
			break;
		case	T_GAME_DIALOG_AFTER_DOWN_CARDS:
			ret = TGameDialog.DialogAfterDownCards.class;
			break;
		case	T_GAME_DIALOG_DOWN_CARDS_FINISH:
			ret = TGameDialog.DialogDownCardsFinish.class;
			break;
		case	T_GAME_DIALOG_RESHUFFLE:
			ret = TGameDialog.DialogReshuffle.class;
			break;
			
		case	T_GAME_DIALOG_DISTRIBUTION_CONFIRM:
			ret = TGameDialog.DialogDistributionConfirm.class;
			break;
			

		case	SCORE_SHEET:
			ret = ScoreSheet.class;
			break;
		case	T_MOVE_TRICK_LOG_STATUS:
			ret = MoveTrickLogStatus.class;
			break;
			
		default:
			// Any id without a case ends here, including the gaps. The message shows the id in
			// decimal, so 0x7a appears as 122.
			throw new IllegalArgumentException("classId non found " + classId);
		}
		// Reached only after a case has assigned a class literal, so the result is never null.
		return ret;
	}
}
