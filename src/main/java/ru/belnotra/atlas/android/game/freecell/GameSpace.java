/*
 * Holds the FreeCell state kept beyond GameFields: blank placeholder ids for 8 columns, 4 stores
 * and 4 homes, the score, and whether the auto-finish offer was made. prepare resets it for a new
 * deal. read and write serialize these fields in one fixed order after the base fields.
 * createStatus and loadStatus carry only the score, for the undo and redo snapshots.
 */
package ru.belnotra.atlas.android.game.freecell;

import android.util.Log;

import java.io.IOException;

import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.game.spider.Status;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public class GameSpace extends GameFields {
    private final static String TAG = "freecell.GameSpace";

    public final static byte serialVersionUID = 5;

    public int[] columnBlanks;
    public int[] storeBlanks;
    public int[] homeBlanks;
    /**
     * Set once the auto-finish dialog has been shown; cleared by prepare.
     */
    public boolean autoMoveRequest;
    public int score;

    /**
     * Returns {@code true} if this instance is valid to
     * start the game
     */
    @Override
    public boolean isValid(int result) {
        return super.isValid(result) && isValidInternal();
    }

    /**
     * The arrays must exist with exactly the sizes that fillBlanks and the target search rely on.
     */
    private boolean isValidInternal() {
        return columnBlanks != null && columnBlanks.length == 8
                && storeBlanks != null && storeBlanks.length == 4
                && homeBlanks != null && homeBlanks.length == 4;
    }

    @Override
    public boolean prepare(boolean isNetworkConnected) {
        // Fresh zero-filled arrays replace the blanks when the base prepare fails or the sizes are
        // wrong; the score always restarts at 500.
        boolean isPrepare = super.prepare(isNetworkConnected) && isValidInternal();
        if (!isPrepare) {
            Log.i(TAG, "Fields invalid");
            columnBlanks = new int[8];
            storeBlanks = new int[4];
            homeBlanks = new int[4];
        }
        autoMoveRequest = false;
        score = 500;
        return isPrepare;
    }

    /**
     * Read all fields in {@link ArgsInputStream};
     *
     * @param is wrapper containing the field
     */
    @Override
    public void read(ArgsInputStream is) throws IOException {
        // The read order must mirror write. The score travels as a short, so it keeps only the
        // range -32768..32767.
        super.read(is);
        columnBlanks = is.readIntArray();
        storeBlanks = is.readIntArray();
        homeBlanks = is.readIntArray();
        autoMoveRequest = is.readBoolean();
        score = is.readShort();
    }

    /**
     * Write all fields in {@link ArgsOutputStream};
     *
     * @param os wrapper containing the field
     */
    @Override
    public void write(ArgsOutputStream os) throws IOException {
        super.write(os);
        os.writeIntArray(columnBlanks);
        os.writeIntArray(storeBlanks);
        os.writeIntArray(homeBlanks);
        os.writeBoolean(autoMoveRequest);
        os.writeShort(score);
    }

    public Status createStatus() {
        return new Status(score);
    }

    /**
     * A null status leaves the score unchanged.
     */
    public void loadStatus(Status status) {
        if (status != null) {
            score = status.score;
        }
    }

    @Override
    protected int[] createPacks() {
        // 276 slots, the same size as the manager's mClonePacks copy.
        return new int[276];
    }

    @Override
    public byte getClassId() {
        return 111;
    }

    @Override
    public byte getClassVersion() {
        return serialVersionUID;
    }
}
