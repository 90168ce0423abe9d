/*
 * Wrapper for the stored base-condition JSON, holding one list of conditions.
 */
package kd.hr.hrcs.common.model.earlywarn.vo;

import com.google.common.collect.Lists;

import java.util.List;

import kd.hr.hrcs.common.model.earlywarn.WarnBaseConditionBo;

/**
 * 预警方案基本条件（hrcs_warnscheme.basecondition 保存的 JSON）。
 * A JSON without "baseConditionBos" gives an empty list.
 */
public class WarnBaseConditionReturnVo {
    /**
     * Starts empty so a loop over it runs zero times when the key is absent; setting null would
     * make such a loop throw.
     */
    private List<WarnBaseConditionBo> baseConditionBos = Lists.newArrayListWithExpectedSize(10);

    public List<WarnBaseConditionBo> getBaseConditionBos() {
        return baseConditionBos;
    }

    public void setBaseConditionBos(List<WarnBaseConditionBo> baseConditionBos) {
        this.baseConditionBos = baseConditionBos;
    }
}
