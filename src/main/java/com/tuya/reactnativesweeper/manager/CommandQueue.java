package com.tuya.reactnativesweeper.manager;

import androidx.core.util.Pair;
import android.text.TextUtils;

import com.tuya.smart.android.common.task.TuyaExecutor;
import com.tuya.smart.android.common.utils.L;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs tagged commands one at a time. The queue only moves on when runNext is called again, so
 * each command has to call runNext when it finishes, or throw. Otherwise running stays true and
 * later commands wait.
 */
public class CommandQueue {
    private LinkedList<Pair<String, Runnable>> commandQueue = new LinkedList<>();
    private AtomicBoolean running = new AtomicBoolean(false);
    private static final String TAG = "CommandQueue";

    public CommandQueue() {
    }

    private boolean isQueueEmpty() {
        return commandQueue == null || commandQueue.isEmpty();
    }

    /**
     * A null command or empty tag is dropped, but an idle queue is still started.
     */
    public void enqueue(String tag, Runnable command) {
        if (command != null && !TextUtils.isEmpty(tag)) {
            commandQueue.add(new Pair<>(tag, command));
            L.d(TAG, "IN   Command= " + tag);
        }
        if (!running.get()) {
            runNext();
        }
    }

    public void runNext() {
        if (isQueueEmpty()) {
            running.set(false);
            L.d(TAG, "dequeue but queue is empty finish ");
            return;
        }
        running.set(true);
        final Pair<String, Runnable> run = commandQueue.poll();
        L.d(TAG, "OUT  command=" + run.first);
        // A command that throws never calls runNext itself, so it is called here.
        TuyaExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
            @Override
            public void run() {
                try {
                    run.second.run();
                } catch (RuntimeException e) {
                    L.e(TAG, "command failed " + run.first + " " + e);
                    runNext();
                }
            }
        });
    }
}
