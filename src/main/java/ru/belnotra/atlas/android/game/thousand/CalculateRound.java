/*
 * Scores one round for every player. Each player's round points come from their tender or pass;
 * they are added to the previous round's total and then adjusted by the barrel, win and fine rules
 * that the contract enables. The rules run in a fixed order over the shared kon array of new
 * totals, so each later rule sees the earlier adjustments. Every outcome is reported through the
 * empty protected callbacks, which leave recording to a subclass; the score sheet is only read
 * here. calculate returns true when some player has won.
 */
package ru.belnotra.atlas.android.game.thousand;

import java.util.ArrayList;

import ru.belnotra.atlas.android.game.GameUtil;
import ru.belnotra.atlas.android.game.thousand.environment.Contract;
import ru.belnotra.atlas.android.game.thousand.search.Tools;

public abstract class CalculateRound {

   private static final String TAG = "CalculateRound";

   public boolean calculate(Contract contract, ScoreSheet scoreSheet,
         int round, short[] plays, short[] tenders,
         boolean isDistribute,
         boolean isGame, boolean isHidden) {

      int playerSize = scoreSheet.getPlayerSize();
      final int[] kon = new int[playerSize];

      final int limit7 = contract.getLimit7();
      boolean fin = false;
      for (int i = 0; i < playerSize; i++) {
         int oldScore = scoreSheet.getScore(round - 1, i);
         int score = tenders[i];

         // Passes plays[i] as the score argument and the whole tenders array as plays. Inside
         // calculatePlayScore, play is therefore this player's tender and score is their points
         // from plays.
         final int playScore = calculatePlayScore(contract, scoreSheet, round, i, plays[i], tenders, isDistribute, isGame, isHidden);
         kon[i] = oldScore + playScore;

         final boolean isTender = score > 0;

         // Win is tested before the barrel clamps. A tendering player whose old total equals
         // limit7 and who reaches 1000, or 1001 under limit4, keeps that score instead of being
         // clamped back to limit7.
         if (isTender && isWin(contract, oldScore, kon[i])) {
            kon[i] = getWinScore(contract);
            fin = true;
            onWin(round, i);
         } else if (isJumpToBarrel(contract, oldScore, kon[i])) {
            kon[i] = limit7;
            onJumpToBarrel(round, i);
         } else if (kon[i] >= limit7) {
            kon[i] = limit7;
            onJumpOnBarrel(round, i);
         } else if (oldScore == limit7 && kon[i] < limit7) {
            onLoseBarrel(round, i, 15);
         }

         if (isTender) {
            // A tender that was not made is recorded as negative: tender 120 with playScore -120
            // is stored as -120.
            if (playScore <= 0) {
               score = -1 * score;
            }
            onSetTender(round, i, score);
         } else {
            onPassScore(round, i, playScore);
         }

         final int fines2 = contract.getFines2();//fines
         final int fines9 = contract.getFines9();//fines
         // Fines apply only when both fine values lie below limit7. A total equal to fines2 is
         // zeroed first, so fines9 is checked only when fines2 did not match.
         if (fines2 < limit7 && fines9 < limit7) {
            if (contract.hasFines2() && kon[i] == fines2) {//fines
               kon[i] = 0;
               onTipper(round, i, 9, fines2);
            } else if (contract.hasFines9() && kon[i] == fines9) {//fines
               kon[i] = 0;
               onTipper(round, i, 10, fines9);
            }
         }

         //ставим флажки
         onSetFlag(round, i, ScoreSheet.GOLD_ALIVE, isGame);
         onSetFlag(round, i, ScoreSheet.HIDDEN_GAME_ALIVE, isHidden);
      }


      //если кто-то дошел до бочки, то сидящие на бочке теряют 120
      if (contract.hasLimit1()) {
         // Only the lowest-index player who jumped to the barrel this round is handled, because of
         // the break. The next two seats in play order each lose 120 if they were on the barrel
         // before and still are.
         for (int i = 0; i < playerSize; i++) {
            if (isJumpToBarrel(contract, scoreSheet.getScore(round - 1, i), kon[i])) {
               int player1 = GameUtil.nextPlayer(playerSize, i);
               int player2 = GameUtil.nextPlayer(playerSize, player1);
               int oldScore1 = scoreSheet.getScore(round - 1, player1);
               int score1 = kon[player1];
               int oldScore2 = scoreSheet.getScore(round - 1, player2);
               int score2 = kon[player2];
               if (isSittingOnBarrel(contract, oldScore1, score1)) {
                  score1 -= 120;
                  kon[player1] = score1;
                  onLoseBarrel(round, player1, 14);
               }
               if (isSittingOnBarrel(contract, oldScore2, score2)) {
                  score2 -= 120;
                  kon[player2] = score2;
                  onLoseBarrel(round, player2, 14);
               }
               break;
            }
         }
      }

      //если больше одного пришли на бочку, начинается новый раунд и они теряют 120
      if (contract.hasLimit2()) {
         ArrayList<Integer> set = new ArrayList<Integer>(3);
         for (int i = 0; i < playerSize; i++) {
            if (isJumpToBarrel(contract, scoreSheet.getScore(round - 1, i), kon[i]))
               set.add(i);
         }
         // With two or more jumpers, this round's totals are recorded and round is advanced. In
         // the new round, jumpers get their totals minus 120 and the others are copied. Every
         // later step, including the final onSetTotalScore, then targets the advanced round.
         if (set.size() > 1) {
            for (int i = 0; i < playerSize; i++) {
               onSetTotalScore(round, i, kon[i]);
            }
            int round0 = round;
            round++;
            onIncNumRound(round);
            for (int i = 0; i < playerSize; i++) {
               if (set.contains(Integer.valueOf(i))) {
                  kon[i] -= 120;
                  onLoseBarrel(round, i, 13);
               } else {
                  onCopy(round0, round, i);
               }
            }
         }

      }

      for (int i = 0; i < playerSize; i++) {
         //три раунда подряд на бочке
         if (kon[i] == limit7 && isThreeRoundOnBarrel(contract, scoreSheet, round, i)) {
            kon[i] -= 120;
            onLoseBarrel(round, i, 12);
         }
      }

      //три и больше флага BARREL_FLAG1 - очки обнуляются
      if (contract.hasFines5()) {//fines
         for (int i = 0; i < playerSize; i++) {
            // Counts BARREL_FLAG1 flags over the whole column, not only recent rounds.
            int flagCount = scoreSheet.calculateColumnSum(i, ScoreSheet.BARREL_FLAG1);
            if (flagCount >= 3) {
               onLoseBarrelToZero(round, i, kon[i]);
               kon[i] = 0;
            }
         }
      }

      //record
      for (int i = 0; i < playerSize; i++) {
         onSetTotalScore(round, i, kon[i]);
      }

      for (int i = 0; i < playerSize; i++) {
         onPostCalculate(round, i);
      }

      return fin;
   }

   private int calculatePlayScore(
         Contract contract, ScoreSheet scoreSheet,
         int round, int player,
         int score, short[] plays,
         boolean isDistribute,
         boolean isGame, boolean isHidden) {

      short play = plays[player];

      int playScore;

      // A play of zero means no tender. The player gets the distribution bonus, or their own
      // rounded points unless a bolt penalty replaces them.
      if (play == 0) {
         int distributeScore = 0;
         int naletScore = 0;
         if (isDistribute) {
            distributeScore = calcDistributeBonus(contract, plays);
         } else {
            int boltCount = calcBoltCount(contract, scoreSheet, round, player, score, isGame || isHidden);
            if (boltCount > 0) {
               naletScore = calcBoltPenalty(contract, scoreSheet, round, player, boltCount);
               onBoltCount(round, player, boltCount);
               if (naletScore < 0)
                  onBoltPenalty(round, player, naletScore);
            }
         }

         playScore = calculatePass(score, distributeScore, naletScore, isDistribute, isGame || isHidden);

      } else {
         int distributeScore = 0;
         if (isDistribute) {
            distributeScore = calcDistributePenalty(contract, scoreSheet, player, play);
            onDistribute(round, player);
         }

         // The tenderer's rounded points are compared with the tender. Falling short turns the
         // result into minus the tender, and a game or hidden game doubles it.
         playScore = calculateMaster(contract.roundScorePlayerPlay(score), play, distributeScore, isDistribute, isGame || isHidden);

         // Gold counts as played only when the result, already doubled, is at least the tender.
         if (isGame && playScore >= play)
            onGoldPlayed();
      }
      return playScore;
   }

   private static int calcDistributePenalty(Contract contract, ScoreSheet scoreSheet, int player, int playAccount) {
      int score = 0;
      switch (contract.getDistribution2()) { //fines
         case 0:
            score = 0;
            break;
         case 1:
            score = -1 * playAccount;
            break;
         case 2:
            score = 0;
            // Counts earlier ROSP_ALIVE flags plus this one. With two earlier flags akulCount is 3
            // and the penalty applies, and it applies again at 6, 9 and so on. Any other
            // distribution2 value leaves 0.
            int akulCount = scoreSheet.calculateColumnSum(player, ScoreSheet.ROSP_ALIVE) + 1;
            if (akulCount > 2 && akulCount % 3 == 0)
               score = -1 * playAccount;
            break;
      }
      return score;
   }

   private static int calcDistributeBonus(Contract contract, short[] accounts) {
      if (contract.hasPainting1()) //fines
         return 60;
      else {
         int score = 0;
         // Starts at 0, so negative entries never lower the bonus. For example, a largest value of
         // 115 gives roundScore(57) after integer division.
         for (short account : accounts)
            score = Math.max(account, score);
         return Tools.roundScore(score / 2);
      }
   }

   /**
    * Если возвращает больше 0, то взятка налетная
    */
   private static int calcBoltCount(Contract contract, ScoreSheet scoreSheet, int round, int player, int score, boolean gameOfPainting) {
      // No bolt when the player scored points or sat on the barrel last round. Otherwise a game or
      // hidden game counts as two bolts and anything else as one.
      if (score > 0 || scoreSheet.getScore(round - 1, player) == contract.getLimit7())
         return 0;
      else
         return gameOfPainting ? 2 : 1;
   }

   private static int calcBoltPenalty(Contract contract, ScoreSheet scoreSheet, int round, int player, int boltCount) {
      if (contract.hasFines4()) {//fines
         // Under fines4, every BOLT and BOLT2 flag in the column is added to this round's bolts,
         // and three or more cost 120.
         int bolt2Count = scoreSheet.calculateColumnSum(player, ScoreSheet.BOLT2_ALIVE);
         int boltCount2 = scoreSheet.calculateColumnSum(player, ScoreSheet.BOLT_ALIVE);
         return boltCount + bolt2Count + boltCount2 >= 3 ?
               -120 : 0;
      } else if (contract.hasFines3()) {//fines
         // Under fines3, only the two preceding rounds count, one per flag set. One bolt now plus
         // BOLT_ALIVE in both previous rounds reaches 3. getFlag returns false for negative
         // rounds, so early rounds need no bounds check.
         round--;
         for (int i = 0; i < 2; i++) {
            if (scoreSheet.getFlag(round, player, ScoreSheet.BOLT_ALIVE))
               boltCount++;
            if (scoreSheet.getFlag(round, player, ScoreSheet.BOLT2_ALIVE))
               boltCount++;
            round--;
         }
         return boltCount >= 3 ?
               -120 : 0;
      } else
         return 0;
   }

   private static int calculatePass(int score, int distributeScore, int naletScore, boolean isDistribute, boolean isGame) {
      int playScore;
      if (isDistribute)
         playScore = distributeScore;
      else
         playScore = naletScore < 0 ? naletScore : Tools.roundScore(score);
      if (isGame)
         playScore *= 2;

      return playScore;
   }

   private static boolean isThreeRoundOnBarrel(Contract contract, ScoreSheet scoreSheet, int round, int player) {
      int limit7 = contract.getLimit7();
      return scoreSheet.getScore(round - 3, player) == limit7
            && scoreSheet.getScore(round - 2, player) == limit7
            && scoreSheet.getScore(round - 1, player) == limit7;
   }

   private static boolean isJumpToBarrel(Contract contract, int oldScore, int score) {
      int limit7 = contract.getLimit7();
      return oldScore < limit7 && score >= limit7;
   }

   private static boolean isWin(Contract contract, int oldScore, int score) {
      int limit7 = contract.getLimit7();
      return oldScore == limit7 && score >= getWinScore(contract);
   }

   private static int getWinScore(Contract contract) {
      return contract.hasLimit4() ? 1001 : 1000;
   }

   private static boolean isSittingOnBarrel(Contract contract, int oldScore, int score) {
      int limit7 = contract.getLimit7();
      // True only when the total stayed exactly at limit7 through the round.
      return oldScore == limit7 && score == limit7;
   }

   private int calculateMaster(int oldPlayScore, int score, int distributeScore, boolean isDistribute, boolean isGame) {
      if (isDistribute)
         score = distributeScore;
      else if (oldPlayScore < score)
         score *= -1;
      if (isGame)
         score *= 2;
      return score;
   }

   /**
    * These callbacks do nothing here; calculate reports each outcome through them. The cell
    * numbers passed to onLoseBarrel and onTipper tell apart which rule fired.
    */
   protected void onPassScore(int round, int player, int score) {
   }

   protected void onGoldPlayed() {
   }

   protected void onBoltPenalty(int round, int player, int boltScore) {
   }

   protected void onDistribute(int round, int player) {
   }

   protected void onBoltCount(int round, int player, int boltCount) {
   }

   protected void onSetFlag(int round, int player, int member, boolean value) {
   }

   protected void onTipper(int round, int player, int cell, int value) {
   }

   protected void onSetTotalScore(int round, int player, int score) {
   }

   protected void onSetTender(int round, int player, int score) {
   }

   protected void onCopy(int round1, int round2, int player) {
   }

   protected void onIncNumRound(int round) {
   }

   protected void onLoseBarrel(int round, int player, int cell) {
   }

   protected void onLoseBarrelToZero(int round, int player, int score) {
   }

   protected void onJumpOnBarrel(int round, int player) {
   }

   protected void onJumpToBarrel(int round, int player) {
   }

   protected void onWin(int round, int player) {
   }

   protected void onPostCalculate(int round, int player) {
   }

}
