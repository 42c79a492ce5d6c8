package com.talvaria.android.wunelliutilities;

/**
 * This class is a utility to execute an action once only every n seconds.
 */
class TimedIntervalExecutor implements Runnable
{
    private final long minExecutionIntervalMillis;
    private final Runnable task;

    private long nextExecutionTime = 0;

    public TimedIntervalExecutor(int secondsBetweenActions, Runnable action)
    {
        this.minExecutionIntervalMillis = secondsBetweenActions * 1000;
        this.task = action;
    }

    /**
     * Creates an executor without an action.
     *
     * @param secondsBetweenActions The minimum number of seconds between executions of the
     *                              action.
     */
    public TimedIntervalExecutor(int secondsBetweenActions)
    {
        this(secondsBetweenActions, null);
    }

    private void run(Runnable task)
    {
        if (task == null)
            return;

        Calendar calendar = Calendar.INSTANCE;
        if (calendar.currentTime() < nextExecutionTime)
            return;

        nextExecutionTime = calendar.currentTime() + minExecutionIntervalMillis;

        task.run();
    }

    @Override
    /**
     * To be executed after a particular event, but might be best executing on a
     * repetitive timer.
     */
    public void run()
    {
        run(task);
    }
}
