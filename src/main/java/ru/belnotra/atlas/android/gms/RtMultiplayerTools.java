/*
 * Sends reliable real-time multiplayer messages to one participant and retries for a limited
 * number of times. The public method skips the local player and starts with MAX_ERROR_SEND_MESSAGE
 * retries, and the private method sends again from its own callback while the status is
 * REAL_TIME_MESSAGE_SEND_FAILED. Any other failure, running out of retries, or failure of the send
 * task reports sessionFailed to the OnlineManager.
 */
package ru.belnotra.atlas.android.gms;

import android.support.annotation.NonNull;

import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.tasks.OnFailureListener;

import ru.belnotra.atlas.android.controller.OnlineManager;

/**
 * Few methods used in RT multiplayer
 */
public class RtMultiplayerTools {
    private static final String TAG = "RtMultiplayerTools";
    /**
     * Retries after the first send, so a message is sent at most 11 times.
     */
    private static final int MAX_ERROR_SEND_MESSAGE = 10;

    /**
     * Send a reliable message to a specific participant
     */
    public static void sendReliableRtMessage(
            @NonNull final OnlineManager onlineManager,
            @NonNull final RealTimeMultiplayerClient rtmClient,
            @NonNull final byte[] mMsgBuf,
            @NonNull final String roomId,
            @NonNull final String participantId) {
        // Sending to the local player's own id is skipped, with no send and no failure report.
        if(onlineManager.getMyId().equals(participantId)) return; //this is your id
        sendReliableMessage(onlineManager, rtmClient, mMsgBuf, roomId, participantId, MAX_ERROR_SEND_MESSAGE);
    }

    /**
     * Send a reliable message to a specific participant, retrying up to count times on send failure
     */
    private static void sendReliableMessage(
            @NonNull final OnlineManager onlineManager,
            @NonNull final RealTimeMultiplayerClient rtmClient,
            @NonNull final byte[] mMsgBuf,
            @NonNull final String roomId,
            @NonNull final String participantId, final int count) {
        rtmClient.sendReliableMessage(
                mMsgBuf,
                roomId,
                participantId,
                new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
                    @Override
                    public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
                        if (statusCode == GamesCallbackStatusCodes.OK) {
                            return;
                        }
                        // The count drops by one on each resend; for example, the first send at 10
                        // can fail ten times, and the send that fails at 0 then reports
                        // sessionFailed. A status other than OK or send-failed reports at once.
                        if (count > 0 &&
                                statusCode == GamesClientStatusCodes.REAL_TIME_MESSAGE_SEND_FAILED) {
                            sendReliableMessage(onlineManager, rtmClient, mMsgBuf, roomId, recipientParticipantId, count - 1);
                            return;
                        }
                        onlineManager.sessionFailed(recipientParticipantId);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The task failed before any callback ran, so the failure is reported for
                        // the participant the caller asked for.
                        onlineManager.sessionFailed(participantId);
                    }
                });
    }
}
