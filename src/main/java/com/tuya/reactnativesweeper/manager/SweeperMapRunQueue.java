package com.tuya.reactnativesweeper.manager;

import android.text.TextUtils;

import androidx.annotation.StringDef;
import androidx.core.util.Pair;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.asynclib.schedulers.ThreadEnv;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 地图队列 对所有的地图的数据操作 保持严格的顺序
 * 执行都放到子线程
 *
 */
public class SweeperMapRunQueue {

    private static final String TAG = SweeperMapRunQueue.class.getSimpleName();
    /**
     * A FIFO list, locked by enqueue and deQueue. Tasks leave it in the order they were added.
     */
    private LinkedList<Pair<String, Runnable>> taskQueue = new LinkedList<>();
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    public synchronized void enqueue(@Command String command, Runnable runnable) {
        // A task with a null runnable or an empty command is dropped, but the queue is still
        // started if it is idle.
        if (null != runnable && !TextUtils.isEmpty(command)) {
            taskQueue.add(new Pair(command, runnable));
            L.d(TAG, "IN   Command= " + command);
        }
        // Only one task runs at a time. After a task starts, isRunning stays true, and the next
        // task starts only when deQueue is called again. Whoever finishes a task must call
        // deQueue, or the queue stalls; a task that throws is released by deQueue itself.
        if (!isRunning.get()) {
            deQueue();
        }
    }

    public synchronized void deQueue() {
        // An empty queue is the only path that clears isRunning, which ends the current run.
        if (isQueueEmpty()) {
            isRunning.set(false);
            L.d(TAG, "dequeue but queue is empty finish ");
            return;
        }
        isRunning.set(true);
        final Pair<String, Runnable> command = taskQueue.poll();
        L.d(TAG, "OUT  command=" + command.first);
        // Runs off the calling thread. Strict order holds only because the next task waits for
        // another deQueue call. A task that throws never makes that call, so it is made here.
        ThreadEnv.computation().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.second.run();
                } catch (RuntimeException e) {
                    L.e(TAG, "command failed " + command.first + " " + e);
                    deQueue();
                }
            }
        });
    }

    private boolean isQueueEmpty() {
        return null == taskQueue || taskQueue.isEmpty();
    }

    /**
     * SOURCE retention means the allowed command strings are checked by lint only. At runtime any
     * non-empty string is accepted.
     */
    @StringDef({
            Command.DO_MAP_DATA,
            Command.DO_PATH_DATA,
            Command.DO_PLAN_PATH_DATA,
            Command.APPOINT,
            Command.SWEEP_REGION,
            Command.VIRTUAL_WALL,
            Command.VIRTUAL_AREA,
            Command.PILE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Command {
        String DO_MAP_DATA = "MAP";
        String DO_PATH_DATA = "PATH";
        String DO_PLAN_PATH_DATA = "PLAN_PATH";
        String APPOINT = "APPOINT";
        String SWEEP_REGION = "SWEEP_REGION";
        String VIRTUAL_WALL = "VIRTUAL_WALL";
        String VIRTUAL_AREA = "VIRTUAL_AREA";
        String PILE = "PILE";
    }
}
