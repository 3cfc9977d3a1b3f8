/*
 * Checks that a client's ContractPreferences answers with the host's values once the host's rules
 * are shipped to it. The host's store is filled and packed by createMpRemotePreferences. It is
 * written to bytes through ArgsOutputStream and read back through ArgsInputStream.
 * setMpRemote(true, ...) then hands that copy to the client, after which its getters return the
 * host's values, although its own store "client" holds none of them.
 */
package ru.belnotra.atlas.android.game.kozel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.belnotra.atlas.android.preference.RemotePreferences;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ContractPreferencesTest {

    @Test
    public void clientReadsTheHostsRules() throws IOException {
        final SharedPreferences host = RuntimeEnvironment.getApplication().getSharedPreferences("host", 0);
        host.edit().putBoolean("b", true).putInt("i", 5).putLong("l", 9L).putString("s", "x")
                .putFloat("f", 1.5f).commit();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ArgsOutputStream(bytes).writeStreaming(new ContractPreferences(host).createMpRemotePreferences());

        final ContractPreferences client = new ContractPreferences(
                RuntimeEnvironment.getApplication().getSharedPreferences("client", 0));
        client.setMpRemote(true, (RemotePreferences)
                new ArgsInputStream(new ByteArrayInputStream(bytes.toByteArray())).readStreaming());

        assertTrue(client.getBoolean("b", false));
        assertEquals(5, client.getInt("i", 0));
        assertEquals(9L, client.getLong("l", 0));
        assertEquals("x", client.getString("s", null));
        // A key the host never wrote falls back to the caller's default, so the remote copy adds
        // nothing for missing keys.
        assertEquals("d", client.getString("absent", "d"));
    }
}
