/*
 * Builds WarnJoinEntityBo objects from join-entity rows and returns them ordered by long number.
 * Before the loop, one batch query against the entity-object metadata fetches entity names by
 * number into a lookup map. Each row gets a long number, filled in when blank, from which its
 * parent long number and level are derived. Each row also gets a display name made of the entity
 * name plus any alias suffix.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.joinentity;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;

public class JoinEntityHelper {

    /**
     * Metadata form queried for entity names by number.
     */
    private static final String META_NUMBER_BOS_ENTITY_OBJECT = "bos_entityobject";

    /**
     * 补充关联实体协助方法
     */
    public static List<WarnJoinEntityBo> assembleJoinEntities(List<DynamicObject> joinEntityList) {
        List<WarnJoinEntityBo> joinEntities = Lists.newArrayListWithCapacity(joinEntityList.size());

        // 查询实体的名称
        Set<String> entityNums = joinEntityList.stream().map(dy -> dy.getString("entitynumber")).collect(Collectors.toSet());
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper(META_NUMBER_BOS_ENTITY_OBJECT);
        // Runs one query for all distinct numbers instead of one per row, reading only name and
        // number; the toMap below throws IllegalStateException if two result rows share a number.
        DynamicObjectCollection entityDys = entityHelper.queryOriginalCollection(String.join(",", "name", "number"), new QFilter[]{new QFilter("number","in",entityNums)});
        // 放入Map
        Map<String, String> entityNumMap = entityDys.stream().collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy.getString("name")));

        for (DynamicObject joinEntityDy : joinEntityList) {
            WarnJoinEntityBo joinEntity = new WarnJoinEntityBo();
            // ID、来源、来源ID
            joinEntity.setId(joinEntityDy.getString("id"));
            joinEntity.setSource(joinEntityDy.getString("source"));
            joinEntity.setSourceId(joinEntityDy.getString("sourceid"));

            // 关联实体
            String type = joinEntityDy.getString("type");
            String longNumber = joinEntityDy.getString("longnumber");
            // 长编码（当长编码为空的情况）
            if (HRStringUtils.isEmpty(longNumber)) {
                // 核心实体
                if (HRStringUtils.equals(type, "main")) {
                    // A blank long number on the main entity makes it the root "0".
                    joinEntity.setLongNumber("0");
                }else {
                    // 关联实体
                    int index = joinEntityDy.getInt("index");
                    // Other blank entries become direct children of the root, keyed by their
                    // index: index 3 gives "0!3".
                    joinEntity.setLongNumber("0!" + index);
                }
            }else {
                joinEntity.setLongNumber(joinEntityDy.getString("longnumber"));
            }
            // 层级
            longNumber = joinEntity.getLongNumber();
            // 父长编码和层级
            if (longNumber.contains("!")) {
                // The parent is everything before the last "!": "0!2!5" gives parent "0!2".
                joinEntity.setParentLongNumber(longNumber.substring(0, longNumber.lastIndexOf("!")));
            }else {
                // Only a long number without "!", such as the root "0", has no parent.
                joinEntity.setParentLongNumber(null);
            }
            if (HRStringUtils.equals(longNumber, "0")) {
                joinEntity.setLevel(0);
            }else {
                String[] longNumberSp = longNumber.split("!");
                // The level is the number of "!"-separated segments minus one: "0!2!5" splits into
                // three parts, giving level 2.
                joinEntity.setLevel(longNumberSp.length - 1);
            }

            // 实体
            joinEntity.setEntityNumber(joinEntityDy.getString("entitynumber"));
            joinEntity.setEntityAlias(joinEntityDy.getString("entityalias"));
            joinEntity.setType(joinEntityDy.getString("type"));
            joinEntity.setCore(joinEntityDy.getBoolean("iscore"));

            // 展示名称
            // 实体名称
            String entityName = entityNumMap.get(joinEntity.getEntityNumber());
            // 别名的序号
            String[] split = joinEntity.getEntityAlias().split("\u03b4");
            if (split.length > 1) {
                joinEntity.setDisplayName(entityName + split[1]);
            }else {
                joinEntity.setDisplayName(entityName);
            }
            joinEntities.add(joinEntity);
        }
        // Long numbers are compared as strings, so a parent precedes its children, but "0!10"
        // sorts before "0!2".
        return joinEntities.stream().sorted(Comparator.comparing(JoinEntityCommonBo::getLongNumber)).collect(Collectors.toList());
    }
}
