package kd.hr.hrcs.common.model.earlywarn;

import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;

/**
 * 预警联接实体。longNumber "0" 为核心实体，"0!n" 为其下的关联实体；type "main" 标记核心实体。
 */
public class WarnJoinEntityBo extends JoinEntityCommonBo {
}
