package ru.belnotra.atlas.android.game;

import android.util.Log;

import java.io.Serializable;

/**
 * 
 * <p>Необходимо различать анимацию и флаг анимации</p>
 * <p>Если анимация запущена, то это не значит что анимация закончилась.</p>
 * <p>Пауза действительна только для анимации и только в методе {@link #pause}</p>
 * <p>После завершения анимации обязательно вызвать {@link #resume}</p>
 *
 */
public final class AnimateAction implements Runnable, Serializable {
    private static final long serialVersionUID = -3227379106740771653L;
    private static final String TAG = "AnimateAction";

    public transient IGamePlayMechanics gameManager;

	private int result = 0; 

    private boolean endAnimate = false;
    private boolean pauseGame;
    public transient int soundResId;
    
    
    public AnimateAction(IGamePlayMechanics gameManager) {
        this.gameManager = gameManager;
    }
    
    public void setGameManager(IGamePlayMechanics manager) {
        gameManager = manager;
    }

    /**
     * <p>Ставит игру на паузу. Работает только в дочернем потоке.</p>
     * <p>Для правильной логической работы нужно вызвать {@link #resume}, 
     * когда анимация отработала</p>
     */
    public void pause() {
        // Blocks the calling thread until resume() clears pauseGame or the game thread is
        // cancelled; calling it on the thread that must call resume() would hang.
        final GameThread thread = gameManager.getGameThread();
        
        if (    thread != null
             && !thread.cancel) {
            // Once run() has set endAnimate, later pauses return at once, so a pause after the
            // animation ended cannot wait forever.
            if (endAnimate) {
                return;
            }
            
            pauseGame = true;
            
            // Loops on the flag because wait() can return without resume() having been called.
            while (    pauseGame
                    && !thread.cancel ) {
                try {
                    synchronized (thread.lockGameThread) {
                        if (    pauseGame
                             && !thread.cancel ) {
                            thread.lockGameThread.wait();
                        }
                    }
                } catch (Throwable e) { Log.e(TAG, "pause error ", e); }
            }
        }
    }

    public void resume() {
        final GameThread thread = gameManager.getGameThread();
        
        if (    thread != null
             && !thread.cancel ) {
            
            // The flag is cleared under the same monitor the waiter uses, so the change and
            // notifyAll are seen together.
            synchronized (thread.lockGameThread) {
                pauseGame = false;
                
                try {
                    thread.lockGameThread.notifyAll();
                } catch (Throwable e) { Log.e(TAG, "resume error ", e); }
            }
        }
    }

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

    @Override
    public void run() {
        // Marks the animation as finished before waking any paused thread, so a later pause() does
        // not block again.
        endAnimate = true;
        
        resume();
    }
}
