/*
 * Stores a per-round, per-player table of cells in one flat list laid out row by row, one row per
 * round with one cell per player. Each cell holds a score, a tender and a bit set of flags
 * addressed by the index constants. Rows are created on demand whenever a round past the end is
 * touched. The player count must be set through the constructor or read before any cell is
 * accessed, since every index and row count depends on it.
 */
package ru.belnotra.atlas.android.game.thousand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class ScoreSheet implements Streaming {

   public static final byte serialVersionUID = 1;

   /**
    * Bit positions in Cell.flags; the values 0 to 11 stay within the 16 bits that Cell.write
    * stores.
    */
   public static final int BARREL_ALIVE = 0;
   public static final int BARREL_REMOVE = 1;
   public static final int BARREL_FLAG1 = 2;
   public static final int BOLT_ALIVE = 3;
   public static final int BOLT_REMOVE = 4;
   public static final int BOLT2_ALIVE = 5;
   public static final int BOLT2_REMOVE = 6;
   public static final int ROSP_ALIVE = 7;
   public static final int ROSP_REMOVE = 8;
   public static final int IS555_ALIVE = 9;
   public static final int GOLD_ALIVE = 10;
   public static final int HIDDEN_GAME_ALIVE = 11;

   private int mPlayerSize;
   private List<Cell> mCells = new ArrayList<Cell>();

   public ScoreSheet() {
   }

   public ScoreSheet(int playerSize) {
      mPlayerSize = playerSize;
   }

   public int getPlayerSize() {
      return mPlayerSize;
   }

   @Override
   public byte getClassId() {
      return 'u';
   }

   @Override
   public byte getClassVersion() {
      return serialVersionUID;
   }

   @Override
   public void write(ArgsOutputStream out) throws IOException {
      // The player count goes out as one byte before the cell list, and read restores them in the
      // same order.
      out.writeByte(mPlayerSize);
      out.writeStreamingList(mCells);
   }

   @Override
   public void read(ArgsInputStream in) throws IOException {
      mPlayerSize = in.readByte();
      try {
         mCells = (List<Cell>) in.readStreamingList();
      } catch (Exception e) {
         throw new IOException(e);
      }
   }


   public void reset() {
      mCells.clear();
   }

   /**
    * @return Количество строк в таблице
    */
   public int rowSize() {
      // getCellNotNull only ever adds whole rows, so the list size stays a multiple of
      // mPlayerSize. A player count of zero makes this division fail.
      return mCells.size() / mPlayerSize;
   }

   public int getScore(int round, int player) {
      // Negative rounds read as 0 without creating cells, so callers can look back to round-1 or
      // round-3 on the first rounds.
      return round < 0 ? 0 : getCellNotNull(round, player).score;
   }

   public void setScore(int round, int player, int score) {
      // Writing to a round past the end first extends the table with empty rows.
      getCellNotNull(round, player).score = score;
   }

   public void setTender(int round, int player, int score) {
      getCellNotNull(round, player).tender = score;
   }

   public int getTender(int round, int player) {
      return round < 0 ? 0 : getCellNotNull(round, player).tender;
   }

   public boolean getFlag(int round, int player, int cell) {
      return round < 0 ? false : getCellNotNull(round, player).get(cell);
   }

   public void setFlag(int round, int player, int cell, boolean value) {
      getCellNotNull(round, player).set(cell, value);
   }

   public void fillBoll(int player, int cell, boolean value) {
      for (int i = 0, k = rowSize(); i < k; i++) {
         getCellNotNull(i, player).set(cell, value);
      }
   }

   public int calculateColumnSum(int player, int cell) {
      return calculateColumnSum(0, player, cell);
   }

   public int calculateColumnSum(int round0, int player, int cell) {
      int sum = 0;
      // Counts the rows from round0 to the last row in which the flag is set for this player.
      for (int i = round0, k = rowSize(); i < k; i++) {
         if (getCellNotNull(i, player).get(cell))
            sum++;
      }
      return sum;
   }

   public void moveFlags(int player, int cellFrom, int cellTo) {
      moveFlags(player, cellFrom, cellTo, Integer.MAX_VALUE);
   }

   /**
    * если limit == 1 возвращает или 1 или ничего. 1 означает, что удалось найти флаг
    */
   public int moveFlags(int player, int cellFrom, int cellTo, int limit) {
      if (limit < 1)
         return 0;
      int count = 0;
      for (int i = 0, k = rowSize(); i < k; i++) {
         if (getFlag(i, player, cellFrom)) {
            setFlag(i, player, cellFrom, false);
            setFlag(i, player, cellTo, true);
            count++;
         }
         if (limit == count)
            break;
      }
      return count;
   }

   private Cell getCellNotNull(int round, int player) {
      // i is fixed at the index of the last player's cell in that round. Cells are appended until
      // the list covers it, which also fills any missing earlier rows.
      for (int i = getCellIndex(round, mPlayerSize - 1); i >= mCells.size(); ) {
         Cell cell = new Cell();
         mCells.add(cell);
      }

      return mCells.get(getCellIndex(round, player));
   }

   private int getCellIndex(int round, int player) {
      return round * mPlayerSize + player;
   }

   public static class Cell implements Streaming {

      public static final byte serialVersionUID = 1;

      int score;
      int tender;
      int flags;

      public boolean get(int index) {
         // Shifts the wanted bit down to position 0, then the left and right shifts by 31 keep
         // only that bit. With flags 0b1000 and index 3, the result is 1, so true.
         return (flags >>> index) << 31 >>> 31 > 0;
      }

      public void set(int index, boolean value) {
         // Sets or clears only the bit at index and leaves the other flags unchanged.
         int mask = 1 << index;
         if (value)
            flags = mask | flags;
         else
            flags = (~mask) & flags;
      }

      @Override
      public byte getClassId() {
         return 'r';
      }

      @Override
      public byte getClassVersion() {
         return serialVersionUID;
      }

      @Override
      public void write(ArgsOutputStream out) throws IOException {
         // The field order here must match read: flags, score, tender.
         out.writeShort(flags);
         out.writeShort(score);
         out.writeShort(tender);
      }

      @Override
      public void read(ArgsInputStream in) throws IOException {
         flags = in.readShort();
         score = in.readShort();
         tender = in.readShort();
      }

   }

}
