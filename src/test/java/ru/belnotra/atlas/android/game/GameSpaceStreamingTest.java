/*
 * Round-trips game state through ArgsOutputStream and ArgsInputStream: write turns any Streaming
 * object into a byte array and read turns such bytes back into an object, so each test pairs them.
 * One test fills a durak GameSpace across counters, flags, billets, the billet stack, fly actions
 * and the move log, and requires the reread state to serialize to the same bytes. Another checks
 * that the kozel GameSpace brings back the exact hint class. The last feeds damaged input and
 * expects an IOException.
 */
package ru.belnotra.atlas.android.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.belnotra.atlas.android.game.durak.GameSpace;
import ru.belnotra.atlas.android.game.kozel.hints.GameHint;
import ru.belnotra.atlas.android.game.kozel.hints.LastTrumpLead1Hint;
import ru.belnotra.atlas.android.game.kozel.hints.LastTrumpLead2Hint;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;
import ru.belnotra.atlas.android.widget.animation.FlyAction;

@RunWith(RobolectricTestRunner.class)
public class GameSpaceStreamingTest {

    /**
     * The byte array is taken only after the try block has closed the stream, so nothing written
     * is left inside it.
     */
    private static byte[] write(Streaming s) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ArgsOutputStream out = new ArgsOutputStream(bytes)) {
            out.writeStreaming(s);
        }
        return bytes.toByteArray();
    }

    /**
     * Callers cast the result to the type they wrote, so a wrong type read back shows up as a
     * ClassCastException in the test.
     */
    private static Streaming read(byte[] bytes) throws IOException {
        try (ArgsInputStream in = new ArgsInputStream(new ByteArrayInputStream(bytes))) {
            return in.readStreaming();
        }
    }

    @Test
    public void savedGameSpaceReadsBackEqual() throws IOException {
        final GameSpace gs = new GameSpace();
        gs.prepare(true, 3);
        gs.packs[5] = 17;
        gs.suitTrump = 2;
        gs.playerLastDurak = 1;
        gs.playerScore[1] = 12;
        gs.flags.set(GameFields.GF_GAME_OVER);
        gs.billetAfterMove = new Billet(7).put(0, new PlayDialog(8)).put(20, 5);
        gs.dialogBillets.put(3, new Billet(4));
        gs.billetStack.push(new Billet(9));
        gs.leadResultMoveActions.add(new FlyAction(1, 2, 3, 4));
        final Move move = new Move();
        move.currentStatus = new Billet(1);
        gs.moveLog.add(move);
        ((GameFields) gs).outbox.score.put("leaderboard", 10);

        final byte[] saved = write(gs);
        final GameSpace back = (GameSpace) read(saved);

        // Comparing the rewritten bytes with the first save covers every field the stream writes,
        // including the dialog billets, stack, actions, move log and score set above, while the
        // asserts below only spot-check a few values.
        assertArrayEquals(saved, write(back));
        assertEquals(17, back.packs[5]);
        assertEquals(2, back.suitTrump);
        assertEquals(1, back.playerLastDurak);
        assertTrue(back.flags.get(GameFields.GF_GAME_OVER));
        assertEquals(8, ((PlayDialog) back.billetAfterMove.get(0)).getId());
    }

    @Test
    public void kozelSpaceKeepsItsLastTrumpHint() throws IOException {
        final ru.belnotra.atlas.android.game.kozel.environment.GameSpace gs =
                new ru.belnotra.atlas.android.game.kozel.environment.GameSpace();
        gs.prepare(true, 4);
        // the two hints run different searches, so each must come back as itself
        for (GameHint hint : new GameHint[] {new LastTrumpLead1Hint(), new LastTrumpLead2Hint()}) {
            gs.gameHint = hint;
            assertEquals(hint.getClass(),
                    ((ru.belnotra.atlas.android.game.kozel.environment.GameSpace) read(write(gs))).gameHint.getClass());
        }
    }

    @Test
    public void unknownClassIdOrOtherVersionFailsTheRead() throws IOException {
        // 0x7E is not assigned in ClassIds
        assertReadFails(new byte[] {0x7E, 1});
        // A freshly constructed GameSpace is enough here, since only its second byte is altered
        // before reading.
        final byte[] saved = write(new GameSpace());
        saved[1]++; // the class version follows the class id
        assertReadFails(saved);
    }

    private static void assertReadFails(byte[] bytes) {
        try {
            read(bytes);
            // Reached only when read returns normally; an exception other than IOException escapes
            // the catch and fails the test as well.
            fail();
        } catch (IOException expected) {
        }
    }
}
