// Stand-in for the HR base platform's join condition between two join entities (props are <entityAlias>.<propertyPath>).
package kd.hr.hbp.common.model.complexobj.labelandreport;

public class JoinConditionBo {

    private String id;
    private String leftProp;
    private String compareType;
    private String rightPropType;
    private String rightProp;
    private String rightPropVal;
    private String logicType;

    public void setId(String id) {
        this.id = id;
    }

    public String getLeftProp() {
        return leftProp;
    }

    public void setLeftProp(String leftProp) {
        this.leftProp = leftProp;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getRightPropType() {
        return rightPropType;
    }

    public void setRightPropType(String rightPropType) {
        this.rightPropType = rightPropType;
    }

    public String getRightProp() {
        return rightProp;
    }

    public void setRightProp(String rightProp) {
        this.rightProp = rightProp;
    }

    public String getRightPropVal() {
        return rightPropVal;
    }

    public void setRightPropVal(String rightPropVal) {
        this.rightPropVal = rightPropVal;
    }

    public String getLogicType() {
        return logicType;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }

    @Override
    public String toString() {
        return logicType + " " + leftProp + " " + compareType + " " + ("field".equals(rightPropType) ? rightProp : rightPropVal);
    }
}
