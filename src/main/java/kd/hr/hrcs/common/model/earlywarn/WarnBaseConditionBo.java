package kd.hr.hrcs.common.model.earlywarn;

/**
 * 预警方案基本条件（方案 basecondition 中的一项）。ruleValueUnique 是条件所在查询字段的别名，
 * selectValue 是所选值（in / not in 时以逗号分隔）。
 */
public class WarnBaseConditionBo extends WarnCommonConditionBo {
    /** 所选值 */
    private String selectValue;

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }
}
