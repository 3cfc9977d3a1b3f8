/*
 * Message classes read from an ArgsInputStream. InitClient reports class id 16 and version 1, then
 * reads its fields after the base Response fields, in the order the sender must have written them.
 */
package ru.belnotra.atlas.android.controller;

import java.io.IOException;

import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.Response;

/**
 * Ответы от сервера
 */
public class DefaultResponses {
    public static class InitClient extends Response {
        /**
         * A byte returned by getClassVersion, unrelated to Java serialization's long field.
         */
        static public final byte serialVersionUID = 1;

        int appVersion;
        int gameId;
        ProfileManager.Profile profile;

        @Override
        public byte getClassId() {
            return 16;
        }

        @Override
        public byte getClassVersion() {
            return serialVersionUID;
        }

        @Override
        public void read(ArgsInputStream ais) throws IOException {
            super.read(ais);
            appVersion = ais.readInt();
            // A single byte, sign-extended to int; every GAME_ID value fits.
            gameId = ais.readByte();
            // The cast throws ClassCastException if the stream holds any other type.
            profile = (ProfileManager.Profile) ais.readStreaming();
        }
    }
}
