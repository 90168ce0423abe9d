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

    /** Keeps the job under its own id; returns that id. */
    public static String createJob(JobInfo job) {
        JOBS.put(job.getId(), job);
        return job.getId();
    }

    /** Keeps the plan under a fresh id, set on it; returns that id. */
    public static String createPlan(PlanInfo plan) {
        plan.setId(UUID.randomUUID().toString());
        PLANS.put(plan.getId(), plan);
        return plan.getId();
    }

    public static void deleteJob(String jobId) {
        JOBS.remove(jobId);
    }

    public static void deletePlan(String planId) {
        PLANS.remove(planId);
    }

    public static JobInfo getJob(String jobId) {
        return JOBS.get(jobId);
    }

    public static List<JobInfo> getJobs() {
        return new ArrayList<>(JOBS.values());
    }

    public static List<PlanInfo> getPlans() {
        return new ArrayList<>(PLANS.values());
    }

    /** Runs the job now: a new instance of its task class gets the current request context and the job's params. */
    public static void fireJob(String jobId) {
        JobInfo job = getJob(jobId);
        AbstractTask task;
        try {
            task = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create task " + job.getTaskClassname(), e);
        }
        task.execute(RequestContext.get(), job.getParams());
    }

    public static void clear() {
        JOBS.clear();
        PLANS.clear();
    }
}
