/*
 * Holds one receiving user's id together with the rows of message body data meant for that user;
 * it only carries data through plain getters and setters, with no checks or defaults.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message;

import java.util.List;

import kd.bos.algo.Row;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * <p> 消息推送人员数据对象
 */
@ExcludeFromJacocoGeneratedReport
public class WarnUserDataBo {
    /**
     * 消息提醒体数据
     */
    private List<Row> bodyList;

    /**
     * 消息接收人
     */
    private Long receiverUserId;

    public List<Row> getBodyList() {
        return bodyList;
    }

    public void setBodyList(List<Row> bodyList) {
        this.bodyList = bodyList;
    }

    public Long getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(Long receiverUserId) {
        this.receiverUserId = receiverUserId;
    }
}
