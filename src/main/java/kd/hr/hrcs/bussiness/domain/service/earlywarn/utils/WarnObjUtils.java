/*
 * Resolves a dotted field alias to the entity property it finally names, using metadata from
 * MainEntityTypeUtil. parseFieldAliasGetProperty drops a leading entity-number segment and then
 * branches on the segment count. For two segments, it searches the first segment's base-data
 * properties. For longer aliases, it walks from the third-last or second-last segment when those
 * are BasedataProp fields, using getBaseRefProp to search a base-data type's properties by name.
 * When no branch resolves, the last segment is looked up among the entity's own fields.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.utils;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

public class WarnObjUtils {

    /**
     * 根据字段别名获取属性
     * -- 实体关联的情况
     * <pre>
     * 字段别名形如：
     * 一级字段别名1：启用动态表单运算.number【eg: filterfield：number】
     * 一级字段别名2：人员照片3.hrcs_persontalent3.id【eg: filterfield：id】
     * 二级字段别名1：建档同步.期次.hpdi_je_movementapp_p.boid【eg: filterfield：hpdi_je_movementapp_p.boid】
     * 二级字段别名2：建档同步.期次.hpdi_je_movementapp_p.poststatus.number【eg: filterfield：poststatus.number】
     * 注意 有可能字段别名包含实体  如：hrcs_warnrule.cilsprorawning
     * </pre>
     */

    @ExcludeFromJacocoGeneratedReport
    public static IDataEntityProperty parseFieldAliasGetProperty(String entityNumber, String fieldAlias, MainEntityTypeUtil entityTypeUtil) {

        // Assigned only after the single-segment case has returned.
        String dataEntityPropertyNumber; // 最后一级字段Number
        MainEntityType dataEntityType = entityTypeUtil.getMainEntityType(entityNumber);
        // 删除掉字段别名前缀
        if (fieldAlias.startsWith(entityNumber + ".")) {
            // Strips the entity number and its '.'. For example, "hrcs_warnrule.cilsprorawning"
            // becomes "cilsprorawning". A field whose name only begins with the entity number is
            // kept.
            fieldAlias = fieldAlias.substring(fieldAlias.indexOf(".") + 1);
        }
        // For example, "dept.org.number" becomes ["dept", "org", "number"].
        String[] aliasArr = fieldAlias.split("\\.");
        // A single segment such as "fid" is a direct field of the entity.
        if (aliasArr.length == 1) {
            // 虚拟实体 一级字段 aliasArr: [fid]
            return dataEntityType.getAllFields().get(fieldAlias);
        }

        dataEntityPropertyNumber = aliasArr[aliasArr.length - 1];

        // 当前属性是基础资料类型
        if (aliasArr.length > 2) {
            // 获取到前三个
            String lastThird = aliasArr[aliasArr.length - 3];  // 倒数第三：基础资料类型的字段别名（父字段）
            String lastSecond = aliasArr[aliasArr.length - 2];  // 倒数第二：基础资料属性（子字段）

            // Path walked when the third-last segment is base data. For example, in
            // "dept.org.number", "org" must be a BasedataProp inside dept's type, and "number" is
            // then searched among org's properties.
            IDataEntityProperty parentProp = dataEntityType.getAllFields().get(lastThird);
            // 找到 第三个字段是基础资料属性 并且第二个字段也在基础资料属性对象中
            if (parentProp instanceof BasedataProp) {
                // 判断倒数第二个字段是否是基础资料属性
                Optional<IDataEntityProperty> anyRefProp = getBaseRefProp(parentProp, lastSecond, true);
                // If any step of this walk fails, control falls through to the direct lookup at
                // the end.
                if (anyRefProp.isPresent()) {
                    // 倒数第二个字段是基础资料属性
                    IDataEntityProperty lastSecondProp = anyRefProp.get();
                    // 判断倒数第一个字段是属于倒数第二个字段(基础资料属性)
                    if (lastSecondProp instanceof BasedataProp) {
                        // 判断倒数第一个字段是属于倒数第二个字段(基础资料属性)的属性之一
                        anyRefProp = getBaseRefProp(lastSecondProp, dataEntityPropertyNumber, false);
                        if (anyRefProp.isPresent()) {
                            return anyRefProp.get();
                        }
                    }
                }
            } else {
                // 倒数第三个不是基础资料属性
                // ①或为分录字段数第二个为基础比如 分录有多个属性，形如：hpdi_je_movementapp_p.hpdi_je_movementapp_p
                // ②字段别名2：建档同步.期次.hpdi_je_movementapp_p.poststatus.number
                // 特殊处理 倒数第二个字段是否为分录(基础资料属性)，可能存在父字段和子字段都是父字段的属性且类型是基础资料时，比如上述②，取父字段即分录字段，而非子字段
                IDataEntityProperty lastSecondProp = dataEntityType.getAllFields().get(lastSecond);
                // The second-last segment is tried as a base-data field of the entity itself. For
                // example, in "x.poststatus.number", "number" is searched inside poststatus's type
                // even when "x" is not base data.
                if (lastSecondProp instanceof BasedataProp) {
                    parentProp = dataEntityType.getAllFields().get(lastSecond);
                    // 判断 倒数第一个字段 顺位接着来吧
                    Optional<IDataEntityProperty> anyRefProp = getBaseRefProp(parentProp, dataEntityPropertyNumber, false);
                    if (anyRefProp.isPresent()) {
                        return anyRefProp.get();
                    }
                }
            }
        } else {
            // 获取到前一级
            IDataEntityProperty parentProp = dataEntityType.getAllFields().get(aliasArr[0]);
            // 第一级字段是基础资料属性时，在其属性中查找第二级字段
            if (parentProp instanceof BasedataProp) {
                // Two segments such as "dept.name" look up "name" among dept's properties.
                List<IDataEntityProperty> relProps = ((BasedataProp) parentProp).getComplexType().getProperties();
                String subBaseDataPropNum = aliasArr[1];  // 第二级字段
                // 判断倒数第一个字段是属于倒数第二个字段(基础资料属性)的属性之一
                Optional<IDataEntityProperty> anyRefProp = relProps.stream()
                        .filter(relProp -> subBaseDataPropNum.equals(relProp.getName()))
                        .findAny();
                if (anyRefProp.isPresent()) {
                    return anyRefProp.get();
                }
            }
        }
        // Fallback for every unresolved case. The last segment is treated as a field of the entity
        // itself.
        return dataEntityType.getAllFields().get(dataEntityPropertyNumber);
    }

    /**
     * 判断 父字段 是否包含所给的基础资料/属性字段 且类型是否是基础资料
     *
     * @param parentProp    父字段（基础资料属性）
     * @param refPropField  获取所给基础资料/属性字段
     * @param needBaseProp  是否要求匹配的属性为基础资料属性
     * @return 匹配到的属性
     */
    @ExcludeFromJacocoGeneratedReport
    private static Optional<IDataEntityProperty> getBaseRefProp(IDataEntityProperty parentProp, String refPropField, boolean needBaseProp) {
        // parentProp => 父字段字段    dataEntityPropertyNumber => 获取所给基础资料/属性字段
        List<IDataEntityProperty> relProps = ((BasedataProp) parentProp).getComplexType().getProperties();
        // The cast relies on callers passing parentProp only after an instanceof BasedataProp
        // check, and every call site does.
        return relProps.stream()
                .filter(relProp -> {
                    // needBaseProp is true only for the middle segment, so the walk can continue
                    // into that property's own type.
                    if (needBaseProp) {
                        return refPropField.equals(relProp.getName()) && relProp instanceof BasedataProp;
                    }
                    return refPropField.equals(relProp.getName());
                })
                .findAny();
    }

}
