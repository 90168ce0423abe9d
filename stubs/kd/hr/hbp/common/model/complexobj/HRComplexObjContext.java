// Stand-in for the HR base platform's complex-object query context: join entities, join conditions and types, columns, filters, sort.
package kd.hr.hbp.common.model.complexobj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;

public class HRComplexObjContext {

    /** The entity with type "main" is the main one; the others are joined in list order. */
    private List<JoinEntityCommonBo> joinEntityList;
    /** Key: alias of the joined entity. */
    private Map<String, List<JoinConditionBo>> joinConditionMap;
    /** Key: alias of the joined entity; "inner" joins inner, anything else left. */
    private Map<String, String> joinTypeMap;
    private List<HRComplexObjFieldInfo> complexObjFieldInfoList;
    private List<QFilter> qFilterList;
    /** Set only when the scheme has message-table rows. */
    private List<SortFieldInfo> sortFieldInfoList = new ArrayList<>();

    public List<JoinEntityCommonBo> getJoinEntityList() {
        return joinEntityList;
    }

    public void setJoinEntityList(List<JoinEntityCommonBo> joinEntityList) {
        this.joinEntityList = joinEntityList;
    }

    public Map<String, List<JoinConditionBo>> getJoinConditionMap() {
        return joinConditionMap;
    }

    public void setJoinConditionMap(Map<String, List<JoinConditionBo>> joinConditionMap) {
        this.joinConditionMap = joinConditionMap;
    }

    public Map<String, String> getJoinTypeMap() {
        return joinTypeMap;
    }

    public void setJoinTypeMap(Map<String, String> joinTypeMap) {
        this.joinTypeMap = joinTypeMap;
    }

    public List<HRComplexObjFieldInfo> getComplexObjFieldInfoList() {
        return complexObjFieldInfoList;
    }

    public void setComplexObjFieldInfoList(List<HRComplexObjFieldInfo> complexObjFieldInfoList) {
        this.complexObjFieldInfoList = complexObjFieldInfoList;
    }

    public List<QFilter> getQFilterList() {
        return qFilterList;
    }

    public void setQFilterList(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
    }

    public List<SortFieldInfo> getSortFieldInfoList() {
        return sortFieldInfoList;
    }

    public void setSortFieldInfoList(List<SortFieldInfo> sortFieldInfoList) {
        this.sortFieldInfoList = sortFieldInfoList;
    }

    @Override
    public String toString() {
        return "HRComplexObjContext{joinEntityList=" + joinEntityList + ", joinConditionMap=" + joinConditionMap
                + ", complexObjFieldInfoList=" + complexObjFieldInfoList + ", qFilterList=" + qFilterList
                + ", sortFieldInfoList=" + sortFieldInfoList + "}";
    }
}
