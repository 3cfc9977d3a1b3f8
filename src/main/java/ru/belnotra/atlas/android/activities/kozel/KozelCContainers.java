/*
 * Builds and wires the card containers of the Kozel game screen on top of the shared CContainers
 * base. setGameSpace must run before the layouts are built, because getFlyActions, getSortedPacks
 * and getCardLayout read the pack array, player count, manual player, current row and trump that
 * it stores. getFlyActions lists a hand container (0) and a trick container (9) for each player,
 * plus one moves container (1). getCardLayout turns a FlyAction of those kinds into a view and
 * attaches its blank view, listeners and, for the manual player's hand, drag mode and a
 * trump-aware sorter. updateSuitTrump later re-sorts that remembered hand, and onLockUi switches
 * touch locking on the three listeners shared by all layouts.
 */
package ru.belnotra.atlas.android.activities.kozel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.kozel.IKozelPlayMechanics;
import ru.belnotra.atlas.android.game.kozel.KozelCardWeightComparator;
import ru.belnotra.atlas.android.game.kozel.Util;
import ru.belnotra.atlas.android.game.kozel.environment.Contract;
import ru.belnotra.atlas.android.game.kozel.environment.PacksFactory;
import ru.belnotra.atlas.android.widget.BlankView;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.CardClickListener;
import ru.belnotra.atlas.android.widget.CardTouchListener;
import ru.belnotra.atlas.android.widget.HomeCardClickListener;
import ru.belnotra.atlas.android.widget.LayoutTools;
import ru.belnotra.atlas.android.widget.OverlapLayout;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public class KozelCContainers extends CContainers
{
    /**
     * The same controller passed to the base constructor, cast to KozelController so Kozel-only
     * calls such as setVisibilityPlayerBar are available.
     */
    private KozelController mAc;

    /**
     * One instance of each listener is shared by every layout it is attached to, so a single
     * setLockTouch call in onLockUi locks all of them.
     */
    private final CardClickListener mCClickListener;
    private final CardClickListener mHomeCClickListener;
    private final CardTouchListener mCTouchListener;

    /**
     * Raw pack data as handed to setGameSpace. The array reference is kept, not copied, and
     * PacksFactory slices it per player and container.
     */
    private int[] mPacks;
    private int mMoveBlank;
    /**
     * Index of the current row in the moves container. getSortedPacks reads mPlayerSize entries
     * starting at mRowMove * mPlayerSize.
     */
    private int mRowMove;
    private int mManualPlayer;
    private int mPlayerSize;

    private Contract mContract;
    private int mSuitTrump;

    private boolean mFlagGameOver;

    /**
     * Hand layout of the manual player. It stays null until getCardLayout builds that hand, which
     * is why updateSuitTrump checks it.
     */
    private OverlapLayout mManualCardLayout;

    public KozelCContainers(GameController ac)
    {
        super(ac);

        mAc = (KozelController) ac;

        mCClickListener = new CardClickListener(ac);
        mHomeCClickListener = new HomeCardClickListener(ac);
        mCTouchListener = new CardTouchListener(ac);

        // The contract is read once here and reused by every sorter this class creates.
        mContract = ((IKozelPlayMechanics) mAc.getGamePlayMechanics()).getContract();
    }

    public void setGameSpace
        (
            int[] packs,
            int moveBlank,
            int rowMove,
            int manualPlayer, boolean flagGameOver,
            int playerSize,
            int suitTrump
        )
    {
        mPacks = packs;
        mMoveBlank = moveBlank;
        mRowMove = rowMove;
        mManualPlayer = manualPlayer;
        mFlagGameOver = flagGameOver;
        mPlayerSize = playerSize;
        mSuitTrump = suitTrump;
    }

    public void updateSuitTrump(int suitTrump)
    {
        mSuitTrump = suitTrump;

        // Before getCardLayout has built the manual hand, only the trump value is stored, and the
        // sorter created later picks it up.
        if (mManualCardLayout != null)
        {
            mManualCardLayout.setSorter(KozelCardWeightComparator.createSorter(mContract, mSuitTrump));
            LayoutTools.resortingCards(mManualCardLayout);
        }
    }

    @Override
    protected ArrayList<FlyAction> getFlyActions()
    {
        // Sized for two entries per player; the single moves entry added afterwards makes 2 *
        // mPlayerSize + 1 items.
        ArrayList<FlyAction> list = new ArrayList<>(mPlayerSize * 2);

        for (int i = 0; i < mPlayerSize; i++)
        {
            FlyAction fa1 = new FlyAction(i, 0);
            FlyAction fa2 = new FlyAction(i, 9);

            list.add(fa1);
            list.add(fa2);
        }

        // The moves container is shared, so it is listed once, under player 0.
        FlyAction fa3 = new FlyAction(0, 1);
        list.add(fa3);

        return list;
    }

    @Override
    public Collection<Integer> getSortedPacks(int player, int con)
    {
        // Trick containers return null, not an empty list, so callers must handle null for kind 9.
        if (con == 9) return null;

        PackList packList = getPackList(player, con);

        ArrayList<Integer> list = new ArrayList<>();
        if (con == 1)
        {
            // moves container: only the cards of the current row
            for (int i = 0; i < mPlayerSize; i++)
            {
                // For example, with 4 players and row 2 this reads entries 8 to 11. A -1 entry
                // marks an empty slot and is skipped.
                int packIdx = packList.get(mRowMove * mPlayerSize + i);
                if (-1 != packIdx) list.add(packIdx);
            }
        }
        else
        {
            for (int i = 0, size = packList.size(); i < size; i++)
            {
                int packIdx = packList.get(i);
                if (-1 != packIdx) list.add(packIdx);
            }
        }

        return list;
    }

    @Override
    public PackList getPackList(int player, int con)
    {
        return PacksFactory.getPackList(mPacks, player, con);
    }

    @Override
    public void onPause()
    {
        // Cancels any touch or drag in progress so it does not continue after the pause.
        mCTouchListener.onCancel();
    }

    @Override
    public void onLockUi(int status, int selector, boolean lock, boolean lockT)
    {
        // If status is 6, the given lock is used. Otherwise only selector 6 has an effect, and it
        // applies lockT instead. Any other combination leaves the locks unchanged.
        if (status != 6)
        {
            if (selector != 6) return;
            lock = lockT;
        }

        mCTouchListener.setLockTouch(lock);
        mCClickListener.setLockTouch(lock);
        mHomeCClickListener.setLockTouch(lock);
    }

    @Override
    protected void initCardContainers()
    {
        super.initCardContainers();

        // Runs after the base has built the containers and shows the game-over text only when
        // setGameSpace passed the game-over flag.
        mAc.getGameMainView().findViewById(R.id.gameArenaGameOverText).setVisibility(mFlagGameOver ? View.VISIBLE : View.GONE);
    }

    @Override
    protected OverlapLayout getCardLayout(FlyAction flyAction)
    {
        final ViewGroup mainView = mAc.getGameMainView();

        OverlapLayout result = null;

        final GameConfig_v3 config = mAc.getGameConfig();

        final int finalPlayer = flyAction.fromX;
        // Seat of this player relative to the manual player. The values 0 to 3 select the south,
        // west, north and east views in getPlayerContId and getTrickContId.
        final int relativelyPlayer = Util.convertRelatively(finalPlayer, mManualPlayer);

        switch (flyAction.fromName)
        {
        case 0:
            {
                result = mainView.findViewById(getPlayerContId(relativelyPlayer));
                // The first child of each container is expected to be a BlankView; the cast fails
                // otherwise.
                BlankView bv = (BlankView) result.getChildAt(0);
                result.setBlankView(bv);

                if (finalPlayer == mManualPlayer)
                {
                    mManualCardLayout = (OverlapLayout) result;

                    result.setOnCardTouchListener(mCTouchListener);
                    result.setOnCardClickListener(mCClickListener);

                    // Dragging is turned off when the configuration allows moves by click only.
                    result.setDragMode(!config.isMoveByClickOnly());

                    result.setSorter(KozelCardWeightComparator.createSorter(mContract, mSuitTrump));
                }
                else
                {
                    // Other players' hands get no card listeners; a plain touch listener only
                    // hides and shows that player's bar.
                    result.setFocusable(true);
                    result.setFocusableInTouchMode(true);

                    result.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            int action = event.getAction() & MotionEvent.ACTION_MASK;

                            // mManualPlayer is read at touch time, so if a later setGameSpace
                            // makes this player the manual one, touches are no longer consumed
                            // here.
                            if (finalPlayer == mManualPlayer)
                            {
                                return false;
                            }

                            // Down and move hide the player bar, and every other action shows it
                            // again. Returning true consumes the whole gesture.
                            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
                            {
                                mAc.setVisibilityPlayerBar(relativelyPlayer, false);
                            }
                            else
                            {
                                mAc.setVisibilityPlayerBar(relativelyPlayer, true);
                            }

                            return true;
                        }
                    });
                }
            }
            break;
        case 9:
            {
                result = mainView.findViewById(getTrickContId(relativelyPlayer));
                BlankView bv = (BlankView) result.getChildAt(0);
                result.setBlankView(bv);
            }
            break;
        case 1:
            {
                result = mainView.findViewById(R.id.moveCardLayout);
                result.setDragMode(!config.isMoveByClickOnly());
                result.setOnCardTouchListener(mCTouchListener);

                BlankView bv = (BlankView) result.getChildAt(0);
                result.setBlankView(bv);

                // The moves container's blank view takes home clicks and is tagged with
                // mMoveBlank, the value also used to set its card image.
                bv.setOnClickListener(mHomeCClickListener);
                bv.setTag(mMoveBlank);
                CardResources.getInstance().setView(result, mMoveBlank, bv);
            }
            break;
        // Unknown kinds return null.
        default:
            break;
        }

        return result;
    }

    /**
     * Maps a relative seat 0 to 3 to the hand view id; any other value yields 0.
     */
    private int getPlayerContId(int relatively)
    {
        switch (relatively)
        {
        case 0:
            {
                return R.id.view_card_players_south;
            }
        case 1:
            {
                return R.id.view_card_players_west;
            }
        case 2:
            {
                return R.id.view_card_players_north;
            }
        case 3:
            {
                return R.id.view_card_players_east;
            }
        default:
            {
                return 0;
            }
        }
    }

    /**
     * Same seat-to-id mapping as getPlayerContId, but for the trick views.
     */
    private int getTrickContId(int relatively)
    {
        switch (relatively)
        {
        case 0:
            {
                return R.id.trickCardsPlayer_south;
            }
        case 1:
            {
                return R.id.trickCardsPlayer_west;
            }
        case 2:
            {
                return R.id.trickCardsPlayer_north;
            }
        case 3:
            {
                return R.id.trickCardsPlayer_east;
            }
        default:
            {
                return 0;
            }
        }
    }
}
