package com.talvaria.android.vanguard.testing;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's JobScheduler (set for every test in robolectric.properties): Robolectric's keeps an enqueued job but drops
 * its work, so this one keeps each job's work intents too, for TestHost.runJob.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Keyed by job id. Copy-on-write lists let a reader walk a job's intents while enqueue appends
     * more.
     */
    static final Map<Integer, List<Intent>> work = new ConcurrentHashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        // The first enqueue for an id creates its list. Every call appends, so the same intent
        // enqueued twice is kept twice.
        work.computeIfAbsent(job.getId(), id -> new CopyOnWriteArrayList<>()).add(item.getIntent());
        return super.enqueue(job, item);
    }

    @Implementation
    @Override
    public void cancel(int jobId) {
        // A cancelled id that is enqueued again starts from an empty list.
        work.remove(jobId);
        super.cancel(jobId);
    }

    @Implementation
    @Override
    public void cancelAll() {
        work.clear();
        super.cancelAll();
    }
}
