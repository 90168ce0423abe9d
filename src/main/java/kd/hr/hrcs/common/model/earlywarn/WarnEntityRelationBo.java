/*
 * Mutable bean for one join between an entity and a joined entity in an early-warning scene. It
 * holds the ids, numbers and aliases on both sides, the join type, the source and source id, and
 * the ordered join conditions. In this class only the join type, the joined alias and the
 * conditions have getters; the other fields are set and then read only by toString.
 */
package kd.hr.hrcs.common.model.earlywarn;

import java.util.List;

import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;

/**
 * 预警实体关系：实体（entity*）与关联实体（joinEntity*）之间的关联类型和关联条件。
 */
public class WarnEntityRelationBo {
    private String id;
    /** 实体 */
    private String entityId;
    private String entityNumber;
    private String entityAlias;
    /** 关联类型 */
    private String joinType;
    /** 关联实体 */
    private String joinEntityId;
    private String joinEntityNumber;
    private String joinEntityAlias;
    /** 来源和来源id */
    private String source;
    private String sourceId;
    /** 关联条件，保持保存时的顺序 */
    private List<JoinConditionBo> conditions;

    public void setId(String id) {
        this.id = id;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public void setJoinEntityId(String joinEntityId) {
        this.joinEntityId = joinEntityId;
    }

    public void setJoinEntityNumber(String joinEntityNumber) {
        this.joinEntityNumber = joinEntityNumber;
    }

    /**
     * This alias is the key under which the context transfer groups conditions and join types, so
     * two relations with the same alias share one condition list, and the later join type replaces
     * the earlier one.
     */
    public String getJoinEntityAlias() {
        return joinEntityAlias;
    }

    public void setJoinEntityAlias(String joinEntityAlias) {
        this.joinEntityAlias = joinEntityAlias;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Returns the stored list itself; the context transfer appends its elements with addAll, which
     * throws if this list is null.
     */
    public List<JoinConditionBo> getConditions() {
        return conditions;
    }

    public void setConditions(List<JoinConditionBo> conditions) {
        this.conditions = conditions;
    }

    @Override
    public String toString() {
        // Reads like a join clause, e.g. entity number and alias, join type, joined number and
        // alias, then "on" and the condition list, followed by the ids and source in parentheses;
        // null parts print as "null".
        return entityNumber + " " + entityAlias + " " + joinType + " " + joinEntityNumber + " " + joinEntityAlias
                + " on " + conditions + " (" + id + "," + entityId + "," + joinEntityId + "," + source + ","
                + sourceId + ")";
    }
}
