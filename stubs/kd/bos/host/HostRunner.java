// Stand-in for the host platform's part of a run: loads the data file, schedules the scheme as its form does on save, fires the job as the scheduler does.
package kd.bos.host;

import java.text.SimpleDateFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.store.Store;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.plan.WarnJobAndPlanService;

public class HostRunner {

    /** args: the data file, then the number of the scheme to schedule. */
    public static void main(String[] args) {
        Store store = Store.get();
        store.loadFile(args[0]);
        DynamicObject scheme = store.query("hrcs_warnscheme", new QFilter("number", "=", args[1])).get(0);
        WarnJobAndPlanService.getInstance().createJobAndPlan(scheme);
        store.save(scheme);

        JobInfo job = ScheduleServiceHelper.getJob(scheme.getString("jobid"));
        System.out.println("[scheduler] job " + job.getNumber() + " task=" + job.getTaskClassname() + " params=" + job.getParams());
        for (PlanInfo plan : ScheduleServiceHelper.getPlans()) {
            System.out.println("[scheduler] plan " + plan.getNumber() + " mode=" + plan.getRepeatMode()
                + " cron=" + plan.getCronExpression());
        }
        System.out.println("[scheduler] firing job " + job.getNumber());
        ScheduleServiceHelper.fireJob(job.getId());

        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (DynamicObject log : store.query("hrcs_earlywarn_log")) {
            System.out.println("[run log] " + log.getPkValue() + " scheme=" + log.getString("warnschemeid")
                + " status=" + log.getString("execstatus"));
            for (DynamicObject step : log.getDynamicObjectCollection("entryentity")) {
                System.out.println("  " + step.getInt("seq") + ". " + time.format(step.getDate("enstarttime")) + " "
                    + step.getString("execstep") + ": " + step.getString("result"));
            }
        }
    }
}
