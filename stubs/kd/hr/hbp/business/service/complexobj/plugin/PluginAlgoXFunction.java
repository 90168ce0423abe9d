// Stand-in for the HR base platform's plugin-field function base: computes one plugin column value from a query row.
package kd.hr.hbp.business.service.complexobj.plugin;

import java.io.Serializable;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.hr.hbp.business.service.complexobj.ReportQueryService;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

public abstract class PluginAlgoXFunction implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The query's columns; a RowX given to getPluginFieldValue follows this order. */
    protected RowMeta oldRowMeta;
    /** The DataSet type of the plugin field, from its DataTypeEnum. */
    protected DataType pluginFieldDataType;

    protected PluginAlgoXFunction(HRComplexObjContext context, RowMeta oldRowMeta, HRComplexObjFieldInfo pluginFieldInfo) {
        this.oldRowMeta = oldRowMeta;
        this.pluginFieldDataType = ReportQueryService.algoType(pluginFieldInfo.getDataType());
    }

    public abstract Object getPluginFieldValue(RowX rowX);
}
