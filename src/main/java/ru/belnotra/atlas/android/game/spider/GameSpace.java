/*
 * Extends the base game fields with the packs array sized by PacksFactory, per-column and per-home
 * blank hashes, the deck blank, an auto-move flag and the score. prepare resets the per-game
 * values and rebuilds the blank arrays when validation fails. read and write handle the same
 * fields in the same order after the base fields, so the two must change together. Status objects
 * carry the score out and back in.
 */
package ru.belnotra.atlas.android.game.spider;

import android.util.Log;

import java.io.IOException;

import ru.belnotra.atlas.android.game.GameFields;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

public class GameSpace extends GameFields {

    private static final String TAG = "spider.GameSpace";

    public static final byte serialVersionUID = 5;

    /**
     * One entry per column: isValidInternal requires length 10, and SearchTools returns
     * columnBlanks[x] as the target hash when a move goes to an empty column x.
     */
    public int[] columnBlanks;// следующие позиции можно заполнить
    /**
     * One entry per home pile, length 8 by isValidInternal; SearchTools matches blank hashes
     * against these entries and the column entries.
     */
    public int[] homeBlanks;// следующие позиции можно заполнить

    public int deckBlank;// следующая поз.в деке для постоянной перезагрузки
    // колонок

    public boolean autoMoveRequest;// используется в автоматическом режиме

    // рейтинг
    public int score;

    @Override
    protected int[] createPacks() {
        return new int[PacksFactory.PACKS_SIZE];
    }

    @Override
    public byte getClassId() {
        return 109;
    }

    @Override
    public byte getClassVersion() {
        return (byte) serialVersionUID;
    }

    @Override
    public boolean isValid(int subclass) {
        if (!super.isValid(subclass)) {
            return false;
        }
        return isValidInternal();
    }

    private boolean isValidInternal() {
        return columnBlanks != null && columnBlanks.length == 10
                && homeBlanks != null && homeBlanks.length == 8;
    }

    /**
     * Resets the auto-move flag, the deck blank and the score on every call. When the base fields
     * or the blank arrays fail validation, zero-filled arrays of lengths 10 and 8 replace the
     * blanks and false is returned.
     */
    @Override
    public boolean prepare(boolean redo) {
        boolean isValid = super.prepare(redo) && isValidInternal();
        if (!isValid) {
            Log.i(TAG, "Fields invalid");
            columnBlanks = new int[10];
            homeBlanks = new int[8];
        }

        autoMoveRequest = false;

        deckBlank = -1;
        score = 500;

        return isValid;
    }

    @Override
    public void read(ArgsInputStream stream) throws IOException {
        super.read(stream);

        columnBlanks = stream.readIntArray();
        homeBlanks = stream.readIntArray();

        deckBlank = stream.readInt();
        autoMoveRequest = stream.readBoolean();

        // The score travels through writeShort and readShort, and the field order here must match
        // write exactly or every later value is misread.
        score = stream.readShort();
    }

    @Override
    public void write(ArgsOutputStream stream) throws IOException {
        super.write(stream);

        stream.writeIntArray(columnBlanks);
        stream.writeIntArray(homeBlanks);

        stream.writeInt(deckBlank);
        stream.writeBoolean(autoMoveRequest);

        stream.writeShort(score);
    }

    /**
     * Создание информации об игре
     *
     * @return статус с текущим рейтингом
     */
    public Status createStatus() {
        return new Status(score);
    }

    /**
     * A null status leaves the current score unchanged.
     */
    public void loadStatus(Status status) {
        if (status != null) {
            score = status.score;
        }
    }

}
