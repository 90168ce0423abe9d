/*
 * Supplies test values for a plugin field. The constructor passes context, row metadata and field
 * info to PluginAlgoXFunction unchanged, and getPluginFieldValue ignores the row.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.query.test;

import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.hr.hbp.business.service.complexobj.plugin.PluginAlgoXFunction;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;

@ExcludeFromJacocoGeneratedReport
public class TestPluginAlgoXFunction extends PluginAlgoXFunction {
    private static final long serialVersionUID = -5024957901699985445L;

    public TestPluginAlgoXFunction(HRComplexObjContext context, RowMeta oldRowMeta, HRComplexObjFieldInfo pluginFieldInfo) {
        super(context, oldRowMeta, pluginFieldInfo);
    }

    @Override
    public Object getPluginFieldValue(RowX rowX) {
        // An even millisecond clock reading gives "aaa" and an odd one gives "bbb", so the same
        // row can get either value on different calls.
        if (System.currentTimeMillis() % 2 == 0L) {
            return "aaa";
        } else {
            return "bbb";
        }
    }
}
