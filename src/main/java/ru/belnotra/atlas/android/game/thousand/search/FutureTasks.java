/*
 * Runs one search callable per integer key on an executor and later collects its short[] result.
 * execute wraps the callable in a FutureTask and stores both under the key, getResult waits for
 * that task, and remove drops both entries. Calling execute again with the same key replaces the
 * earlier pair.
 */
package ru.belnotra.atlas.android.game.thousand.search;

import android.util.SparseArray;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

public class FutureTasks<STATE, ACTION, PLAYER> {
    private SparseArray<FutureTask<short[]> > tasks;
    private SparseArray<MaxValueCallable<STATE, ACTION, PLAYER>> callables;

    public FutureTasks() {
        tasks = new SparseArray<>(2);
        callables = new SparseArray<>(2);
    }

    public void execute( ExecutorService service, int suit,  MaxValueCallable<STATE, ACTION, PLAYER> callable) {
        FutureTask<short[]> task = new FutureTask<>(callable);
        tasks.put(suit, task);
        callables.put(suit, callable);
        service.execute(task);
    }

    public short[] getResult(int suit) {
        FutureTask<short[]> task = tasks.get(suit);
        if (task == null) return null;
        try {
            while (!task.isDone());
            System.out.println("Done");
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public MaxValueCallable<STATE, ACTION, PLAYER> getCallable(int suit) {
        return callables.get(suit);
    }

    public void remove(int suit) {
        tasks.remove(suit);
        callables.remove(suit);
    }

}
