package com.seltalia.hplanet.utils.thread;

/**
 * A job in two steps for AsyncTaskRunner: doInIOThread runs off the main thread, then doInUIThread
 * runs on it. The value t carries the result from one step to the other.
 */
public abstract class ThreadTask<T> {
    private T t;

    /**
     * Without an initial value, t stays null until setT.
     */
    public ThreadTask() {
    }

    public ThreadTask(T initValue) {
        this.t = initValue;
    }

    /**
     * In AsyncTaskRunner, doInIOThread writes t and doInUIThread reads it; the UI step is posted
     * only after the IO step returns.
     */
    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    public abstract void doInIOThread();

    public abstract void doInUIThread();
}
