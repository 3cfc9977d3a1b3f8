/*
 * Pairs dialog id constants with their GameDialog subclasses; DialogAutoMoveAll carries id
 * AUTO_MOVE_ALL, stream class id 92 and no fields of its own.
 */
package ru.belnotra.atlas.android.game;

public class GameDialogList {
    public static final int AUTO_MOVE_ALL = 0;

    ////////////////////////////////////////////////////////////////////////
    /////////////////////////  AUTO_MOVE_ALL  //////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    public static class DialogAutoMoveAll extends GameDialog {
        public static final long serialVersionUID = 1L;

        @Override
        public byte getClassId() {
            return 92;
        }

        @Override
        public byte getClassVersion() {
            return 1;
        }
    
        /**
         * The logical dialog id, separate from the stream class id returned above.
         */
        @Override
        public int getId() {
            return AUTO_MOVE_ALL;
        }
    }

}
