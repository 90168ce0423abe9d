// Stand-in for the HR base platform's complex-object query context: join entities, join conditions, columns, filters, sort.
package kd.hr.hbp.common.model.complexobj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;

public class HRComplexObjContext {

    /** The entity with type "main" is the main one; the others are left-joined in list order. */
    private List<JoinEntityCommonBo> joinEntityList;
    /** Key: alias of the joined entity. */
    private Map<String, List<JoinConditionBo>> joinConditionMap;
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
