/*
 * A Runnable that announces its start and its end to java.util.Observable observers. Subclasses
 * call super.run() first and finish() last. If the cancelled flag is set, run() finishes straight
 * away.
 */
package com.pritaren.galileo.common;

import java.util.Observable;

public class ObservableTask extends Observable implements Runnable {

    public boolean isFinished() { return finished; }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void finish() {
        started = false;
        finished = true;
        // Without setChanged, notifyObservers would notify no one.
        setChanged();
        notifyObservers();
    }

    @Override
    public void run() {
        if (isCancelled()) {
            finish();
            return;
        }
        started = true;
        setChanged();
        notifyObservers();
    }

    protected boolean started;
    protected boolean cancelled;
    protected boolean finished;
}
