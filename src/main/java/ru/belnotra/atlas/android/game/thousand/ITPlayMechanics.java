/*
 * Extends the generic play mechanics with access to the contract, score sheet and game
 * customization, and redeclares the visible phase id getter.
 */
package ru.belnotra.atlas.android.game.thousand;

import ru.belnotra.atlas.android.customization.ThousandCustom;
import ru.belnotra.atlas.android.game.IMPGamePlayMechanics;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;

public interface ITPlayMechanics extends IMPGamePlayMechanics {

   public Contract getContract();

   public ScoreSheet getScoresheet();

   public ThousandCustom getGameCustom();

   @Override
   public int getRunningVisibleFazeId();
   
}
