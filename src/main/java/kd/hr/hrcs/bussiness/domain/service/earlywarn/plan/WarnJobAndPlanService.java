/*
 * Registers an early-warning scheme with the platform scheduler as one job plus one or more plans,
 * replacing any job and plans whose ids the scheme record already holds. createJobAndPlan first
 * deletes the old plan and job ids. It then creates a job that carries the scheme id and scene id
 * as task parameters. Last, it builds plans whose cron expression comes from the repeat period,
 * the monitor hour and the scheme's time zone. When PlanInfo declares a setTimeZoneId setter, the
 * zone goes to the scheduler; otherwise the hour is shifted by the whole-hour offset between the
 * system and scheme zones, and weekdays, month days or the year day move by at most one day. The
 * new ids are written back onto the record passed in, and most branches also clear the period
 * fields their mode does not use.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.plan;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.RepeatModeEnum;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.constants.earlywarn.WarnRepeatPeriodEnum;

@ExcludeFromJacocoGeneratedReport
public class WarnJobAndPlanService {
    private static final Log LOGGER = LogFactory.getLog(WarnJobAndPlanService.class);

    /**
     * Private, so instances come only from getInstance.
     */
    private WarnJobAndPlanService() {

    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile WarnJobAndPlanService service = null;
    /**
     * Both prefixes are joined with the scheme number: scheme number S01 gives job number
     * hr_ew_job_S01 and plan number hr_ew_plan_S01.
     */
    private static final String JOB_NUMBER_PREFIX = "hr_ew_job_";
    private static final String PLAN_NUMBER_PREFIX = "hr_ew_plan_";
    private static final String APP = "hrcs";
    /**
     * Checks once without the lock for the fast path and again inside it, so concurrent first
     * calls still build only one instance.
     */
    public static WarnJobAndPlanService getInstance() {
        if (service == null) {
            synchronized (WarnJobAndPlanService.class) {
                if (service == null) {
                    service = new WarnJobAndPlanService();
                }
            }
        }
        return service;
    }

    /**
     * The localized prefix is followed by job_ or plan_ and the scheme name to form the job and
     * plan display names.
     */
    protected String getNamePreFix() {
        return ResManager.loadKDString("HR预警","WarnJobAndPlanService_1","hrmp-hrcs-business", new Object[0]);
    }
    /**
     * Class name stored on the job as its task class.
     */
    protected String getTaskClassName() {
        return EarlyWarningTask.class.getName();
    }


    /**
     * 创建job和plan
     * @param dynamicObject
     */
    public void createJobAndPlan(DynamicObject dynamicObject) {

        // Old entries are removed before new ones are created, so when a create step fails, the
        // record's previous job and plans are already gone. Every exception is logged and rethrown
        // as KDBizException carrying its message.
        try {
            // 先删除历史的job和plan
            removeOldJobAndPlan(dynamicObject);
            //创建新的job和plan
            String jobId = createJob(dynamicObject);
            // The plan is bound to the id the scheduler returned for the job, so createJob must
            // run first.
            createPlan(dynamicObject, jobId);
        } catch (Exception exp) {
            LOGGER.error("createJobAndPlan error: {}", exp.getMessage());
            LOGGER.error(exp);
            throw new KDBizException(exp.getMessage());
        }

    }

    /**
     * 先删除历史的job和plan
     * @param dynamicObject
     */


    private void removeOldJobAndPlan(DynamicObject dynamicObject) {
        // The old ids come from the record's planid and jobid fields, and the plans are deleted
        // before the job they point to.
        ScheduleServiceHelper scheduleServiceHelper = new ScheduleServiceHelper();
        // planId 可能为逗号分隔的多个值
        String oldPlanId = dynamicObject.getString("planid");
        if (StringUtils.isNotEmpty(oldPlanId)) {
            // Monthly schedules store ids as 'a,b,' with a trailing comma; split drops the
            // trailing empty element, giving a and b.
            String[] planIds = oldPlanId.split(",");
            if (planIds != null) {
                for (String planId: planIds) {
                    scheduleServiceHelper.deletePlan(planId);
                }
            }
        }

        String oldJobId = dynamicObject.getString("jobid");
        if (StringUtils.isNotEmpty(oldJobId)) {
            scheduleServiceHelper.deleteJob(oldJobId);
        }
    }

    /**
     * Builds a business-type job that runs as the current user in the current language. It returns
     * the id from ScheduleServiceHelper.createJob, while the record's jobid gets the locally
     * generated UUID.
     */
    private String createJob(DynamicObject dynamicObject) {
        String schemeNumber = dynamicObject.getString("number");
        String schemeName = dynamicObject.getString("name");
        String jobNumber = JOB_NUMBER_PREFIX + schemeNumber;
        //1.生成Job信息值
        JobInfo jobInfo = new JobInfo();
        String jobId = UUID.randomUUID().toString();
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setAppId(APP);
        jobInfo.setJobType(JobType.BIZ); //设置Job类型为业务触发
        jobInfo.setTaskClassname(getTaskClassName());                                    //设置job任务类类标值
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());   //设置运行的用户账号
        jobInfo.setName(getNamePreFix() + "job_" + schemeName);                //任务名称
        jobInfo.setId(jobId);                            //设置任务标识，为UUID类型
        jobInfo.setNumber(jobNumber);                                   //设置任务编码
        jobInfo.setEnable(true);                              //设置任务是否生效

        //2.生成参数信息值并放入task参数
        Map<String, Object> mapParam = Maps.newHashMapWithExpectedSize(1);
        // The scheme id goes into the parameters as a String, the scene id as a long.
        Long schemeId =dynamicObject.getLong("id");
        mapParam.put("warnSchemeId", String.valueOf(schemeId));   //参数值
        // 这里warnscene要额外取id
        DynamicObject warnScene = dynamicObject.getDynamicObject("warnscene");
        mapParam.put("warnSceneId", warnScene.getLong("id"));
        jobInfo.setParams(mapParam);

        //创建Job后保存jobId，下次创建时用于删除旧job
        dynamicObject.set("jobid", jobId);
        return ScheduleServiceHelper.createJob(jobInfo);

    }


    /**
     * Builds one PlanInfo from the record's number, name, dates and time zone, and lets the
     * repeat-period branch fill its mode and cron expression. It then registers the plan and
     * stores the returned id in planid; the monthly branch registers its own list instead.
     */
    private void createPlan(DynamicObject dynamicObject, String jobId) {
        String schemeNumber = dynamicObject.getString("number");
        String schemeName = dynamicObject.getString("name");
        // startdate and enddate must both be set, because Calendar.setTime needs a non-null Date.
        Date startDate = dynamicObject.getDate("startdate");
        // Calendar.getInstance uses the JVM's default time zone and locale.
        Calendar startTime = Calendar.getInstance(); //执行计划开始时间
        startTime.setTime(startDate);
        Date endDate = dynamicObject.getDate("enddate");
        Calendar endTime = Calendar.getInstance();  //执行计划结束时间
        endTime.setTime(endDate);

        // 时区字段
        DynamicObject timeZone = dynamicObject.getDynamicObject("timezone");

        String planNumber = PLAN_NUMBER_PREFIX + schemeNumber;
        //生成执行计划信息PlanInfo
        PlanInfo planInfo = new PlanInfo();
        planInfo.setPeriod(1);
        planInfo.setJobId(jobId);
        planInfo.setNumber(planNumber);//创建计划编号（可改，但不可重复）
        planInfo.setName(getNamePreFix() + "plan_" + schemeName);
        // 结束时间延至结束日期当天 23:59:59
        endTime.add(Calendar.HOUR_OF_DAY, 23);
        endTime.add(Calendar.MINUTE, 59);
        endTime.add(Calendar.SECOND, 59);
        planInfo.setStartTime(startTime);
        planInfo.setEndTime(endTime);

        Boolean enableNewVersion;

        // 通过反射判断调度平台是否支持时区，支持则直接设置时区
        try {
            // Both the timeZoneId field and the setTimeZoneId(long) setter must exist. If they do,
            // the platform receives the zone directly (none set keeps its default zone), and
            // enableNewVersion = true turns off all manual hour and day shifting below.
            planInfo.getClass().getDeclaredField("timeZoneId");
            // getDeclaredMethod looks only at methods declared by the plan's own class, not
            // inherited ones.
            Method method = planInfo.getClass().getDeclaredMethod("setTimeZoneId", long.class);
            if (timeZone != null) {
                method.invoke(planInfo, timeZone.getLong("id"));
            }
            enableNewVersion = true;
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Without zone support the zone is applied by hand: the hour in processMonitorTime and
            // the day in calculateDayDifByTimeZone.
            enableNewVersion = false;
        }

        //CRON表达式用于定义周期规则。其表达式格式为：
        //{秒数} {分钟} {小时} {日期} {月份} {星期} {年份(可为空)}
        String repeatPeriod = dynamicObject.getString("repeatperiod");
        // 按天重复，只需要设置执行时间，其他不用动
        if (WarnRepeatPeriodEnum.ByDays.getPeriod().equals(repeatPeriod)) {
            // A daily run needs only the hour shifted, never the day.
            planInfo.setRepeatMode(RepeatModeEnum.ByDays);

            processMonitorTimeByDay(planInfo, dynamicObject, enableNewVersion);

        } else if (WarnRepeatPeriodEnum.ByWeeks.getPeriod().equals(repeatPeriod)) {
            // 按周重复
            processWeekPlan(planInfo, dynamicObject, enableNewVersion);
        } else if (WarnRepeatPeriodEnum.ByMonths.getPeriod().equals(repeatPeriod)) {
            // 按月，此处需要额外循环创建plan，所以单独重复进行保存
            List<PlanInfo> planInfoList = processMonthPlan(planInfo, dynamicObject, enableNewVersion);
            StringBuilder sbPlanId = new StringBuilder();
            for (PlanInfo planInfoMonth : planInfoList) {
                String planId = ScheduleServiceHelper.createPlan(planInfoMonth);
                sbPlanId.append(planId);
                // Ids are joined with a trailing comma, e.g. 'a,b,', which removeOldJobAndPlan
                // splits back apart.
                sbPlanId.append(",");
            }
            dynamicObject.set("planid", sbPlanId.toString());
            // Returns here so the single-plan creation below does not run.
            return;
        } else if (WarnRepeatPeriodEnum.ByYears.getPeriod().equals(repeatPeriod)) {
            // 按年重复(只根据执行时间，月和日做重复)
            processYearPlan(planInfo, dynamicObject, enableNewVersion);
        }


        //创建Plan
        String planId = ScheduleServiceHelper.createPlan(planInfo);
        dynamicObject.set("planid", planId);
    }

    /**
     * 解析时区，用于影响当天时间，仅支持通过退位、进位的方式影响
     *
     * @param dynamicObject 预警任务调度方案
     * @return 返回天数差
     */
    private int calculateDayDifByTimeZone(DynamicObject dynamicObject, Boolean enableNewVersion) {
        String monitorTime = dynamicObject.getString("monitortime"); // 监控时间
        DynamicObject timeZone = dynamicObject.getDynamicObject("timezone");

        if (timeZone == null || enableNewVersion) {
            // 为空直接返回，用系统平台的未进行时区的转换
            return 0;
        }
        InteServiceImpl inteServiceImpl = new InteServiceImpl();
        // difHours is the system zone's whole-hour offset minus the scheme zone's.
        int difHours = calculateTimeZoneDifference(inteServiceImpl.getSysTimezone().getString("number"), timeZone.getString("number"));
        if (difHours == 0) {
            // 相同时区，无需处理
            return 0;
        }
        // monitortime must hold an integer hour or parseInt throws; it is parsed here only when
        // the zones differ.
        int zoneTime = Integer.parseInt(monitorTime) + difHours;
        if (zoneTime < 0) {
            // 需要前往前一天
            return -1;
        } else if (zoneTime > 23) {
            // 前往第二天
            return 1;
        }
        return 0;

    }

    /**
     * 拼接cron中对时间的处理
     *
     * @param dynamicObject
     * @return cron中时间部分
     */
    private StringBuilder processMonitorTime(DynamicObject dynamicObject, Boolean enableNewVersion) {
        String monitorTime = dynamicObject.getString("monitortime"); // 监控时间
        //CRON表达式用于定义周期规则。其表达式格式为：
        //{秒数} {分钟} {小时} {日期} {月份} {星期} {年份(可为空)}
        StringBuilder cronExpression = new StringBuilder("0 0 ");
        InteServiceImpl inteServiceImpl = new InteServiceImpl();
        int difHours = 0;
        if (dynamicObject.getDynamicObject("timezone") != null && !enableNewVersion) {
            difHours = calculateTimeZoneDifference(inteServiceImpl.getSysTimezone().getString("number"), dynamicObject.getDynamicObject("timezone").getString("number"));
        }

        // Adding 24 before the modulo keeps the hour in 0..23 for negative sums. Monitortime 20
        // with difHours 8 gives 52 % 24 = 4; monitortime 2 with difHours -5 gives 21. The day
        // change this implies comes from calculateDayDifByTimeZone.
        int zoneTime = (24 + Integer.parseInt(monitorTime) + difHours) % 24;
        cronExpression.append(zoneTime);
        return cronExpression;
    }

    /**
     * Returns the raw offset of timeZone1 minus that of timeZone2 in whole hours; getRawOffset
     * leaves daylight saving out.
     */
    private int calculateTimeZoneDifference(String timeZone1, String timeZone2) {

        int difference = 0;
        try {
            // Missing or identical zone numbers give 0 without a lookup.
            if (HRStringUtils.isEmpty(timeZone1) || HRStringUtils.isEmpty(timeZone2)
                    || timeZone1.equals(timeZone2)) {
                return difference;
            }

            // The zone numbers are used as Java TimeZone IDs; TimeZone.getTimeZone returns GMT for
            // an ID it does not recognise.
            TimeZone tz1 = TimeZone.getTimeZone(timeZone1);
            TimeZone tz2 = TimeZone.getTimeZone(timeZone2);

            // Each offset is truncated to whole hours before subtracting, so a +5:30 zone counts
            // as 5.
            difference = (tz1.getRawOffset() / (1000 * 60 * 60))
                    - (tz2.getRawOffset() / (1000 * 60 * 60));
        } catch (Exception e) {
            // On any exception the difference stays 0.
            LOGGER.error("process timezone error.");
            LOGGER.error(e);
        }
        return difference;
    }

    /**
     * 按天执行的处理
     *
     * @param planInfo
     * @param dynamicObject
     */
    private void processMonitorTimeByDay(PlanInfo planInfo, DynamicObject dynamicObject, Boolean enableNewVersion) {
        // Produces e.g. '0 0 9 * * ?' for monitortime 9.
        StringBuilder cronExpression = processMonitorTime(dynamicObject, enableNewVersion);
        cronExpression.append(" * * ?");
        planInfo.setCronExpression(cronExpression.toString());
        // 每天执行，周月天置空
        dynamicObject.set("weekday", null);
        dynamicObject.set("monthday", null);
        dynamicObject.set("yearday", null);
    }

    private void processWeekPlan(PlanInfo planInfo, DynamicObject dynamicObject, Boolean enableNewVersion) {
        // The weekly mode is set first, so an empty weekday value returns with the mode set, no
        // cron expression, and the other period fields unchanged.
        planInfo.setRepeatMode(RepeatModeEnum.ByWeeks);
        String weekdays = dynamicObject.getString("weekday");
        if (StringUtils.isEmpty(weekdays)) {
            return;
        }
        StringBuilder cronExpression = processMonitorTime(dynamicObject, enableNewVersion);
        cronExpression.append(" ? * ");
        // 对于天的处理
        int cursorDay = calculateDayDifByTimeZone(dynamicObject, enableNewVersion);
        // The first and last characters of the stored value are stripped before splitting, e.g.
        // ',2,4,' becomes '2,4'.
        String wkStr = removeFirstAndLastString(weekdays);
        StringBuilder stringBuilder = new StringBuilder();
        if (HRStringUtils.isNotEmpty(wkStr)) {
            String[] wks = wkStr.split(",");
            for (int idx = 0; idx < wks.length; idx++) {
                if (HRStringUtils.isEmpty(wks[idx])) {
                    continue;
                }
                try {
                    if (idx > 0) {
                        stringBuilder.append(",");
                    }
                    if (cursorDay != 0) {
                        // 星期 1-7 ==》0-6
                        // 星期，1-7之间数字，任意前进或后退，例：1，周日, 6, 周五
                        stringBuilder.append((Integer.parseInt(wks[idx]) - 1 + cursorDay + 7) % 7 + 1);
                    } else {
                        stringBuilder.append(wks[idx]);
                    }
                } catch (Exception exp) {
                    LOGGER.error("processWeekPlan error, wkStr ={}", wkStr);
                }
            }
        }
        // Result e.g. '0 0 9 ? * 2,4'; the day-of-month field is ? because days are chosen by
        // weekday.
        cronExpression.append(stringBuilder);
        planInfo.setCronExpression(cronExpression.toString());
        // 按周的只需要重复周
        dynamicObject.set("monthday", null);
        dynamicObject.set("yearday", null);
    }

	/**
     * 创造按月的job进行参数的处理
     * @param planInfo
     * @param dynamicObject
     * @return
     */
    private List<PlanInfo> processMonthPlan(PlanInfo planInfo, DynamicObject dynamicObject, Boolean enableNewVersion) {

        // L, the last day of the month, always gets its own plan. Any other days go into one plan,
        // which is the original when L is absent and a copy numbered with suffix _1 when it is
        // present.
        planInfo.setRepeatMode(RepeatModeEnum.ByMonths);
        String monthDays = dynamicObject.getString("monthday"); // 月份日期 多选，1,2,3,4,L
        // Returns an empty list when no month day is given, so the caller creates no plan.
        if (StringUtils.isEmpty(monthDays)) {
            return Collections.emptyList();
        }
        String[] stringsMonthDays = monthDays.split(",");
        if( stringsMonthDays == null || stringsMonthDays.length == 0) {
            return Collections.emptyList();
        }
        // Drops empty entries and duplicates: '1,1,,L' becomes {1, L}.
        Set<String> setMonthDays = Arrays.stream(stringsMonthDays).filter(day -> StringUtils.isNotEmpty(day))
                .collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(setMonthDays)) {
            return Collections.emptyList();
        }
        Set<String> newSetMonthDays = new HashSet<>(16);

        // 天往前或往后的拨动取决于时区，返回天整数偏移
        int cursorDay = calculateDayDifByTimeZone(dynamicObject, enableNewVersion);
        // Shifted days are rebuilt from the original array; entries that fail to parse are logged
        // and left out of the shifted set.
        if (cursorDay != 0) {
            // 只有>0或<0的时候才需要进行处理
            for (String mDays : stringsMonthDays) {
                if (StringUtils.isNotEmpty(mDays)) {
                    try {
                        if ("L".equals(mDays)) {
                            newSetMonthDays.add(mDays);
                        } else {
                            if (cursorDay == 0) {
                                newSetMonthDays.add(mDays);
                            } else {
                                // 日，1~31循环前进或后退
                                newSetMonthDays.add(String.valueOf((Integer.parseInt(mDays) - 1 + cursorDay + 31) % 31 + 1));
                            }
                        }
                    } catch (Exception exp) {
                        LOGGER.error("processMonthPlan error, monthDays ={}", monthDays);
                    }
                }
            }
            setMonthDays = newSetMonthDays;
        }

        // 月的执行非空，周/年为空
        dynamicObject.set("weekday", null);
        dynamicObject.set("yearday", null);
        List<PlanInfo> planInfoList = Lists.newArrayListWithExpectedSize(10);

        // L 比较特殊，需要分开处理，单独作为一个plan
        StringBuilder cronExpression = processMonitorTime(dynamicObject, enableNewVersion);
        // Example, hour 9 and days {1, 15, L}: this plan gets '0 0 9 L * ?' with daysExp L. The
        // copy below gets '0 0 9 1,15 * ?', with the days in HashSet order.
        if (setMonthDays.contains("L")) {
            cronExpression.append(" L * ?");
            planInfo.setCronExpression(cronExpression.toString());
            planInfo.setDaysExp("L");
            planInfoList.add(planInfo);

            if (setMonthDays.size()> 1) {
                // The copy shares job, period, mode and times, with _1 appended to number and
                // name, e.g. hr_ew_plan_S01_1.
                PlanInfo newPlanInfo = copyPlanInfo(planInfo);
                StringBuilder newCronExpression = processMonitorTime(dynamicObject, enableNewVersion);
                newCronExpression.append(" ");
                StringBuilder sbDaysExp = new StringBuilder();
                int count = 1;
                for (String day : setMonthDays) {
                    if (StringUtils.isNotEmpty(day) && !day.equals("L")) {
                        if (sbDaysExp.length() > 0) {
                            sbDaysExp.append(",");
                        }
                        sbDaysExp.append(day);
                        count++;
                    }
                }
                newCronExpression.append(sbDaysExp);
                newCronExpression.append(" * ?");
                newPlanInfo.setCronExpression(newCronExpression.toString());
                newPlanInfo.setDaysExp(sbDaysExp.toString());
                planInfoList.add(newPlanInfo);
            }
        } else {
            StringBuilder sbDaysExp = new StringBuilder();
            int count = 1;
            for (String day : setMonthDays) {
                if (StringUtils.isNotEmpty(day) && !day.equals("L")) {
                    if (sbDaysExp.length() > 0) {
                        sbDaysExp.append(",");
                    }
                    sbDaysExp.append(day);
                    count++;
                }
            }

            cronExpression.append(" ");
            cronExpression.append(sbDaysExp);
            cronExpression.append(" * ?");
            planInfo.setCronExpression(cronExpression.toString());
            // daysExp takes the field value as stored, while the cron uses the deduplicated and
            // possibly shifted days.
            planInfo.setDaysExp(monthDays);
            planInfoList.add(planInfo);
        }

        return planInfoList;
    }

    /**
     * Copies only period, job id, repeat mode and start and end times, appending _1 to number and
     * name; the caller sets the cron and days expressions.
     */
    private PlanInfo copyPlanInfo(PlanInfo planInfo) {
        PlanInfo newPlanInfo = new PlanInfo();
        newPlanInfo.setPeriod(planInfo.getPeriod());
        newPlanInfo.setJobId(planInfo.getJobId());
        newPlanInfo.setNumber(planInfo.getNumber() + "_1");
        newPlanInfo.setName(planInfo.getName() + "_1");
        newPlanInfo.setRepeatMode(planInfo.getRepeatMode());
        newPlanInfo.setStartTime(planInfo.getStartTime());
        newPlanInfo.setEndTime(planInfo.getEndTime());
        return newPlanInfo;
    }

    /**
     * 按年重复的处理
     * @param planInfo
     * @param dynamicObject
     */
    private void processYearPlan(PlanInfo planInfo, DynamicObject dynamicObject, Boolean enableNewVersion) {
        // yearday holds 'month-day', e.g. '8-28'; a missing, malformed or out-of-range value falls
        // back to January 1.
        planInfo.setRepeatMode(RepeatModeEnum.ByYears);
        StringBuilder cronExpression = processMonitorTime(dynamicObject, enableNewVersion);

        String monthDays = dynamicObject.getString("yearday");
        String cronMonthDay = " 1 1 ?";

        if (StringUtils.isNotEmpty(monthDays)) {
            // 适配时区处理，monthDays格式为 1-1、8-28，按年内日期顺序前后浮动，可跨月
            int cursorDay = calculateDayDifByTimeZone(dynamicObject, enableNewVersion);
            if (cursorDay != 0) {
                // Moves the date along a non-leap calendar, across months or the year end: '1-1'
                // with -1 becomes '12-31', '2-28' with +1 becomes '3-1'.
                monthDays = getTimezoneDayOfYear(monthDays, cursorDay);
            }

            String[] strMonthDay = monthDays.split("-");
            if( strMonthDay == null || strMonthDay.length != 2)
            {
                cronMonthDay = " 1 1 ?";
            }else{
                String strMonth = strMonthDay[0];
                String strDay = strMonthDay[1];

                // A non-numeric part leaves the January 1 default in place.
                try {
                    int month = Integer.parseInt(strMonth);
                    int day = Integer.parseInt(strDay);
                    if (month < 1 || month > 12 || day < 1 || day > 31) {
                        cronMonthDay = " 1 1 ?";
                    } else {
                        // In cron the day comes before the month: '8-28' at hour 9 gives '0 0 9 28
                        // 8 ?'.
                        cronMonthDay = " " + day + " " + month + " ?";
                    }
                } catch (Exception ignored) {
                }
            }
        }

        cronExpression.append(cronMonthDay);
        planInfo.setCronExpression(cronExpression.toString());
        // 按年的，周月置空
        dynamicObject.set("weekday", null);
        // yearday is kept; only the weekly and monthly fields are cleared.
        dynamicObject.set("monthday", null);
    }



    /**
     * Strips the first and last characters whatever they are. Null, empty or one-character input
     * comes back unchanged, and 'ab' becomes an empty string.
     */
    private String removeFirstAndLastString(String str) {
        if( !StringUtils.isEmpty(str) && str.length() >= 2) {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }

    /**
     * Builds the 'month-day' key, e.g. 3 and 1 give '3-1', and shifts it by days.
     */
    private String getTimezoneDayOfYear(int month, int dayOfMonth, int days) {
        String key = month + "-" + dayOfMonth;
        return getTimezoneDayOfYear(key, days);
    }

    /**
     * Looks the key up in the 365-day list and moves it by days positions with wraparound: '12-31'
     * is index 364, and +1 gives (364 + 1 + 365) % 365 = 0, i.e. '1-1'. Keys not in the list, such
     * as '2-29' or '08-28', come back unchanged.
     */
    private String getTimezoneDayOfYear(String dayKey, int days) {
        if (days == 0) {
            return dayKey;
        }
        List<String> dayOfYearList = getDayOfYearList(false);
        if (dayOfYearList.contains(dayKey)) {
            int idx = dayOfYearList.indexOf(dayKey);
            int newIdx = (idx + days + dayOfYearList.size()) % dayOfYearList.size();
            return dayOfYearList.get(newIdx);
        }
        return dayKey;
    }

    /**
     * Lists every date of the year in order as unpadded 'month-day' keys, 365 or 366 long. In a
     * non-leap year index 0 is '1-1' and index 59 is '3-1'.
     */
    private List<String> getDayOfYearList(Boolean isLeapYear) {
        List<String> dayOfYearList = new ArrayList<>(10);
        int days = isLeapYear ? 366 : 365;
        int month = 1;
        int dayOfMonth = 1;
        Set<Integer> thirtyDayMonths = get30Months();
        Set<Integer> thirtyOneDayMonths = get31Months();
        for (int cursor = 0; cursor < days; cursor++) {
            dayOfYearList.add(month + "-" + dayOfMonth);
            // After a month's last day the day resets to 1 and the month advances; February ends
            // at 28, or 29 in a leap year.
            if (dayOfMonth == 31 && thirtyOneDayMonths.contains(month)
                    || dayOfMonth == 30 && thirtyDayMonths.contains(month)
                    || (month == 2 && (isLeapYear && dayOfMonth == 29 || !isLeapYear && dayOfMonth == 28))) {
                dayOfMonth = 1;
                month++;
            } else {
                dayOfMonth++;
            }
        }
        return dayOfYearList;
    }

    /**
     * Months with 30 days; February is handled separately in getDayOfYearList.
     */
    private Set<Integer> get30Months() {
        Set<Integer> months = new HashSet<>(16);
        months.addAll(Arrays.asList(4, 6, 9, 11));
        return months;
    }
    /**
     * Months with 31 days.
     */
    private Set<Integer> get31Months() {
        Set<Integer> months = new HashSet<>(16);
        months.addAll(Arrays.asList(1, 3, 5,7, 8, 10, 12));
        return months;
    }


}
