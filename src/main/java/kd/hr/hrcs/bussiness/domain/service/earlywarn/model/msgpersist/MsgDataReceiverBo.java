/*
 * Mutable bean for one receiver of a persisted message; both fields start null and change only
 * through the setters, which store values without any check.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist;

/**
 * 落库消息的一个接收人
 */
public class MsgDataReceiverBo {

    /**
     * 接收人用户id
     */
    private String receiverId;

    /**
     * 接收人名称，找不到用户时为 null
     */
    private String receiverName;

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }
}
