/*
 * Builds a demo value for a plugin field of an AlgoX row. It scans the inherited row metadata
 * `oldRowMeta` for a string column whose data type matches the inherited `pluginFieldDataType`,
 * then reads that cell from the row and appends a fixed suffix.
 */
package kd.hr.hrcs.bussiness.domain.service.impl;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.hr.hbp.business.service.complexobj.plugin.PluginAlgoXFunction;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

@ExcludeFromJacocoGeneratedReport
public class DemoPluginAlgoXFunction extends PluginAlgoXFunction {

    private static final long serialVersionUID = 511143566026767228L;

    public DemoPluginAlgoXFunction(HRComplexObjContext context, RowMeta oldRowMeta,
                                   HRComplexObjFieldInfo pluginFieldInfo) {
        super(context, oldRowMeta, pluginFieldInfo);
    }

    /**
     * Returns the first string column with the plugin field's data type, suffixed with "_DEMO",
     * or "DEMO" if there is no such column.
     */
    @Override
    public Object getPluginFieldValue(RowX rowX) {
        Field[] fields = oldRowMeta.getFields();
        for (int oldIndex = 0; oldIndex < fields.length; oldIndex++) {
            Field field = fields[oldIndex];
            DataType dataType = field.getDataType();
            // Both tests must pass, so a plugin field whose type is not string never matches and
            // always gets "DEMO". Only the lowest-indexed matching column is used.
            if (DataType.StringType.equals(dataType) && dataType.equals(pluginFieldDataType)) {
                // `oldIndex` is a position in `oldRowMeta`, used directly as the column index into
                // `rowX`.
                return rowX.getString(oldIndex) + "_DEMO";
            }
        }
        return "DEMO";
    }
}
