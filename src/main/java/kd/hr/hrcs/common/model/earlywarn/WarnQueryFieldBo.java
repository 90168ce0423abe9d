package kd.hr.hrcs.common.model.earlywarn;

import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 预警查询字段。The bean fields live in QueryFieldCommonBo; this class adds the derived answers the
 * warn services ask for.
 */
public class WarnQueryFieldBo extends QueryFieldCommonBo {

    /**
     * 是否虚拟实体字段：字段所属实体编码为空，或不是元数据中的实体。
     * Only the entity number decides, so the answer is the same before and after the other
     * properties are filled in.
     */
    public boolean isVirtualEntityField() {
        return HRStringUtils.isEmpty(getEntityNumber())
                || EntityMetadataCache.getDataEntityType(getEntityNumber()) == null;
    }

    /**
     * 是否基础资料id字段：引用了基础资料（baseDataNum 非空），且字段路径以 ".id" 结尾，例如
     * "test_emp.person.id"。
     */
    public boolean isBaseDataId() {
        return HRStringUtils.isNotEmpty(getBaseDataNum()) && getFieldPath().endsWith(".id");
    }

    /**
     * 取枚举值时所查的实体编码：字段所属实体。
     */
    public String _getFieldEntityNumber() {
        return getEntityNumber();
    }

    /**
     * 取枚举值时在该实体上查找的属性：字段编码。Together with _getFieldEntityNumber it gives the key
     * entity number + "_" + field number, for example "hrpi_person_gender".
     */
    public String _getField() {
        return getFieldNumber();
    }

    @Override
    public String toString() {
        return "WarnQueryFieldBo{id=" + getId() + ", fieldAlias=" + getFieldAlias() + ", fieldPath=" + getFieldPath()
                + ", entityNumber=" + getEntityNumber() + ", fieldNumber=" + getFieldNumber() + ", valueType="
                + getValueType() + ", baseDataNum=" + getBaseDataNum() + ", source=" + getSource() + "}";
    }
}
