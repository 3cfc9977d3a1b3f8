/*
 * Abstract base for multiplayer messaging. Subclasses supply the transport through write and the
 * other hooks, which do nothing here. It keeps the sessions keyed by participant id, the local and
 * server ids and the remote profiles. rmiAndWait sends a serialized call, registers one Response
 * per session that must answer, and blocks on this object's monitor until every registered
 * Response is valid or the timer finishes. sessionFailed and stopService force the timer's
 * onFinish, which sets cancel and wakes the waiter, so a failure anywhere ends a pending wait.
 */
package ru.belnotra.atlas.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.tasks.OnFailureListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.belnotra.atlas.android.R;
import ru.belnotra.atlas.android.socialnetwork.ProfileManager;
import ru.belnotra.atlas.android.util.ArgsStreaming;
import ru.belnotra.atlas.android.util.Response;
import ru.belnotra.atlas.android.util.TickTimer;

public abstract class OnlineManager {

    public static final int RMI = 1;
    public static final int RMI_RESPONSE = 3;

    public static final int RMI_AND_WAIT = 0;

    public static final int MP_CREATE_GAME = 1;
    public static final int MP_JOIN = 2;

    private static final String TAG = "MultiPlayerManager";

    /**
     * Values a subclass can report through getId to say which transport it uses.
     */
    public static final int MULTIPLAYER_BY_INTERNET_ID = 0;
    public static final int MULTIPLAYER_BY_BLUETOOTH_ID = 1;

    /**
     * Total time the rmiAndWait timer runs before the call is treated as timed out.
     */
    public static final long TIMEOUT = 90_000L;
    private static final long TIMEOUT_TICK = 10_000L;
    private int mpUserMode = 0;
    private GameController mGsc;

    /**
     * Public field, but setOnlineGameInProgress also refreshes keep-screen-on, so assigning the
     * field directly skips that refresh.
     */
    public boolean mOnlineGameInProgress;

    /**
     * True only while rmiAndWait is blocking. The success path and the failure path both reset it.
     */
    private boolean mRmiAndWait;
    /**
     * Set by the timer's onFinish and read by the rmiAndWait loop. rmiAndWait resets it only after
     * the message has been written.
     */
    private boolean cancel = false;

    private Map<String, Session> mSessions = new ArrayMap<>();

    /**
     * Shuffled player ids 1..playerCount-1, kept between calls so that successive ids map to one
     * stable permutation.
     */
    protected ArrayList<Integer> mRndPlayers = new ArrayList<>();

    public int getRndPlayer(int id, int playerCount) {
        // The list is rebuilt only when its size no longer matches. With playerCount 4 it holds 1,
        // 2 and 3 in random order and id must be 0 to 2. With playerCount 1 it is empty, so get
        // throws.
        if (mRndPlayers.size() != playerCount - 1) {
            mRndPlayers.clear();
            for (int i = 1; i < playerCount; i++)
                mRndPlayers.add(i);
            Collections.shuffle(mRndPlayers);
        }

        return mRndPlayers.get(id);
    }

    public Map<String, Session> getSessions() {
        return mSessions;
    }

    //==============
    public static class Session {

        /**
         * Shared by every Session in the process, so default ids are "1", "2", ... in creation
         * order. participantId is public and can be reassigned.
         */
        private static int counter = 1;

        public String participantId = null;
        public int    playerId;

        /**
         * Responses expected from this session, keyed by the call id (args.id). rmiAndWait clears
         * it before each call.
         */
        public SparseArray<Response> responseS = new SparseArray<>();
        public ProfileManager.Profile profile;

        public Session() {
            participantId = String.valueOf(counter++);
        }
    }

    private String mMyId = null;
    private String mServerId = null;

    private Map<Integer, ProfileManager.Profile> remoteProfiles;

    public Map<Integer, ProfileManager.Profile> getRemoteProfiles() {
        return remoteProfiles;
    }

    public void setRemoteProfiles(Map<Integer, ProfileManager.Profile> rm) {
        remoteProfiles = rm;
    }

    public boolean isOnlineGameInProgress() {
        return mOnlineGameInProgress;
    }

    public void showNetWaitDialog(boolean isShow) {
        Log.d(TAG, "showNetWaitDialog " + isShow);
    }

    public void setOnlineGameInProgress(boolean isProgress) {
        mOnlineGameInProgress = isProgress;

        // Lets the controller re-evaluate keeping the screen on for the new state.
        mGsc.invalidateKeepScreenOn();
    }

    public boolean isRmiAndWait() {
        return mRmiAndWait;
    }

    /**
     * RPC with wait/notify
     */
    public void rmiAndWait(final ArgsStreaming args) {
        // wait() inside releases this monitor, so synchronized rmi and the timer callbacks can
        // still run while this call blocks.
        synchronized (this) {
            String threadName = Thread.currentThread().getName();
            // Only logs a warning. Calls from other threads still proceed.
            if (!"atlasGameThread".equals(threadName)) {
                Log.w(TAG, "rmiAndWait() Thread != GameThread" + threadName);
            }
            mRmiAndWait = true;
            // Drops any earlier timer so that its onFinish cannot set cancel for this new call.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            try {
                // Only sessions with an entry in args.results are waited for. Each entry is marked
                // invalid until the peer answers.
                for (Session session : mSessions.values()) {
                    session.responseS.clear();
                    Response response = args.results.get(session.participantId);
                    if (response != null) {
                        response.valid = false;
                        session.responseS.put(args.id, response);
                    }
                }

                // The message goes out before the timer starts. A write failure jumps to the catch
                // below.
                write(args.participantId, args.toByteArray());
                args.close();

                cancel = false;

                // onTick reports slow peers and wakes the loop to re-check. onFinish sets cancel,
                // so the loop exits and the timeout exception is thrown.
                mTimer = new TickTimer(TIMEOUT, TIMEOUT_TICK) {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        onTickTimeout(args.participantId);
                        synchronized (OnlineManager.this) {
                            OnlineManager.this.notifyAll();
                        }
                    }

                    @Override
                    public void onFinish() {
                        cancel = true;
                        synchronized (OnlineManager.this) {
                            OnlineManager.this.notifyAll();
                        }
                    }
                }.start();

                // Re-checks after every wake-up, so whatever marks a Response valid must also
                // notifyAll on this manager or the loop waits until the next tick.
                while (!cancel) {
                    boolean validated = true;
                    for (Session session : mSessions.values()) {
                        Response r = session.responseS.get(args.id);
                        if (r != null && !r.valid) {
                            validated = false;
                            break;
                        }
                    }
                    if (!validated) {
                        synchronized (this) {
                            try {
                                wait();
                            } catch (InterruptedException ex) {
                                Log.e(TAG, "wait responses ", ex);
                            }
                        }
                    } else {
                        // Every registered Response is valid. The timer is cancelled but kept in
                        // mTimer.
                        mTimer.cancel();
                        mRmiAndWait = false;
                        return;
                    }
                }
                // Thrown into the catch below, so a timeout goes through sessionFailed just like a
                // write error.
                throw new IOException("Time out");

            } catch (Throwable ex) {
                Log.e(TAG, "rmiAndWait: ERROR. SessionId=" + args.participantId
                        + " mId=" + args.mId, ex);
                // sessionFailed calls onFinish on the current timer, which sets cancel again and
                // notifies any waiter.
                sessionFailed(args.participantId);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        }

        // Reached only on the failure path, because success returns inside the loop.
        mRmiAndWait = false;
    }

    /**
     * RPC without waiting for responses
     */
    public synchronized void rmi(ArgsStreaming args) {
        try {
            "atlasGameThread".equals(Thread.currentThread().getName());

            write(args.participantId, args.toByteArray());
            args.close();

        } catch (Throwable ex) {
            sessionFailed(args.participantId);
        }
    }

    public abstract void acceptInviteToRoom(String invitationId);

    public synchronized void sendTextMessageToAll(@NonNull String chatMessage) {
    }

    public synchronized void sendMessage(byte[] message, String targetSessionId) {

    }

    public synchronized void sendMessage(byte[] message, List<String> sessionsIds) {

    }

    public int getMpUserMode() {
        return mpUserMode;
    }

    public void setMpUserMode(int mpUserMode) {
        this.mpUserMode = mpUserMode;
    }

    public Participant getParticipant(String pid) {
        return null;
    }

    private TickTimer mTimer = null;

    /**
     * Forces onFinish before cancel so that a blocked rmiAndWait is released rather than left
     * waiting.
     */
    public void stopService(String arg0) {
        if (mTimer != null) {
            mTimer.onFinish();
            mTimer.cancel();
        }
    }

    /**
     * participantId is ignored. Any pending wait ends, whichever session failed.
     */
    public void sessionFailed(String participantId) {
        if (mTimer != null) {
            mTimer.onFinish();
            mTimer.cancel();
        }
    }

    public void prepareMPClient() {}

    public String getMyId() {
        return mMyId;
    }

    public void setMyId(String id) {
        mMyId = id;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String id) {
        mServerId = id;
    }

    public void onCommandSelected(int selectedMenuItem) {
    }

    // -- onLifeCycle -------------------------------------------------
    public void onPauseActivity() {
    }

    public void onDestroyActivity() {
    }


    public void leaveRoom() {
    }

    public OnlineManager(GameController gsc) {
        mGsc = gsc;
    }

    public void startConnectionService() {
    }

    /**
     * sessionId is unused. The same toast is shown on every tick.
     */
    protected void onTickTimeout(String sessionId) {
        mGsc.showToast(mGsc.getActivity().getString(R.string.gms_game_rmi_and_wait_responses));
    }

    public abstract Session setupBluetoothService(final int hostTimeout);

    public boolean isSetupBluetoothService(final int timeout) {
        return false;
    }

    public boolean isServiceState(int serviceState, int fromSessionId) {
        return false;
    }

    public void onSignInSucceeded() {
    }

    public void write(String participantId, byte[] message) {
    }

    /**
     * Linear scan that returns the first session with a matching playerId, or null if none
     * matches.
     */
    public static String getParticipantId(Collection<Session> sessions, int playerId) {
        for (Session session : sessions)
            if (session.playerId == playerId)
                return session.participantId;

        return null;
    }

    public abstract int getId();
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract OnFailureListener createFailureListener(@NonNull Activity activity, final String message);

}
