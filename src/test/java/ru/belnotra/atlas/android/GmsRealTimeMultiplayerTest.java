/*
 * Checks that a call the server side makes for a remote client goes out through the room, is run
 * by the client, and comes back as that client's profile. One Loopback manager plays both ends, so
 * each write is received at once by the same object. The test wires it into the controller,
 * registers a client session, queues prepareRemoteClient on the game thread, and waits for its
 * result before checking the profile read back.
 */
package ru.belnotra.atlas.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ru.belnotra.atlas.android.activities.MpActivityController;
import ru.belnotra.atlas.android.activities.durak.DurakActivity;
import ru.belnotra.atlas.android.controller.OnlineManager;
import ru.belnotra.atlas.android.game.IGamePlayMechanics;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;

@RunWith(RobolectricTestRunner.class)
public class GmsRealTimeMultiplayerTest {

    private static final String SERVER = "server", CLIENT = "client";

    /** The room's transport: each message goes straight to the receiving code, this device playing both ends. */
    private static class Loopback extends GmsRealTimeMultiplayer {
        Loopback(MpActivityController gc) {
            super(gc);
        }

        @Override
        public void write(String to, final byte[] message) {
            // Anything sent to the client arrives as from the server, and anything else as from
            // the client, so each message is read by the end it was meant for.
            final String from = CLIENT.equals(to) ? SERVER : CLIENT;
            onRealTimeMessageReceived(new RealTimeMessage() {
                public boolean isReliable() { return true; }
                public byte[] getMessageData() { return message; }
                public String getSenderParticipantId() { return from; }
            });
        }
    }

    @Test
    public void serversInitCallIsRunByTheClientAndItsAnswerReadBack() throws Exception {
        DurakActivity game = Robolectric.buildActivity(DurakActivity.class).setup().get();
        final MpActivityController gc = (MpActivityController) App.getAc(game.getApplication());
        ProfileManager.Profile mine = new ProfileManager.Profile();
        mine.fields.put("first_name", "Ann");
        gc.setProfile(0, mine);

        Loopback om = new Loopback(gc);
        // The controller keeps its manager in a private field, so it is swapped by reflection;
        // without this the writes would not go through the loopback.
        ReflectionHelpers.setField(gc, "mOnlineManager", om);
        om.setMyId(SERVER);
        om.setMpUserMode(1);
        om.setOnlineGameInProgress(true);
        OnlineManager.Session client = new OnlineManager.Session();
        client.participantId = CLIENT;
        om.getSessions().put(CLIENT, client);

        // as a deal's first phase calls it, on the game thread
        final AtomicReference<Boolean> served = new AtomicReference<>();
        IGamePlayMechanics gp = gc.getGamePlayMechanics();
        synchronized (gp.getStackActions()) {
            gp.getStackActions().push(() -> served.set(gc.prepareRemoteClient()));
            gp.notifyGameThread();
        }
        // The action runs on the game thread, so served stays null until it has run. Each round
        // advances the main looper by 50 ms and sleeps 10 ms of real time for the game thread,
        // giving up after 200 rounds.
        for (int t = 0; t < 10000 && served.get() == null; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }

        assertEquals(Boolean.TRUE, served.get());
        ProfileManager.Profile answer = om.getRemoteProfiles().get(client.playerId);
        // A different object from the profile set on this side shows that the answer was read back
        // from the message rather than shared.
        assertNotSame(mine, answer);
        assertEquals(CLIENT, answer.participantId);
        assertEquals("Ann", answer.fields.get("first_name"));
    }
}
