// Stand-in for the host scheduler's service: keeps jobs and plans in memory and fires a job on request.
package kd.bos.servicehelper.schedule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.executor.AbstractTask;

public class ScheduleServiceHelper {

    private static final Map<String, JobInfo> JOBS = new LinkedHashMap<>();
    private static final Map<String, PlanInfo> PLANS = new LinkedHashMap<>();

    /** Keeps the job under its own id, or under a fresh one set on it when it has none; returns that id. */
    public static synchronized String createJob(JobInfo job) {
        if (job.getId() == null || job.getId().isBlank()) {
            job.setId(UUID.randomUUID().toString());
        }
        JOBS.put(job.getId(), job);
        return job.getId();
    }

    /** Keeps the plan under a fresh id, set on it; returns that id. */
    public static synchronized String createPlan(PlanInfo plan) {
        plan.setId(UUID.randomUUID().toString());
        PLANS.put(plan.getId(), plan);
        return plan.getId();
    }

    /** True when a job with that id was kept and is now removed. */
    public static synchronized boolean deleteJob(String jobId) {
        return JOBS.remove(jobId) != null;
    }

    /** True when a plan with that id was kept and is now removed. */
    public static synchronized boolean deletePlan(String planId) {
        return PLANS.remove(planId) != null;
    }

    public static synchronized JobInfo getJob(String jobId) {
        return JOBS.get(jobId);
    }

    public static synchronized List<JobInfo> getJobs() {
        return new ArrayList<>(JOBS.values());
    }

    public static synchronized List<PlanInfo> getPlans() {
        return new ArrayList<>(PLANS.values());
    }

    /** Runs the job now: a new instance of its task class gets the current request context and the job's params. */
    public static void fireJob(String jobId) {
        JobInfo job = getJob(jobId);
        if (job == null) {
            throw new IllegalArgumentException("no job with id " + jobId);
        }
        AbstractTask task;
        try {
            task = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create task " + job.getTaskClassname(), e);
        }
        task.execute(RequestContext.get(), job.getParams());
    }

    public static synchronized void clear() {
        JOBS.clear();
        PLANS.clear();
    }
}
