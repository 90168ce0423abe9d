package kd.hr.hrcs.common.constants.msgpersist;

/**
 * 预警消息持久化常量（常量容器；实现类只使用字面量，故不声明成员）
 */
public interface MsgPersistConstants {
}
