/*
 * Bean naming one query field alias that may serve as a scheme base condition, plus the QFilter
 * operator applied to it; the base-condition subclass adds the chosen value.
 */
package kd.hr.hrcs.common.model.earlywarn;

/**
 * 预警场景公共条件（场景 commoncondition 中的一项）：哪个查询字段可作方案基本条件，用什么比较符。
 */
public class WarnCommonConditionBo {
    /** 条件唯一标识：查询字段别名 */
    private String ruleValueUnique;
    /** 比较符，QFilter 的比较符 */
    private String operator;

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
}
