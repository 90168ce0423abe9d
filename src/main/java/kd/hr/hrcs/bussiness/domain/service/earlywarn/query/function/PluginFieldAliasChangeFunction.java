/*
 * Passes each row through unchanged while renaming plugin fields in the result metadata. map
 * copies the row's values by position. getResultRowMeta removes the first
 * "PLUGIN_FIELD_ALIAS_PREFIX_" from the alias and name of each field in pluginFieldList, then
 * builds a new RowMeta from oldRowMeta.getFields(), which is where the renamed fields are read
 * back.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query.function;

import java.util.List;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

/**
 * @Description 插件字段别名映射
 * <p>
 * 将插件字段别名进行逆向映射，需要干掉插件字段别名中的PLUGIN_FIELD_ALIAS_PREFIX_
 */
@ExcludeFromJacocoGeneratedReport
public class PluginFieldAliasChangeFunction extends MapFunction {

    private static final long serialVersionUID = -8911395436339259267L;
    /**
     * 插件字段
     */
    private final List<HRComplexObjFieldInfo> pluginFieldList;
    private final RowMeta oldRowMeta;

    public PluginFieldAliasChangeFunction(List<HRComplexObjFieldInfo> pluginFieldList, RowMeta oldRowMeta) {
        this.pluginFieldList = pluginFieldList;
        this.oldRowMeta = oldRowMeta;
    }

    @Override
    public Object[] map(Row row) {
        // The output width comes from oldRowMeta, so values keep their positions and only the
        // field names differ.
        int fieldCount = oldRowMeta.getFieldCount();
        Object[] newValue = new Object[fieldCount];

        for (int index = 0; index < fieldCount; index++) {
            newValue[index] = row.get(index);
        }

        return newValue;
    }

    @Override
    public RowMeta getResultRowMeta() {
        for (HRComplexObjFieldInfo fieldInfo : this.pluginFieldList) {
            // The field is found by the alias given in pluginFieldList. replaceFirst removes only
            // the first occurrence, so "PLUGIN_FIELD_ALIAS_PREFIX_age" becomes "age", and a name
            // without the prefix is left as it is.
            Field field = this.oldRowMeta.getField(fieldInfo.getAlias());
            field.setAlias(field.getAlias().replaceFirst("PLUGIN_FIELD_ALIAS_PREFIX_", ""));
            field.setName(field.getName().replaceFirst("PLUGIN_FIELD_ALIAS_PREFIX_", ""));
        }
        return new RowMeta(oldRowMeta.getFields());
    }

}
