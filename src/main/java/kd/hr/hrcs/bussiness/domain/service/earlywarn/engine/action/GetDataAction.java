/*
 * Loads the warning data for the scene's scheme and stores it in the EarlyWarnContext for later
 * actions to use. The query runs under the scheme's own locale, so localized values come back in
 * that language. An empty result is logged and thrown.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.query.WarnQueryUtils;

public class GetDataAction implements IEarlyWarnAction {

    private String getActionTag() {
        return ResManager.loadKDString("获取数据动作", "GetDataAction_0",
            "hrmp-hrcs-warn-business", new Object[0]);
    }

    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {
        log.logRecord(getActionTag(),
            ResManager.loadKDString("进入取数...", "GetDataAction_1", "hrmp-hrcs-warn-business",
                new Object[0]));
        DynamicObject warnScheme = context.getWarnScheme();
        final long id = warnScheme.getLong("id");
        final String langId = warnScheme.getString("localeid");
        // RequestContext.get() returns the context of the current request, so switching its
        // language affects only this request.
        final RequestContext requestContext = RequestContext.get();
        // query in the scheme's locale, then restore the caller's language
        Lang originalLang = requestContext.getLang();
        requestContext.setLang(Lang.from(langId));
        Optional<DataSet> dataSetOptional = WarnQueryUtils.queryDataByWarnSchemeId(id);
        requestContext.setLang(originalLang);
        // On success the data set is placed in the context and nothing else is logged.
        if (dataSetOptional.isPresent()) {
            context.setDataSet(dataSetOptional.get());
            return;
        }
        log.logRecord(getActionTag(),
            ResManager.loadKDString("取数失败", "GetDataAction_6", "hrmp-hrcs-warn-business",
                new Object[0]));
        // The ErrorCode has an empty code and carries the same localized message that was just
        // logged; the context's data set stays unset.
        throw new KDException(new ErrorCode("",
            ResManager.loadKDString("取数失败", "GetDataAction_6", "hrmp-hrcs-warn-business",
                new Object[0])), new Object[0]);
    }

}
