/*
 * Static helpers that fill in id data on ReceiverFieldResultBo lists by calling HR personnel
 * services. They find person or employee ids from employee, depemp or user ids, and find direct
 * superiors together with the superiors' user ids. Most chains end in getUserIdByPersonOrEmployee.
 * Earlier steps put superior ids as keys of each receiver's superiorPersonMap, with null values,
 * and that method replaces the values with user ids. The lists passed in are changed in place and
 * usually returned as they are. Some failure paths return an empty list instead.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.receiver;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.business.openservicehelper.hrpi.HRPIDepempServiceHelper;
import kd.hr.hbp.business.openservicehelper.hrpi.HRPIWorkRoleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * <p>人员、用户、Emp、Person 转换等Api
 */
@ExcludeFromJacocoGeneratedReport
public class ReceiverApiHelper {

    /**
     * 通过上级映射中的人员id（person）或雇员id（employee）查询用户id，并回填到上级映射的值中。
     * @param idLList 接收人列表
     * @param key 只支持：employee、person
     * @return 回填用户id后的接收人列表
     */
    public static List<ReceiverFieldResultBo> getUserIdByPersonOrEmployee(List<ReceiverFieldResultBo> idLList, String key){
        // Collects every superior key from every receiver, keeping duplicates, so a leader shared
        // by two receivers is sent twice; every receiver's superiorPersonMap must be non-null
        // here.
        List<Long> employeeList = Lists.newArrayListWithExpectedSize(10);
        for (ReceiverFieldResultBo receiver : idLList) {
            employeeList.addAll(receiver.getSuperiorPersonMap().keySet());
        }
        Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(16);
        // The service gets a single-entry map whose key, "employee" or "person", tells it how to
        // read the ids.
        idMaps.put(key, employeeList);

        Map<String, Object> sysUserInfos = (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
        // No response returns the list with user ids still null, while a response with success
        // false returns an empty list, dropping every receiver.
        if (sysUserInfos == null){
            return idLList;
        }
        if (!(Boolean) sysUserInfos.get("success")){
            return Collections.emptyList();
        }
        // data is read as a map keyed by the queried id; each value is a map whose "user" entry is
        // the user id, and empty data leaves all values null.
        Map<Long, Object> mapData = (Map<Long, Object>) sysUserInfos.get("data");
        if (MapUtils.isEmpty(mapData)){
            return idLList;
        }

        for (Map.Entry<Long, Object> entry : mapData.entrySet()) {
            Map nestMapData = (Map) entry.getValue();
            for (ReceiverFieldResultBo receiver : idLList) {
                Map<Long, Long> superiorPersonMap = receiver.getSuperiorPersonMap();
                // Every receiver that holds the id is filled (one leader of several rows).
                if (superiorPersonMap.containsKey(entry.getKey())) {
                    superiorPersonMap.put(entry.getKey(), (Long) nestMapData.get( "user"));
                }
            }
        }
        return idLList;
    }

    /**
     * 通过雇员id（employee）查询并回填人员id（person）
     * @param employeeList 雇员id列表
     * @return 回填人员id后的列表
     */
    public static List<ReceiverFieldResultBo> getPersonIdByEmployeeId(List<ReceiverFieldResultBo> employeeList){

        // The filed ids are employee ids here and are all sent in one service call.
        List<Long> idLList = employeeList.stream().map(bo -> bo.getFiledId()).collect(Collectors.toList());

        List<Map<String, Object>> sysUserInfos = (List<Map<String, Object>>) HRMServiceHelper
                .invokeHRMPService("hrpi", "IHRPIEmployeeService", "listEmployees",
                        new Object[]{idLList});
        if (sysUserInfos == null){
            return employeeList;
        }
        // Each returned employee fills only the first receiver with the same filed id because of
        // the break; employees missing from the result leave personId unchanged.
        for (Map<String, Object> entry : sysUserInfos) {
            for (ReceiverFieldResultBo receiver : employeeList) {
                if (receiver.getFiledId().equals(entry.get("id"))) {
                    receiver.setPersonId((Long) entry.get("person"));
                    break;
                }
            }
        }
        return employeeList;
    }

    /**
     * 通过人员机构（depemp）查询用户id
     * @param depmpIdLList depemp的id列表
     * @return 回填用户id后的列表
     */
    public static List<ReceiverFieldResultBo> getUserIdByDepemp(List<ReceiverFieldResultBo> depmpIdLList){
        // First depemp to employee id, stored as a superiorPersonMap key, then employee id to user
        // id, stored as that key's value.
        List<ReceiverFieldResultBo> employeeIdList = getEmployeeIdsByDepemp(depmpIdLList);
        return getUserIdByPersonOrEmployee(employeeIdList, "employee");
    }

    /**
     * Makes one depemp lookup per receiver and copies person_id into personId; a receiver with an
     * empty lookup keeps its earlier personId.
     */
    public static List<ReceiverFieldResultBo> getPersonIdsByDepempNew(List<ReceiverFieldResultBo> depmpIdLList){
        for (ReceiverFieldResultBo receiver : depmpIdLList) {
            Map<String, Long> sysUserInfos = HRPIDepempServiceHelper.getDepempIds(receiver.getFiledId());
            if (MapUtils.isNotEmpty(sysUserInfos)) {
                receiver.setPersonId(sysUserInfos.get("person_id"));
            }
        }
        return depmpIdLList;
    }

    /**
     * 根据人员机构的id返回对应的雇员id
     * @param depmpIdLList 人员机构id
     * @return 回填雇员id后的列表
     */
    public static List<ReceiverFieldResultBo> getEmployeeIdsByDepemp(List<ReceiverFieldResultBo> depmpIdLList){
        // Each receiver gets the employee id as the only key of a fresh superiorPersonMap, with a
        // null value, ready for getUserIdByPersonOrEmployee.
        return getDepempModelIds(depmpIdLList, "employee_id");
    }

    /**
     * A non-empty lookup replaces the receiver's map with one holding only the value under key; an
     * empty lookup leaves the map as it was.
     */
    private static List<ReceiverFieldResultBo> getDepempModelIds(List<ReceiverFieldResultBo> depmpIdLList, String key){
        for (ReceiverFieldResultBo receiver : depmpIdLList) {
            Map<String, Long> sysUserInfos = HRPIDepempServiceHelper.getDepempIds(receiver.getFiledId());
            Map<Long, Long> superiorMap = Maps.newHashMapWithExpectedSize(16);
            if (MapUtils.isNotEmpty(sysUserInfos)){
                superiorMap.put(sysUserInfos.get(key), null);
                receiver.setSuperiorPersonMap(superiorMap);
            }
        }
        return depmpIdLList;
    }

    /**
     * 通过用户反取人员或者EMP信息
     * @return 回填后的列表
     */
    public static List<ReceiverFieldResultBo> getEmployeeOrPersonIdByUserId(List<ReceiverFieldResultBo> userIdList, String key){
        // Unlike getUserIdByPersonOrEmployee, every failure here (no response, success false or
        // empty data) returns an empty list; whatever key is passed, its value is written into
        // personId.
        List<Long> idLList = userIdList.stream().map(bo -> bo.getFiledId()).collect(Collectors.toList());

        Map<String, Object> employeeInfos = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "queryPersonInfoByUserIds",  new Object[]{idLList});
        if (employeeInfos == null){
            return Collections.emptyList();
        }
        if (!(Boolean) employeeInfos.get("success")){
            return Collections.emptyList();
        }
        Map<Long, Object> mapData = (Map<Long, Object>) employeeInfos.get("data");
        if (MapUtils.isEmpty(mapData)){
            return Collections.emptyList();
        }

        // Only the first receiver with a matching user id is filled because of the break.
        for (Map.Entry<Long, Object> entry : mapData.entrySet()) {
            Map nestMapData = (Map) entry.getValue();
            for (ReceiverFieldResultBo userIdBo : userIdList) {
                if (userIdBo.getFiledId().equals(entry.getKey())) {
                    userIdBo.setPersonId((Long) nestMapData.get(key));
                    break;
                }
            }
        }
        return userIdList;
    }

    /**
     * Same steps and result as getEmployeeOrPersonIdByUserId.
     */
    public static List<ReceiverFieldResultBo> getEmployeeOrPersonIdByUserIdNew(List<ReceiverFieldResultBo> userIdList, String key){
        List<Long> idLList = userIdList.stream().map(bo -> bo.getFiledId()).collect(Collectors.toList());

        Map<String, Object> employeeInfos = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "queryPersonInfoByUserIds",  new Object[]{idLList});
        if (employeeInfos == null){
            return Collections.emptyList();
        }
        if (!(Boolean) employeeInfos.get("success")){
            return Collections.emptyList();
        }
        Map<Long, Object> mapData = (Map<Long, Object>) employeeInfos.get("data");
        if (MapUtils.isEmpty(mapData)){
            return Collections.emptyList();
        }

        for (Map.Entry<Long, Object> entry : mapData.entrySet()) {
            Map nestMapData = (Map) entry.getValue();
            for (ReceiverFieldResultBo userIdBo : userIdList) {
                if (userIdBo.getFiledId().equals(entry.getKey())) {
                    userIdBo.setPersonId((Long) nestMapData.get(key));
                    break;
                }
            }
        }
        return userIdList;
    }

    public static List<ReceiverFieldResultBo> getLeaderByUserId(List<ReceiverFieldResultBo> userIdList){
        // Maps user id to person id with key "person", then finds superiors and their user ids; if
        // the first step returns an empty list, getLeaderByEmployee returns an empty list too.
        List<ReceiverFieldResultBo> employeeList = getEmployeeOrPersonIdByUserIdNew(userIdList, "person");
        return getLeaderByEmployee(employeeList);
    }

    public static List<ReceiverFieldResultBo> getLeaderByPersonId(List<ReceiverFieldResultBo> personIdList){
        // Receivers without a positive personId are skipped. Filed ids are used only when no
        // receiver has one. getLeaderUserId matches results against the same ids.
        List<Long> personIds = personIdList.stream().filter(e -> e.getPersonId() != null && e.getPersonId() > 0).map(bo -> bo.getPersonId()).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(personIds)){
            personIds = personIdList.stream().map(bo -> bo.getFiledId()).collect(Collectors.toList());
        }
        // All ids go to getDirectSuperior in one batch; for example, personIds 5 and 0 send only
        // [5], and the receiver with 0 is then matched by its filed id instead.
        return getLeaderUserId(personIdList, HRPIWorkRoleServiceHelper.getDirectSuperior(personIds));
    }

    /**
     * 根据人员id查询直接上级，并返回上级的用户id
     * @param employeeIdList 已回填人员id的列表
     * @return 回填上级用户id后的列表
     */
    public static List<ReceiverFieldResultBo> getLeaderByEmployee(List<ReceiverFieldResultBo> employeeIdList){
        // Null or empty input returns an empty list at once, with no service call.
        if (CollectionUtils.isEmpty(employeeIdList)){
            return Collections.EMPTY_LIST;
        }
        // Uses personId rather than filed id, so personId must already be filled; null personIds
        // are sent to the service as they are.
        List<Long> idList = employeeIdList.stream().map(bo -> bo.getPersonId()).collect(Collectors.toList());
        Map<Long, List<Map<String, Object>>> apiResult = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIWorkRoleService", "getDirectSuperior", new Object[]{idList});
        // No response returns the list with no superiors or user ids filled.
        if (apiResult == null){
            return employeeIdList;
        }
        for (Map.Entry<Long, List<Map<String, Object>>> entry : apiResult.entrySet()) {
            List<Map<String, Object>> dataList = entry.getValue();
            // Superior person ids become keys with null values; the map is built per result entry
            // and given only to the first receiver with that personId.
            Map<Long, Long> superiorMap = Maps.newHashMapWithExpectedSize(16);
            for (Map<String, Object> mapData : dataList) {
                superiorMap.put((Long) mapData.get("person.id"), null);
            }
            for (ReceiverFieldResultBo receiver : employeeIdList) {
                if (entry.getKey().equals(receiver.getPersonId())) {
                    receiver.setSuperiorPersonMap(superiorMap);
                    break;
                }
            }
        }

        // Turns the superior person ids in each receiver's map into user ids.
        return getUserIdByPersonOrEmployee(employeeIdList, "person");
    }

    public static List<ReceiverFieldResultBo> getLeaderByDepemp(List<ReceiverFieldResultBo> depempIdList){
        // getLeaderUserId tries a positive personId before the filed id, so a receiver that
        // already has a personId is not matched by its depemp id.
        List<Long> depempIds = depempIdList.stream().map(bo -> bo.getFiledId()).collect(Collectors.toList());
        return getLeaderUserId(depempIdList, HRPIWorkRoleServiceHelper.getDirectSuperiorByDepempId(depempIds));
    }

    /**
     * Map keys are matched against a positive personId, else getFiledId; every receiver that
     * matches is filled. Receivers with no entry keep their earlier superiorPersonMap.
     */
    private static List<ReceiverFieldResultBo> getLeaderUserId(List<ReceiverFieldResultBo> personIdList, Map<Long, List<Map<String, Object>>> map){
        for (Map.Entry<Long, List<Map<String, Object>>> entry : map.entrySet()) {
            for (ReceiverFieldResultBo receiverFieldResultBo : personIdList) {
                Long personId = receiverFieldResultBo.getPersonId();
                if (entry.getKey().equals(personId != null && personId > 0 ? personId : receiverFieldResultBo.getFiledId())){
                    // A fresh map replaces any earlier one, so superiors from a previous step are
                    // dropped for matched receivers.
                    Map<Long, Long> superiorPersonMap = Maps.newHashMapWithExpectedSize(16);
                    List<Map<String, Object>> dataList = entry.getValue();
                    for (Map<String, Object> mapData : dataList) {
                        superiorPersonMap.put((Long) mapData.get("person.id"), null);
                    }
                    receiverFieldResultBo.setSuperiorPersonMap(superiorPersonMap);
                }
            }
        }
        // Runs over all receivers, including unmatched ones that keep an older map, so every
        // receiver needs a non-null map by this point.
        return getUserIdByPersonOrEmployee(personIdList, "person");
    }
}
