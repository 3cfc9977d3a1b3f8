/*
 * Links the Spider game state held in GameSpace to the card views of the game arena. The
 * constructor creates card-click, card-touch and deck-click listeners bound to the controller.
 * setGameSpace must be called before getPackList, initCardContainers or getCardLayout, because
 * each of them reads mGs. getFlyActions lists every container, and getCardLayout maps each one to
 * its view and wires its listeners. onLockUi and onPause then switch or cancel those listeners
 * while cards move.
 */
package ru.belnotra.atlas.android.activities.spider;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.aima.environment.Pack;
import ru.belnotra.atlas.android.aima.environment.PackList;
import ru.belnotra.atlas.android.atlas_market.CardResources;
import ru.belnotra.atlas.android.configuration.GameConfig_v3;
import ru.belnotra.atlas.android.game.spider.GameSpace;
import ru.belnotra.atlas.android.game.spider.PacksFactory;
import ru.belnotra.atlas.android.widget.BlankView;
import ru.belnotra.atlas.android.widget.CContainers;
import ru.belnotra.atlas.android.widget.CardClickListener;
import ru.belnotra.atlas.android.widget.CardTouchListener;
import ru.belnotra.atlas.android.widget.OverlapLayout;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

public final class SpiderCContainers extends CContainers {

  private GameConfig_v3 mGameConfig;

  private SpiderController mAc;
  private GameSpace mGs;

  private final CardClickListener mCClickListener;
  private final CardTouchListener mCTouchListener;
  private final SpiderController.DeckClickListener mDeckClickListener;

  public SpiderCContainers(SpiderController ac) {
    super(ac);

    mAc = ac;
    mCClickListener = new CardClickListener(mAc);
    mCTouchListener = new CardTouchListener(mAc);
    mDeckClickListener = new SpiderController.DeckClickListener(mAc);

    mGameConfig = mAc.getGameConfig();
  }

  public void setGameSpace(GameSpace gs) {
    mGs = gs;
  }

  /**
   * Builds 19 actions: ten for name 6 (the children of R.id.columns), eight for name 5 (the
   * children of R.id.home_cards) and one for name 2 (R.id.deck), matching the cases in
   * getCardLayout.
   */
  @Override
  protected ArrayList<FlyAction> getFlyActions() {
    ArrayList<FlyAction> a = new ArrayList<>();

    for (int i = 0; i < 10; i++)
      a.add(new FlyAction(i, 6));
    for (int i = 0; i < 8; i++)
      a.add(new FlyAction(i, 5));

    a.add(new FlyAction(0, 2));

    return a;
  }
  @Override
  public Collection<Integer> getSortedPacks(int name, int index) {
    // For example, a list of [12, 7, -1, 3] yields [12, 7]; a list with no -1 is copied whole.
    PackList list = getPackList(name, index);
    int size = list.size();
    Collection<Integer> col = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      int pack = list.get(i);
      // -1 marks the end of the packs
      if (pack == -1)
        break;
      col.add(pack);
    }
    return col;
  }
  @Override
  public PackList getPackList(int name, int index) {
    return PacksFactory.getPackList(mGs.packs, name, index);
  }

  @Override
  public void onPause() {
    // Only the touch listener is cancelled; the click and deck listeners are left untouched on
    // pause.
    mCTouchListener.onCancel();
  }

  @Override
  public void onLockUi(int fromName, int toName, boolean isFly, boolean lockUi) {
    // only moves from or to the columns lock the listeners
    if (fromName != 6) {
      if (toName != 6)
        return;
      // When a move only ends at a column, lockUi decides the lock instead of isFly. For example,
      // fromName 2, toName 6, isFly true and lockUi false unlocks all three listeners. A move that
      // neither starts nor ends at a column returns above and changes nothing.
      isFly = lockUi;
    }

    mCTouchListener.setLockTouch(isFly);
    mCClickListener.setLockTouch(isFly);
    mDeckClickListener.setLockTouch(isFly);
  }

  @Override
  protected void initCardContainers() {
    super.initCardContainers();

    ViewGroup gameArena = mAc.getGameMainView();
    // The game-over text shows exactly when mGs.flags.get(4) is true, and is otherwise GONE so it
    // takes no space.
    gameArena.findViewById(R.id.gameArenaGameOverText).setVisibility(mGs.flags.get(4) ? View.VISIBLE : View.GONE);
  }

  @Override
  protected OverlapLayout getCardLayout(FlyAction fly) {
    ViewGroup gameArena = mAc.getGameMainView();
    View view;
    OverlapLayout layout = null;

    switch (fly.fromName) {
      case 6:
        view = gameArena.findViewById(R.id.columns);
        layout = (OverlapLayout) ((ViewGroup) view).getChildAt(fly.fromX);
        // The column's blank pack comes from mGs.columnBlanks at the same index as the view child.
        initCardLayout(layout, mGs.columnBlanks[fly.fromX]);

        // Only column 0 is linked to the home-card layouts. Its max-size listeners are reset
        // first, and then each child of home_cards is added.
        if (fly.fromX == 0) {
          layout.removeOnMaxSizeListener();
          ViewGroup vg = (ViewGroup) gameArena.findViewById(R.id.home_cards);
          for (int i = 0; i < vg.getChildCount(); i++)
            layout.addOnMaxSizeListener((OverlapLayout) vg.getChildAt(i));
        }
        break;
      case 5:
        view = gameArena.findViewById(R.id.home_cards);
        layout = (OverlapLayout) ((ViewGroup) view).getChildAt(fly.fromX);
        // The first child of each layout is assumed to be its BlankView. Home and deck layouts get
        // no card touch or click listeners here; only the deck blank receives the deck click
        // listener.
        BlankView blank = (BlankView) layout.getChildAt(0);
        layout.setBlankView(blank);
        break;
      case 2:
        layout = (OverlapLayout) gameArena.findViewById(R.id.deck);
        BlankView blankView = (BlankView) layout.getChildAt(0);
        blankView.setOnClickListener(mDeckClickListener);
        layout.setBlankView(blankView);

        break;
    }

    // The result is null for any fromName other than 6, 5 or 2.
    return layout;
  }

  /**
   * Drag mode is turned off when the configuration asks for move-by-click only. The same pack
   * value decides the blank's visibility, becomes its tag and is passed to CardResources.
   */
  private void initCardLayout(OverlapLayout layout, int pack) {
    layout.setOnCardTouchListener(mCTouchListener);
    layout.setOnCardClickListener(mCClickListener);
    layout.setSupportDragMode(true);
    layout.setDragMode(!mGameConfig.isMoveByClickOnly());

    BlankView blank = (BlankView) layout.getChildAt(0);
    layout.setBlankView(blank);
    blank.setOnClickListener(mCClickListener);

    // INVISIBLE, rather than GONE, keeps the blank's space in the layout when the 4096 flag is not
    // set.
    blank.setVisibility(Pack.isFlag(pack, 4096) ? View.VISIBLE : View.INVISIBLE);
    blank.setTag(pack);

    CardResources.getInstance().setView(layout, pack, blank);
  }

}
