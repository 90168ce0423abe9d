/*
 * Pairs one header object of type T with a list of row objects of type E for saving. The row list
 * starts as an empty list with capacity for ten rows, so it is non-null until a setter replaces
 * it.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * <p> 消息最终持久化的对象，持久化时候需要将所有对象值转为成持久化对象的格式，方便保存取数
 */
public class MsgFinalPersistObj<T, E> {
    /**
     * 消息推送表头数据实体类
     */
    private T msgHeadObj;

    /**
     * 消息推送表格行数据
     */
    private List<E> msgRowDataObj = Lists.newArrayListWithExpectedSize(10);

    public T getMsgHeadObj() {
        return msgHeadObj;
    }

    public void setMsgHeadObj(T msgHeadObj) {
        this.msgHeadObj = msgHeadObj;
    }

    /**
     * Returns the field's own list, so rows added through it land directly in this object.
     */
    public List<E> getMsgRowDataObj() {
        return msgRowDataObj;
    }

    public void setMsgRowDataObj(List<E> msgRowDataObj) {
        this.msgRowDataObj = msgRowDataObj;
    }
}
