package kd.hr.hrcs.common.constants.earlywarn;

/**
 * 预警方案字段常量（常量容器；实现类只使用字面量，故不声明成员）
 */
public interface WarnSchemeFieldConstants {
}
