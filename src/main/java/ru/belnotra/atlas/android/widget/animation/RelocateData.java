/*
 * Holds one batch of card relocations for the animation code: the items, animation kind, rotation
 * direction, stagger offset, duration and z-ordering. Only the items, type, rotation direction,
 * start offset and animation value are streamed. The AnimateAction and GameController are
 * transient and must be set before getAnimate() is called or before the object is handed to the UI
 * tasks. soundStartOffset is shared by every Rotation of the batch so that each sound slot plays
 * once.
 */
package ru.belnotra.atlas.android.widget.animation;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.belnotra.atlas.android.controller.GameController;
import ru.belnotra.atlas.android.game.AnimateAction;
import ru.belnotra.atlas.android.game.GameThread;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

public class RelocateData implements Serializable, Streaming {

    public static final long serialVersionUID = 1L;

    public static final int ANTICLOCKWISE = 2;
    public static final int CLOCKWISE = 1;

    public static final int TYPE_FLY = 0;
    public static final int TYPE_ROTATE = 1;

    public static final int ORDERING_TOP = 0;
    public static final int ORDERING_START_BOTTOM = 1;
    public static final int ORDERING_END_BOTTOM = 2;
    public static final int ORDERING_BOTTOM = 3;

    public int type;
    public int animate;
    public int zOrdering;
    public List<RelocateItem> relocateItems;
    public int rotationDirection;
    public transient AnimateAction animateAction;
    /**
     * Stagger between items: a negative value staggers from the last item back, zero starts all
     * items together, and a positive value staggers forward; see Rotation.getStartOffset.
     */
    public int startOffset = -1;
    public transient boolean hasPauseThread = true;
    /**
     * Keys of the sound slots already played for this batch, filled by Rotation.doSound.
     */
    public ArrayList<Integer> soundStartOffset = new ArrayList<Integer>();
    public transient GameController gsc;

    public RelocateData() {
    }

    public RelocateData(int type, int size) {
        this.type = type;
        relocateItems = new ArrayList<RelocateItem>(size);
    }

    /**
     * Requires gsc to be set; a zero result makes callers apply the new card image without
     * animating.
     */
    public int getAnimate() {
        // No animation while the game thread is missing or cancelled.
        final GameThread gt = gsc.getGamePlayMechanics().getGameThread();
        final boolean isAnimationToSkip = (gt == null || gt.isCancel());
        return isAnimationToSkip ? 0 : animate;
    }

    @Override
    public void write(ArgsOutputStream aos) throws IOException {
        // Field order here must match read(). zOrdering and soundStartOffset are not written, so
        // an object that has been read back keeps their defaults.
        aos.writeStreamingList(relocateItems);
        aos.writeByte(type);
        aos.writeByte(rotationDirection);
        aos.writeShort(startOffset);
        aos.writeShort(animate);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void read(ArgsInputStream ais) throws IOException {
        relocateItems = (List<RelocateItem>) ais.readStreamingList();
        type = ais.readByte();
        rotationDirection = ais.readByte();
        startOffset = ais.readShort();
        animate = ais.readShort();
    }

    @Override
    public byte getClassId() {
        return 12;
    }

    @Override
    public byte getClassVersion() {
        return 1;
    }
}
