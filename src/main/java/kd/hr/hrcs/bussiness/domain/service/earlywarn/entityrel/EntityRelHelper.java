/*
 * Converts entity-relation DynamicObject rows into WarnEntityRelationBo objects, one per input row
 * and in input order. Each row's entityid and joinentityid references supply the id, number and
 * alias of both sides, and the row itself supplies the join type and source. The row's
 * joinconditions collection becomes a list of JoinConditionBo. For each condition only one
 * right-hand value is carried over, chosen by its right-property type.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.entityrel;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.constants.earlywarn.WarnEntityRelConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnEntityRelationBo;

public class EntityRelHelper implements WarnEntityRelConstants {

    /**
     * 绑定实体关系信息
     */
    public static List<WarnEntityRelationBo> assembleEntityRelations(List<DynamicObject> entityRelationDyList) {
        // Sized to the input list because exactly one business object is added per row.
        List<WarnEntityRelationBo> entityRelations = Lists.newArrayListWithCapacity(entityRelationDyList.size());
        for (DynamicObject entityRelationDy : entityRelationDyList) {
            WarnEntityRelationBo entityRelation = new WarnEntityRelationBo();

            // 实体DY
            DynamicObject entityDy = entityRelationDy.getDynamicObject("entityid");
            // 关联实体DY
            DynamicObject joinEntityDy = entityRelationDy.getDynamicObject("joinentityid");

            // 基本信息
            entityRelation.setId(entityRelationDy.getString("id"));
            // 实体
            entityRelation.setEntityId(entityDy.getString("id"));
            entityRelation.setEntityNumber(entityDy.getString("entitynumber"));
            entityRelation.setEntityAlias(entityDy.getString("entityalias"));
            // 关联类型
            entityRelation.setJoinType(entityRelationDy.getString("jointype"));
            // 关联实体
            entityRelation.setJoinEntityId(joinEntityDy.getString("id"));
            entityRelation.setJoinEntityNumber(joinEntityDy.getString("entitynumber"));
            entityRelation.setJoinEntityAlias(joinEntityDy.getString("entityalias"));
            // 来源和来源id
            entityRelation.setSource(entityRelationDy.getString("source"));
            entityRelation.setSourceId(entityRelationDy.getString("sourceid"));

            // 关联条件
            DynamicObjectCollection joinConditionCol = entityRelationDy.getDynamicObjectCollection("joinconditions");
            // Conditions keep the order of the joinconditions collection, and an empty collection
            // yields an empty list rather than null.
            List<JoinConditionBo> joinConditions = Lists.newArrayListWithCapacity(joinConditionCol.size());
            for (DynamicObject joinConditionDy : joinConditionCol) {
                JoinConditionBo joinCondition = new JoinConditionBo();
                joinCondition.setId(joinConditionDy.getString("id"));
                joinCondition.setLeftProp(joinConditionDy.getString("leftprop"));
                joinCondition.setCompareType(joinConditionDy.getString("comparetype"));
                // 右边类型，字段/值
                String rightPropType = joinConditionDy.getString("rightproptype");
                // The raw type is always kept, so the object itself shows which of the two
                // right-hand values was filled.
                joinCondition.setRightPropType(rightPropType);
                // Exactly "field" selects the right-hand property and leaves rightpropval unset;
                // any other type takes the literal value and leaves rightprop unset.
                if (HRStringUtils.equals(rightPropType, "field")) {
                    joinCondition.setRightProp(joinConditionDy.getString("rightprop"));
                }else {
                    joinCondition.setRightPropVal(joinConditionDy.getString("rightpropval"));
                }
                joinCondition.setLogicType(joinConditionDy.getString("logictype"));
                joinConditions.add(joinCondition);
            }
            // Attached after the inner loop, so each relation holds its own freshly built
            // condition list.
            entityRelation.setConditions(joinConditions);
            entityRelations.add(entityRelation);
        }
        return entityRelations;
    }


}
