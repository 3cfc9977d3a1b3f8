/*
 * Runs online multiplayer over Google Play Games real-time rooms as an OnlineManager driven by an
 * MpActivityController. A menu command starts a quick auto-match, an invite of chosen opponents or
 * the invitation inbox. Each path builds a RoomConfig that wires in the two room callbacks and
 * this object as the message listener, then creates or joins a room. The room callbacks save the
 * room id and open the waiting room, and its OK result in onActivityResult starts the game; a
 * server (user mode 1) first builds sessions from its joined participants. A client (mode 2) sends
 * to the room creator, while the server sends to every session. Reliable messages are framed
 * requests, one-way calls or replies, and status updates showing the server or a session's
 * participant gone end in sessionFailed.
 */
package ru.belnotra.atlas.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ru.belnotra.atlas.android.activities.MpActivityController;
import ru.belnotra.atlas.android.controller.OnlineManager;
import ru.belnotra.atlas.android.gms.GmsSignInHelper;
import ru.belnotra.atlas.android.gms.RtMultiplayerTools;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Compat;
import ru.belnotra.atlas.android.util.Response;
import ru.belnotra.atlas.android.util.Utilites;

/**
 * Serves as the receiver of both reliable and unreliable room messages and of reliable-send
 * callbacks from the real-time client.
 */
public class GmsRealTimeMultiplayer extends OnlineManager
        implements OnRealTimeMessageReceivedListener, RealTimeMultiplayerClient.ReliableMessageSentCallback {
    /**
     * Snapshot of the room's participants, replaced by updateRoom and onConnectedToRoom; stays
     * null until the first room event arrives.
     */
    private ArrayList<Participant> mParticipants = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Set in onConnectedToRoom and cleared on disconnect; getParticipant returns null while it is
     * null.
     */
    private Room mRoom;
    /**
     * leaveRoom needs both this config and mRoomId, so clearing either one turns leaving into a
     * no-op.
     */
    private RoomConfig mRoomConfig;
    /**
     * Null means there is no room, and in that case sendTextMessageToAll and leaveRoom return
     * without doing anything.
     */
    private String mRoomId = null;
    /**
     * Compared by reference in onSignInSucceeded, so the clients are rebuilt only when a different
     * account object arrives.
     */
    private GoogleSignInAccount mSignedInAccount = null;
    private InvitationsClient mInvitationsClient = null;
    private RealTimeMultiplayerClient mRealTimeMultiplayerClient = null;
    /**
     * Filled in asynchronously after sign-in; onConnectedToRoom uses it to find this device's
     * participant id in the room.
     */
    private String mPlayerId;
    private MpActivityController mGsc;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on these three values.
     */
    private static final int RC_SELECT_PLAYERS = 10000;
    private static final int RC_INVITATION_INBOX = 10001;
    private static final int RC_WAITING_ROOM = 10002;
    /**
     * While true, onActivityResult ignores the waiting room's result; showWaitingRoom resets it to
     * false each time it opens that UI.
     */
    private boolean mWaitRoomDismissedFromCode = false;

    private static final String TAG = "GmsRealTimeMultiplayer";

    public GmsRealTimeMultiplayer(MpActivityController tmc) {
        super(tmc);
        mGsc=tmc;
        GmsSignInHelper.setRealTimeMultiplayer(this);
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public void prepareMPClient() {
        mGsc.openMenu(false);
        dismissProgressDialog();
    }

    @Override
    public Session setupBluetoothService(int bt_id) {
        // No Bluetooth session is created by this manager, so callers always receive null.
        return null;
    }

    @Override
    public void write(String id, byte out[]) {
        // A null id picks the default target: in mode 1 the data goes to every session's
        // participant, otherwise to the server id; with no server id yet nothing is sent and the
        // failure is reported.
        if(id==null) {
            // user mode 1: this device is the server and sends to every session
            if (getMpUserMode() == 1) {
                for (Session players : getSessions().values()) {
                    RtMultiplayerTools.sendReliableRtMessage(this, mRealTimeMultiplayerClient, out, mRoomId, players.participantId);
                }
                return;
            } else {
                id=getServerId();
                if(id==null){
                    sessionFailed(null);
                    return;
                }
            }
        }
        RtMultiplayerTools.sendReliableRtMessage(this, mRealTimeMultiplayerClient, out, mRoomId, id);
    }

    @Override
    public synchronized void sendTextMessageToAll(@NonNull String text) {
        // Without a room nothing is sent; a failed send counts as a session failure, which also
        // raises the controller's connection error.
        if(mRoomId==null) return;
        mRealTimeMultiplayerClient.sendUnreliableMessageToOthers(text.getBytes(), mRoomId).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                GmsRealTimeMultiplayer.this.sessionFailed(null);
            }
        });
    }

    @Override
    public synchronized void sendMessage(byte out[], String id) {
        // Overridden only to synchronize on this instance, the same monitor that
        // onRealTimeMessageReceived notifies when a reply arrives.
        super.sendMessage(out, id);
    }

    @Override
    public synchronized void sendMessage(byte out[], List<String> ids) {
        super.sendMessage(out, ids);
    }

    @Override
    public void onSignInSucceeded() {
        final AppCompatActivity activity = mGsc.getActivity();
        if (activity == null) return;
        GoogleSignInAccount account = GmsSignInHelper.getLastSignedInAccount(activity);
        // Sign-in may be reported before an account is available; without an activity or an
        // account nothing is set up.
        if (account==null) return;

        // The same account object skips rebuilding the clients and fetching the player id again;
        // any new object, even for the same user, rebuilds them.
        if(mSignedInAccount != account) {
            mSignedInAccount = account;
            mRealTimeMultiplayerClient = Games.getRealTimeMultiplayerClient(activity, account);
            mInvitationsClient = Games.getInvitationsClient(activity, account);

            // The player id arrives later through the success listener; until then mPlayerId keeps
            // its old value, which is null on the first sign-in.
            Games.getPlayersClient(activity, account).getCurrentPlayer()
                    .addOnSuccessListener(
                            new OnSuccessListener<Player>() {
                                @Override
                                public void onSuccess(Player player) {
                                    mPlayerId = player.getPlayerId();
                                }
                            })
                    .addOnFailureListener(
                            createFailureListener(activity, "There was a problem getting the player id!"));
        }
    }

    @Override
    public OnFailureListener createFailureListener(@NonNull final Activity activity, final String message) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                handleException(activity, e, message);
            }
        };
    }

    /**
     * Only an ApiException carries a status code; any other exception leaves the code at 0, so
     * message stays null and no dialog appears. Known codes map to their own strings, any other
     * code uses the generic text with the code's name.
     */
    private static void handleException(@NonNull Activity activity, Exception e, String errorMsg) {
        int statusCode = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            statusCode = apiException.getStatusCode();
        }

        String message = null;

        switch (statusCode) {
            case 0:
                break;
            case GamesClientStatusCodes.INTERNAL_ERROR:
                message = activity.getString(R.string.gms_internal_error);
                break;

            case GamesClientStatusCodes.MATCH_ERROR_ALREADY_REMATCHED:
                message = activity.getString(R.string.gms_match_error_already_rematched);
                break;

            case GamesClientStatusCodes.NETWORK_ERROR_OPERATION_FAILED:
                message = activity.getString(R.string.gms_network_error_operation_failed);
                break;

            case GamesClientStatusCodes.MATCH_ERROR_INACTIVE_MATCH:
                message = activity.getString(R.string.gms_match_error_inactive_match);
                break;

            case GamesClientStatusCodes.MATCH_ERROR_LOCALLY_MODIFIED:
                message = activity.getString(R.string.gms_match_error_locally_modified);
                break;

            case GamesClientStatusCodes.MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER:
                message = activity.getString(R.string.gms_status_multiplayer_error_not_trusted_tester);
                break;

            default:
                message = activity.getString(R.string.gms_unexpected_status,
                        GamesClientStatusCodes.getStatusCodeString(statusCode));
                break;
        }

        if (message == null) {
            return;
        }

        // The final text is the caller's message and the numeric code, followed by the
        // code-specific description on a new line.
        String error = activity.getString(R.string.gms_status_exception_error, errorMsg, statusCode);

        // The dialog is skipped when the activity is destroyed or finishing.
        if (!Compat.isDestroyed(activity) && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(error + "\n" + message)
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void acceptInviteToRoom(@NonNull String invId) {
        Log.d(TAG, "Accepting invitation: " + invId);
        // Joining by invitation sets no variant or auto-match criteria; onJoinedRoom later
        // switches this device to client mode 2.
        mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                .setInvitationIdToAccept(invId)
                .setOnMessageReceivedListener(this)
                .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                .build();
        showProgressDialog();
        // The result of joining is delivered to mRoomUpdateCallback.onJoinedRoom; the success
        // listener here only logs.
        mRealTimeMultiplayerClient.join(mRoomConfig)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "Room Joined Successfully!");
                    }
                });
    }

    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        // The progress dialog shown before launching any of the three UIs is dismissed first,
        // whatever result comes back.
        dismissProgressDialog();
        switch (requestCode) {
            case RC_SELECT_PLAYERS:
                handleSelectPlayersResult(resultCode, intent);
                break;
            case RC_INVITATION_INBOX:
                handleInvitationInboxResult(resultCode, intent);
                break;
            case RC_WAITING_ROOM:
                // While the flag is set, every waiting-room result is dropped, including cancel
                // and left-room.
                if(mWaitRoomDismissedFromCode)
                    break;
                if (resultCode == Activity.RESULT_OK) {
                    mGsc.dismissSelectUserMode();
                    // A client only closes the mode selection; the server goes on to build
                    // sessions from the joined participants and start game 0.
                    if (getMpUserMode() == 2) break;
                    mRndPlayers.clear();
                    initServerSession();
                    setOnlineGameInProgress(true);
                    mGsc.startGame(0);
                    dismissProgressDialog();
                }else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    leaveRoom();
                }else if (resultCode == Activity.RESULT_CANCELED) {
                    // Waiting room was dismissed
                    leaveRoom();
                }
                break;
        }
    }

    @Override
    public void onCommandSelected(int order) {
        final AppCompatActivity activity = mGsc.getActivity();
        if (activity==null)return;
        // The checks run in order: network, then sign-in, then the command. Starting sign-in
        // returns, so the user must choose the command again once signed in.
        if(!Utilites.isNetworkConnected(activity)){
            GmsSignInHelper.makeSimpleDialog(activity, activity.getString(R.string.dialog_connection_error)).show();
            return;
        }
        if (!GmsSignInHelper.isSignedIn(activity)) {
            GmsSignInHelper.startSignInIntent(activity);
            return;
        }
        // Order 0 is quick auto-match, 1 invites chosen opponents with this device as server, and
        // 2 opens the invitation inbox.
        switch (order) {
            case 0:
                startQuickGame();
                break;
            case 1:
                setMpUserMode(1);
                final int min = 1;
                // One slot belongs to this player, so a configuration of 4 players allows choosing
                // 1 to 3 opponents.
                final int max = mGsc.getGameConfig().getPlayersSize() - 1;

                mRealTimeMultiplayerClient.getSelectOpponentsIntent(min, max)
                        .addOnSuccessListener(
                                new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        activity.startActivityForResult(intent, RC_SELECT_PLAYERS);
                                    }
                                })
                        .addOnFailureListener(
                                createFailureListener(
                                        activity,
                                        "There was a problem selecting opponents."));

                // Shown right after the request is issued; onActivityResult dismisses it when the
                // chooser returns.
                showProgressDialog();
                break;
            case 2:
                // Any failure while building the inbox request, a null client included, is logged
                // to Crashlytics instead of being thrown.
                try {
                    mInvitationsClient.getInvitationInboxIntent()
                            .addOnSuccessListener(
                                    new OnSuccessListener<Intent>() {
                                        @Override
                                        public void onSuccess(Intent intent) {
                                            activity.startActivityForResult(intent, RC_INVITATION_INBOX);
                                        }
                                    })
                            .addOnFailureListener(createFailureListener(activity, "There was a problem getting the inbox."));
                    showProgressDialog();
                }catch (Throwable e){
                    Crashlytics.logException(e);
                }
                break;
        }
    }

    private void startQuickGame() {

        // Before sign-in has created the client, a quick game does nothing and no progress dialog
        // is shown.
        if(mRealTimeMultiplayerClient==null) return;

        // randomly become server (1) or client (2); the same value is the auto-match exclusive bit mask
        int mode = Utilites.rnd(new Random(), 1, 2);

        // Min and max are both 1, so a quick game always has exactly one opponent.
        int mMinAutoMatchPlayers = 1;
        int mMaxAutoMatchPlayers = 1;

        final Bundle autoMatchCriteria =
                RoomConfig.createAutoMatchCriteria(mMinAutoMatchPlayers, mMaxAutoMatchPlayers, mode);

        mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                        .setVariant(mGsc.getGameCustom().getGameId())
                        .setOnMessageReceivedListener(this)
                        .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                        .setAutoMatchCriteria(autoMatchCriteria)
                        .build();

        showProgressDialog();
        mRealTimeMultiplayerClient.create(mRoomConfig);
        // The mode is stored right after create is requested, before any room callback runs;
        // onRoomCreated leaves it unchanged.
        setMpUserMode(mode);
    }

    /**
     * Rebuilds the sessions from the latest participant snapshot, skipping this device and anyone
     * not joined. With participants me, B joined and C declined, only B gets a session, keyed by
     * its participant id.
     */
    private void initServerSession(){
        Map<String, Session> sessions = getSessions();
        sessions.clear();
        for(Participant participant : mParticipants){
            String id = participant.getParticipantId();
            if(id.equals(getMyId())) continue;
            if(participant.getStatus()!=Participant.STATUS_JOINED) continue;
            Session session = new Session();
            session.participantId = id;
            sessions.put(id,session);
        }
    }

    private void handleSelectPlayersResult(int response, Intent data) {

        // A cancelled chooser or a missing client creates no room; the progress dialog has already
        // been dismissed by onActivityResult.
        if (response != Activity.RESULT_OK || mRealTimeMultiplayerClient==null) {
            Log.w(TAG, "*** select players UI cancelled, " + response);
            return;
        }

        final ArrayList<String> invitedPlayers =
                data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

        Bundle autoMatchCriteria = null;

        // A missing extra defaults to 0, and auto-match criteria are added only when either bound
        // is above 0.
        int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            autoMatchCriteria =
                    RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 1);
        }

        mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                .setVariant(mGsc.getGameCustom().getGameId())
                .addPlayersToInvite(invitedPlayers)
                .setOnMessageReceivedListener(this)
                .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                .setAutoMatchCriteria(autoMatchCriteria)
                .build();
        showProgressDialog();
        mRealTimeMultiplayerClient.create(mRoomConfig);
        Log.d(TAG, "Room created, waiting for it to be ready...");
    }

    // Handle the result of the invitation inbox UI, where the player can pick an invitation
    // to accept. The selected invitation, if any, is handed over to GmsSignInHelper.
    private void handleInvitationInboxResult(int response, @NonNull Intent data) {
        if (response != Activity.RESULT_OK) {
            Log.w(TAG, "*** invitation inbox UI cancelled, " + response);
            return;
        }
        Bundle extras = data.getExtras();
        if(extras!=null) {
            GmsSignInHelper.setInvitation((Invitation) extras.getParcelable(Multiplayer.EXTRA_INVITATION));
        }
    }

    @Override
    public void leaveRoom() {
        // Without both the id and the config nothing happens. The fields are cleared only once the
        // leave task completes, whether it succeeds or fails.
        if(mRoomId==null || mRoomConfig==null) return;
        mRealTimeMultiplayerClient.leave(mRoomConfig, mRoomId).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                mRoomId = null;
                mRoomConfig = null;
            }
        });
    }

    /**
     * The waiting room's result comes back through onActivityResult with RC_WAITING_ROOM; the flag
     * is reset so that result is not ignored.
     */
    private void showWaitingRoom(Room room) {
        dismissProgressDialog();
        mWaitRoomDismissedFromCode = false;
        final Activity activity = mGsc.getActivity();
        if (activity == null) return;
        // Passed to the waiting-room intent as the minimum number of participants needed to start.
        final int minPlayersToStart = 2;
        mRealTimeMultiplayerClient.getWaitingRoomIntent(room, minPlayersToStart)
                .addOnSuccessListener(
                        new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                activity.startActivityForResult(intent, RC_WAITING_ROOM);
                            }
                        })
                .addOnFailureListener(
                        createFailureListener(activity, "There was a problem getting the waiting room!"));
    }

    private void showGameError() {
        dismissProgressDialog();
        Activity activity = mGsc.getActivity();

        // Nothing is shown when the activity is missing, finishing or destroyed; the progress
        // dialog is still dismissed.
        if (activity == null || activity.isFinishing() || Compat.isDestroyed(activity)) {
            return;
        }
        GmsSignInHelper.makeSimpleDialog(activity, activity.getString(R.string.gms_error),
                activity.getString(R.string.gms_game_problem)).show();
    }

    private void showProgressDialog(){
        try {
            // One dialog is created on first use and bound to the activity current at that moment,
            // then reused. Errors such as a missing activity are logged, not thrown.
            if (mProgressDialog == null) mProgressDialog = new ProgressDialog(mGsc.getActivity());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }catch (Exception e){
            Log.e(TAG, "showProgressDialog error ", e);
        }
    }

    private void dismissProgressDialog(){
        try {
            // Errors raised while dismissing are logged and swallowed, like those in
            // showProgressDialog.
            if(mProgressDialog!=null) mProgressDialog.dismiss();
        }catch (Exception e){
            Log.e(TAG, "showProgressDialog error ", e);
        }
    }

    /**
     * Most status events only refresh the participants through updateRoom, which also checks
     * whether the server or a session has dropped.
     */
    final private RoomStatusUpdateCallback mRoomStatusUpdateCallback = new RoomStatusUpdateCallback() {
        @Override
        public void onRoomConnecting(Room room) {
            updateRoom(room);
        }

        @Override
        public void onRoomAutoMatching(Room room) {
            updateRoom(room);
        }

        @Override
        public void onPeerInvitedToRoom(Room room, @NonNull List<String> list) {
            updateRoom(room);
        }

        @Override
        public void onPeerDeclined(Room room, @NonNull List<String> list) {
            updateRoom(room);
        }

        @Override
        public void onPeerJoined(Room room, @NonNull List<String> list) {
            updateRoom(room);
        }

        @Override
        public void onPeerLeft(Room room, @NonNull List<String> peersWhoLeft) {
            updateRoom(room);
            // The list gathers every participant whose status is LEFT, by display name, not only
            // the peers named in this event, so earlier departures are reported again.
            ArrayList<String> left = new ArrayList<>(peersWhoLeft.size());
            for(Participant p : mParticipants){
                if(p.getStatus()==Participant.STATUS_LEFT) left.add(p.getDisplayName());
            }
            mGsc.onPeerLeft(left);
        }

        @Override
        public void onConnectedToRoom(Room room) {
            Log.d(TAG, "onConnectedToRoom.");
            mRoom = room;

            // get room ID, participants and my ID:
            mParticipants = room.getParticipants();
             // Converts the player id from sign-in into this device's participant id within the
             // room.
             setMyId(room.getParticipantId(mPlayerId));
            // A server id that is not this room's creator is cleared here; for clients it is set in onJoinedRoom.
            if (getServerId() == null || !getServerId().equals(room.getCreatorId())) setServerId(null);
            // Kept when already set by onRoomCreated or onJoinedRoom, so the id saved for leaving is
            // not replaced.
            if (mRoomId == null) mRoomId = room.getRoomId();

            Log.d(TAG, "Room ID: " + mRoomId);
            Log.d(TAG, "My ID " + getMyId());
            Log.d(TAG, "<< CONNECTED TO ROOM>>");
        }

        @Override
        public void onDisconnectedFromRoom(Room room) {
            // Clearing these makes leaveRoom a no-op and makes sendTextMessageToAll return early.
            mRoom=null;
            mRoomId=null;
            mRoomConfig=null;
        }

        @Override
        public void onPeersConnected(Room room, @NonNull List<String> list) {
            updateRoom(room);
        }

        @Override
        public void onPeersDisconnected(Room room, @NonNull List<String> list) {
            updateRoom(room);
        }

        @Override
        public void onP2PConnected(@NonNull String s) {}

        // Losing any peer-to-peer link is handled as a session failure with no specific id.
        @Override
        public void onP2PDisconnected(@NonNull String s) {
            sessionFailed(null);
        }
    };

    final private RoomUpdateCallback mRoomUpdateCallback = new RoomUpdateCallback() {
        @Override
        public void onRoomCreated(int statusCode, Room room) {
            // Reached on the device that called create, after a quick game or an invite.
            Log.d(TAG, "onRoomCreated(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                Log.e(TAG, "*** Error: onRoomCreated, status " + statusCode);
                showGameError();
                return;
            }
            // save room ID so we can leave cleanly before the game starts.
            mRoomId = room.getRoomId();

            // show the waiting room UI
            showWaitingRoom(room);
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            Log.d(TAG, "onJoinedRoom(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
                showGameError();
                return;
            }
            // Joining someone else's room always makes this device a client.
            setMpUserMode(2);
            // save room ID so we can leave cleanly before the game starts.
            mRoomId = room.getRoomId();
            // the room creator acts as the server
            setServerId(room.getCreatorId());

            // show the waiting room UI
            showWaitingRoom(room);
        }

        @Override
        public void onLeftRoom(int statusCode, @NonNull String roomId) {
            Log.d(TAG, "onLeftRoom, code " + statusCode);
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            Log.d(TAG, "onRoomConnected(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
                showGameError();
                return;
            }
            updateRoom(room);
        }
    };

    @Override
    public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
        // Unreliable messages carry plain text, with no frame header.
        if (!realTimeMessage.isReliable()){
            onUnreliableRealTimeMessageReceived(realTimeMessage);
            return;
        }
        byte[] buf = realTimeMessage.getMessageData();
        String sender = realTimeMessage.getSenderParticipantId();

        try {
            // message layout: type byte, response id, then the type specific payload
            ArgsInputStream dis = new ArgsInputStream(new ByteArrayInputStream(buf));
            byte requestMessage = dis.readByte();
            // Response id 0 marks a frame that no sender is waiting on.
            int responseId = dis.readInt();
            switch (requestMessage) {
                // Type 3 is a reply: the sender's session supplies the pending Response for that
                // id, which reads its payload, is marked valid, and every thread waiting on this
                // instance is woken.
                case 3:
                    if(responseId!=0) {
                        Session pd = getSessions().get(sender);
                        Response response = pd.responseS.get(responseId);
                        response.read(dis);
                        response.valid = true;
                        synchronized (this) {
                            this.notifyAll();
                        }
                    }
                    break;
                // Type 1 is a one-way call: the method runs with a null output stream, so no reply
                // is sent.
                case 1:
                    int methodId = dis.readInt();
                    mGsc.methodInvocation(sender, methodId, dis, null);
                    break;
                // Type 0 is a request: the reply frame begins with type 3 and the same response
                // id, the method writes its results after that, and the whole frame goes back to
                // the sender only. For response id 7 the reply reads 3, 7, then the results.
                case 0:
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ArgsOutputStream dos = new ArgsOutputStream(bos);
                    dos.writeByte(3);
                    dos.writeInt(responseId);
                    methodId = dis.readInt();
                    mGsc.methodInvocation(sender, methodId, dis, dos);
                    write(sender,bos.toByteArray());
                    dos.close();
                    break;
                default:
                    Log.e(TAG, "Error unkown requestMessage  " + requestMessage);
            }
            dis.close();
        } catch (Throwable ex) {
            Log.e(TAG, "MESSAGE_READ error", ex);
            sessionFailed(sender);
        }
    }

    private void onUnreliableRealTimeMessageReceived(RealTimeMessage realTimeMessage){
        try {
            // Decoded with the platform default charset, the same charset text.getBytes() uses in
            // sendTextMessageToAll.
            mGsc.onTextMessageReceived(realTimeMessage.getSenderParticipantId(),
                    new String(realTimeMessage.getMessageData()));
        }catch (Exception e){
            Log.e(TAG, "onUnreliableRealTimeMessageReceived error ", e);
        }
    }

    @Override
    public void stopService(String id) {
        // Base cleanup runs first; then the room is left, sessions are cleared, and the mode, game
        // flag and remote profiles are reset.
        super.stopService(id);
        leaveRoom();
        getSessions().clear();
        setMpUserMode(0);
        setOnlineGameInProgress(false);
        setRemoteProfiles(null);
    }

    @Override
    public void sessionFailed(String id) {
        super.sessionFailed(id);
        // After the base handling, the controller is always told about a connection error, with a
        // null argument.
        mGsc.connectionError(null);
    }

    @Override
    public Participant getParticipant(String id){
        // A linear search over the current room's participants; returns null when there is no room
        // or no id matches.
        if(mRoom==null) return null;
        ArrayList<Participant> participants = mRoom.getParticipants();
        for(Participant p : participants){
            if(p.getParticipantId().equals(id)) return p;
        }
        return null;
    }

    /**
     * Refreshes participants, then checks liveness. A client fails when the server's status is
     * LEFT, or when the lookup throws IllegalStateException, since status then stays LEFT. A
     * server fails on the first session participant that is not joined. Each failure reports once
     * and returns.
     */
    private void updateRoom(Room room) {
        mParticipants = room.getParticipants();
        String id = getServerId();
        if(id!=null && getMpUserMode()==2) {
            int status =  Participant.STATUS_LEFT;
            try {
                status = room.getParticipantStatus(id);
            }catch (IllegalStateException e){}
            if(status==Participant.STATUS_LEFT){
                sessionFailed(null);
                return;
            }
        }
        if(getMpUserMode()==1) {
            for (Participant p : mParticipants) {
                if (getSessions().containsKey(p.getParticipantId())) {
                    int status = p.getStatus();
                    if (status != Participant.STATUS_JOINED) {
                        sessionFailed(null);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onRealTimeMessageSent(int statusCode, int token, String participantId) {

    }
}
