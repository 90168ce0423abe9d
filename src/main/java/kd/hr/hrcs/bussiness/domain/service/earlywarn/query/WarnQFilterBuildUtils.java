package kd.hr.hrcs.bussiness.domain.service.earlywarn.query;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

/**
 * 预警数据过滤条件构建
 * <p>存储格式：JSON 数组，每个元素 {"field":"emp.age","op":">=","value":30}，全部条件以 AND 连接</p>
 */
public class WarnQFilterBuildUtils {

    private static final Log LOGGER = LogFactory.getLog(WarnQFilterBuildUtils.class);

    private WarnQFilterBuildUtils() {
    }

    /**
     * 将预警对象模板或预警场景的数据过滤转换为 QFilter
     *
     * @param dataFilter  存储的数据过滤 JSON
     * @param joinEntities 联接实体
     * @param queryFields  查询字段
     * @return 过滤条件；为空或没有有效条件时返回 null
     */
    public static QFilter getWarnSceneQFilters(String dataFilter, List<WarnJoinEntityBo> joinEntities,
                                               List<WarnQueryFieldBo> queryFields) {
        if (HRStringUtils.isEmpty(dataFilter)) {
            return null;
        }
        JSONArray conditions = JSONArray.parseArray(dataFilter);
        Set<String> entityAliases = joinEntities.stream()
            .map(JoinEntityCommonBo::getEntityAlias).collect(Collectors.toSet());
        Set<String> fieldAliases = queryFields.stream()
            .map(QueryFieldCommonBo::getFieldAlias).collect(Collectors.toSet());
        QFilter result = null;
        for (int i = 0; i < conditions.size(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            String field = condition.getString("field");
            // A condition on an entity that is no longer joined cannot be queried and is skipped,
            // the same way its query fields were pruned.
            if (!fieldAliases.contains(field) && !entityAliases.contains(field.split("\\.")[0])) {
                LOGGER.warn("getWarnSceneQFilters_field_without_entity_{}", field);
                continue;
            }
            // A JSON array value is a list, as "in" / "not in" take it.
            QFilter qFilter = new QFilter(field, condition.getString("op"), condition.get("value"));
            if (result == null) {
                result = qFilter;
            } else {
                result.and(qFilter);
            }
        }
        LOGGER.info("getWarnSceneQFilters_result_{}", result);
        return result;
    }
}
