/*
 * Mutable value object holding what a receiver-field lookup yields for one field: its alias and
 * id, the user, person and organization ids it resolved to, and a map of superior persons. Every
 * field starts null except the superior map, which starts as an empty hash map.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * 预警接收人字段结果，查询字段值后的结果。
 */
@ExcludeFromJacocoGeneratedReport
public class ReceiverFieldResultBo {
    /**
     * 用字段别名，避免直接默认字段都是username,自定义字段能标明
     */
    private String fieldAlias;
    /**
     * 字段id，方便查询时获取
     */
    private Long filedId;
    /**
     * 假如字段为人员类型，用户id
     */
    private Long userId;
    /**
     * 假如字段为人员类型，人员id
     */
    private Long personId;
    /**
     * 字段组织id
     */
    private Long orgId;
    /**
     * 各直到上级的人员
     */
    private Map<Long, Long> superiorPersonMap = Maps.newHashMapWithExpectedSize(16);

    public ReceiverFieldResultBo() {
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public Long getFiledId() {
        return filedId;
    }

    public void setFiledId(Long filedId) {
        this.filedId = filedId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    /**
     * Returns the held map itself, not a copy, so entries a caller puts into it are kept by this
     * object.
     */
    public Map<Long, Long> getSuperiorPersonMap() {
        return superiorPersonMap;
    }

    /**
     * Replaces the map outright; passing null makes the getter return null instead of the initial
     * empty map.
     */
    public void setSuperiorPersonMap(Map<Long, Long> superiorPersonMap) {
        this.superiorPersonMap = superiorPersonMap;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
