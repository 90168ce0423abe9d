package kd.hr.hrcs.common.model.earlywarn;

/**
 * 预警方案基本条件（方案 basecondition 中的一项）。ruleValueUnique 是条件所在查询字段的别名，
 * selectValue 是所选值（in / not in 时以逗号分隔）。
 */
public class WarnBaseConditionBo {
    /** 条件唯一标识：查询字段别名 */
    private String ruleValueUnique;
    /** 比较符，QFilter 的比较符 */
    private String operator;
    /** 所选值 */
    private String selectValue;

    public String getRuleValueUnique() {
        return ruleValueUnique;
    }

    public void setRuleValueUnique(String ruleValueUnique) {
        this.ruleValueUnique = ruleValueUnique;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }
}
