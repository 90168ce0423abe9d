/*
 * Static helpers that turn inputs into the text of message system parameters: a date and a time
 * formatted with fixed patterns, a count as a decimal string, and user names looked up in
 * bos_user. The patterns are constants here and do not depend on any receiver's format.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.systemparam;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 消息系统参数计算：系统日期、系统时间、数据总数、接收人名称
 */
@ExcludeFromJacocoGeneratedReport
public class SystemParamCalc {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private static final String TIME_PATTERN = "HH:mm:ss";

    private SystemParamCalc() {
    }

    /**
     * 系统日期文本，格式 yyyy-MM-dd
     */
    public static String getSysDate(Date date) {
        // Passing the same Date here and to getSysTime gives date and time texts for the same
        // moment.
        return HRDateTimeUtils.format(date, DATE_PATTERN);
    }

    /**
     * 系统时间文本，格式 HH:mm:ss
     */
    public static String getSysTime(Date date) {
        return HRDateTimeUtils.format(date, TIME_PATTERN);
    }

    /**
     * 数据总数文本，例如 4 为 "4"
     */
    public static String getDataCount(int count) {
        return String.valueOf(count);
    }

    /**
     * 用户id到用户名称的映射，从 bos_user 一次查出；找不到的用户不在结果中
     *
     * @param userIds 用户id集合
     * @return 用户id -> 名称
     */
    public static Map<Long, String> getSysUserName(List<Long> userIds) {
        DynamicObject[] userDys = new HRBaseServiceHelper("bos_user").queryOriginalArray("id,name",
            new QFilter[]{new QFilter("id", "in", userIds)});
        // Sized by the rows actually returned, not by the number of ids asked for.
        Map<Long, String> userNameMap = Maps.newHashMapWithExpectedSize(userDys.length);
        for (DynamicObject userDy : userDys) {
            userNameMap.put(userDy.getLong("id"), userDy.getString("name"));
        }
        return userNameMap;
    }
}
