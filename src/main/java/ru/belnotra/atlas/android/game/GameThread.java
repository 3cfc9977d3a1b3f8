/*
 * Runs game phases on a dedicated thread. The loop drains the manager's runnable stack first, then
 * its billet stack, turning each billet into a preloaded phase and running it. Both stacks are
 * shared with the manager, which fills them from other threads and then wakes this loop through
 * lockGameThread. The loop waits whenever processing is not permitted or both stacks are empty,
 * and ends once cancel is set.
 */
package ru.belnotra.atlas.android.game;

import android.os.Process;
import android.util.Log;

import java.util.Stack;

public final class GameThread extends Thread {

    private static final String TAG = "GameThread";

    /**
     * Ends the loop. It is also set when run exits, and GameManager.startGameThread reads it to
     * join and replace a finished thread.
     */
    boolean cancel = false;

    /**
     * Разрешение обрабатывать фазы
     */
    boolean permit = false;
    /**
     * Set under lockGameThread by a notify, so one that comes before the wait is not lost
     */
    boolean notified = false;
    final Object lockGameThread = new Object();

    private IGamePlayMechanics gameManager;

    public GameThread(IGamePlayMechanics gameManager) {
        this.gameManager = gameManager;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

        Stack<Billet> billetStack = gameManager.getBilletStack();
        Stack<Runnable> stackActions = gameManager.getStackActions();
        try {
            gameManager.onStartGameThread();
            while (!cancel) {
                if (!permit || (
                        billetStack.isEmpty() && stackActions.isEmpty())) {
                    synchronized (lockGameThread) {
                        Thread.sleep(50);
                        // The stacks are not read here: their callers hold a stack's lock while they
                        // notify.
                        if (!cancel && !notified) {
                            lockGameThread.wait();
                        }
                        notified = false;
                    }
                } else if (!stackActions.isEmpty()) {
                    // Runnables take priority over billets and run in insertion order, from index
                    // 0.
                    Runnable runnable = stackActions.firstElement();
                    runnable.run();
                    // The runnable may itself empty the stack, so the front is removed only if
                    // something remains.
                    if (!stackActions.isEmpty()) {
                        stackActions.remove(0);
                    }
                } else if (!billetStack.isEmpty()) {
                    // Billets are taken from index 0, so a billet inserted at 0 by
                    // GameManager.insertBilletToTop runs next, ahead of pushed ones.
                    Billet billet = billetStack.remove(0);
                    Phase phase = gameManager.getPreloadedPhases(billet);

                    // A billet with no preloaded phase for its id is logged and dropped.
                    if (phase == null) {
                        Log.e(TAG, "Phase is null phaseId = " + billet.phaseId);
                        continue;
                    }

                    if (!phase.isInvisible()) {
                        gameManager.setRunningVisibleFazeId(phase.getId());
                    }

                    phase.run();
                }
            }

            // Reached only when cancel ends the loop; an InterruptedException skips it.
            gameManager.onFinallyGameThread();

        } catch (InterruptedException e) {
            Log.e(TAG, "gameThread InterruptedException ", e);
        } finally {
            cancel = true;
        }
    }

    public boolean isCancel() {
        return cancel;
    }

    public void cancelGameThread() {
        try {
            // Set before notifying: a waiting loop wakes and exits, and one not yet waiting sees
            // cancel and skips the wait.
            cancel = true;
            synchronized (lockGameThread) {
                lockGameThread.notifyAll();
            }

        } catch (Throwable e) {
            Log.e(TAG, "cancelGameThread erroe", e);
        }
    }
}
