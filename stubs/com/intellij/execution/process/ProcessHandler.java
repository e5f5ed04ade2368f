// Stand-in for the IDE (IntelliJ Platform).
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler {
    private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
    private final CountDownLatch terminated = new CountDownLatch(1);

    /** Starts handing the process's output and its end to the listeners. */
    public abstract void startNotify();

    public abstract OutputStream getProcessInput();

    /**
     * Abstract here; IntelliJ's destroyProcess first tells listeners the process will terminate,
     * then calls destroyProcessImpl.
     */
    public abstract void destroyProcess();

    public void addProcessListener(ProcessListener listener) { listeners.add(listener); }

    public void removeProcessListener(ProcessListener listener) { listeners.remove(listener); }

    public boolean isProcessTerminated() { return terminated.getCount() == 0; }

    /** @return whether the process ended within the timeout */
    public boolean waitFor(long timeoutMillis) {
        try {
            return terminated.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void notifyTextAvailable(String text, Key<?> outputType) {
        ProcessEvent event = new ProcessEvent(text, 0);
        for (ProcessListener listener : listeners) listener.onTextAvailable(event, outputType);
    }

    protected void notifyProcessTerminated(int exitCode) {
        ProcessEvent event = new ProcessEvent(null, exitCode);
        for (ProcessListener listener : listeners) listener.processTerminated(event);
        terminated.countDown();
    }
}
