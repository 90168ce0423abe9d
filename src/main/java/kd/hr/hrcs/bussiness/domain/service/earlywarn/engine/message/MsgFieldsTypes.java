/*
 * Plain holder of three lists of placeholder names for one template part, with no checks. Setters
 * store the given lists without copying, so the caller's list and this object's list are the same
 * instance.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message;

import java.util.List;

/**
 * 消息模板一个部分的字段分类：全部字段、带接收人的系统参数、普通字段（总数、日期、时间只在全部字段中）
 */
public class MsgFieldsTypes {

    /**
     * 全部字段
     */
    private List<String> allFields;

    /**
     * 带接收人的系统参数，未设置前为 null
     */
    private List<String> sysParamWithUser;

    /**
     * 普通字段，未设置前为 null
     */
    private List<String> commonFields;

    public List<String> getAllFields() {
        return allFields;
    }

    public void setAllFields(List<String> allFields) {
        this.allFields = allFields;
    }

    public List<String> getSysParamWithUser() {
        return sysParamWithUser;
    }

    public void setSysParamWithUser(List<String> sysParamWithUser) {
        this.sysParamWithUser = sysParamWithUser;
    }

    public List<String> getCommonFields() {
        return commonFields;
    }

    public void setCommonFields(List<String> commonFields) {
        this.commonFields = commonFields;
    }
}
