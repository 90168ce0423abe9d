/*
 * Pairs a permission dimension id with the warn dataset field alias that carries it.
 * PermissionAction keys these by dimension id, parses the ids as longs for the data-rule call, and
 * puts the alias in place of a rule's property.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * @ClassName PermissionBo
 */
@ExcludeFromJacocoGeneratedReport
public class PermissionBo {

    /**
     * 公共权限控制实体维度
     */
    private String warnEntityPerm;

    /**
     * 对应预警属性别名
     */
    private String fieldAlias;

    public PermissionBo(String warnEntityPerm, String fieldAlias) {
        this.warnEntityPerm = warnEntityPerm;
        this.fieldAlias = fieldAlias;
    }

    public String getWarnEntityPerm() {
        return warnEntityPerm;
    }

    public void setWarnEntityPerm(String warnEntityPerm) {
        this.warnEntityPerm = warnEntityPerm;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
