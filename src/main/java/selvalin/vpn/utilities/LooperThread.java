/*
 * A thread with its own Looper and Handler, so posted runnables run one after another on that
 * thread in the order posted. The thread starts in the constructor, and post blocks the caller
 * until run has created the handler.
 */
package selvalin.vpn.utilities;

import android.os.Handler;
import android.os.Looper;

public class LooperThread extends Thread {

    public Handler handler;
    private final Object lock = new Object();

    public LooperThread(String threadName){
        setName(threadName);
        start();
    }

    public void post(Runnable runnable){
        post(runnable, 0);
    }
    
    /**
     * A delay of zero or less posts at once. If the wait is interrupted before the handler exists,
     * the runnable is not posted.
     */
    public void post(Runnable runnable, int millis){
        if(handler == null){
            try {
                synchronized (lock) {
                    // re-check under the lock so a notify sent before waiting is not missed
                    while (handler == null) {
                        lock.wait();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if(handler != null) {
            if(millis <= 0) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, millis);
            }
        }
    }

    @Override
    public void run() {
        // prepare must come before new Handler(), which binds to the current thread's looper. Then
        // loop blocks for the life of the thread.
        Looper.prepare();
        handler = new Handler();
        synchronized (lock){
            lock.notify();
        }
        Looper.loop();
    }
}
