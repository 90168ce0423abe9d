/*
 * Turns each early-warning message into one plain-text string and stores it with
 * setPlainTextContent. The string is two spaces, the main text, an optional table, two spaces and
 * the end text. A running size in contentLength is restarted for each message and shared with
 * buildTable. The main text, then the main plus end text, then the table head are each measured
 * with getBitLength and checked against 520000. Once a check fails, the table is left out, and in
 * the first case the end text is left out too. The table head comes from the first row's titles,
 * and the body is cut after four rows.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMergeMsgContentBuilder;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;

/**
 * 合并消息，生成纯文本表格内容
 */
@ExcludeFromJacocoGeneratedReport
public class MergeMsgPlainContentBuilder implements IMergeMsgContentBuilder {

    /**
     * 记录当前字符串消息对象的长度
     */
    private int contentLength = 0;

    @Override
    public void buildContent(List<HRMessageInfo> hrMessageInfoList) {
        for (HRMessageInfo hrMessageInfo : hrMessageInfoList) {
            List<List<MessageTableConfigBo>> messageTableConfigBoList = hrMessageInfo.getMsgTableLists();
            StringBuilder sbContent = new StringBuilder();
            sbContent.append("  ");
            sbContent.append(hrMessageInfo.getMsgMain());
            sbContent.append("  ");
            // Assigning rather than adding restarts the running size for this message, so sizes
            // from the previous message do not carry over; buildTable later adds the head length
            // to this same field.
            contentLength = getBitLength(sbContent.toString());
            // The padded main part alone is already over the limit, so it becomes the content and
            // the next message is built.
            if (contentLength > 520000) { // 如果内容主体 大于520000， 直接丢弃表格
                hrMessageInfo.setPlainTextContent(sbContent.toString());
                continue;
            }

            String msgEnd = hrMessageInfo.getMsgEnd();
            // The end text is counted before the table, so when space runs short the tail is kept
            // and the table is given up.
            contentLength += getBitLength(msgEnd);
            if (contentLength > 520000) { // 如果内容主体和尾巴大于520000， 直接丢弃表格
                // In this path the end text follows the main part directly, without the two-space
                // separator used in the normal path.
                sbContent.append(msgEnd);
                hrMessageInfo.setPlainTextContent(sbContent.toString());
                continue;
            }

            String tableContent;
            // An empty or null table list yields no table text here; buildTable would return null
            // for it, which append would write out as the text "null".
            if (CollectionUtils.isEmpty(messageTableConfigBoList)) {
                tableContent = "";
            } else {
                // 构建表格
                tableContent = buildTable(messageTableConfigBoList);
            }

            sbContent.append(tableContent);
            // 拼接尾巴
            sbContent.append("  ");
            sbContent.append(msgEnd);

            hrMessageInfo.setPlainTextContent(sbContent.toString());
        }
    }

    /**
     * Relies on contentLength already holding the size of this message's main and end text, so it
     * is meant to be called from buildContent. Returns null for an empty list, and an empty string
     * when the head would push the size over 520000, so the whole table is then left out.
     */
    public String buildTable(List<List<MessageTableConfigBo>> msgTableLists) {
        if (CollectionUtils.isEmpty(msgTableLists)) {
            return null;
        }

        StringBuilder tablePlainText = new StringBuilder();
        // 获取表头
        String tableHead = getTableHead(msgTableLists);
        contentLength += getBitLength(tableHead);
        if (contentLength > 520000) {
            return "";
        }
        tablePlainText.append(tableHead);

        // 获取表的内容
        String tableBody = getTableBody(msgTableLists);
        tablePlainText.append(tableBody);

        return tablePlainText.toString();
    }

    private String getTableHead(List<List<MessageTableConfigBo>> msgTableLists) {
        if (CollectionUtils.isEmpty(msgTableLists)) {
            return "";
        }

        StringBuilder tableHead = new StringBuilder();
        List<MessageTableConfigBo> messageTableConfigBos = msgTableLists.get(0); // 获取第一排的数据，作为表头
        if (CollectionUtils.isEmpty(messageTableConfigBos)) {
            return "";
        }

        for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBos) {
            // Each title is wrapped in one space on each side, and a blank or null title becomes
            // an empty cell; titles "Name" and "Dept" give " Name  Dept ".
            tableHead.append(" ");
            String columnTitle = messageTableConfigBo.getLineTitle();
            tableHead.append(StringUtils.isBlank(columnTitle) ? "" : columnTitle);
            tableHead.append(" ");
        }
        return tableHead.toString();
    }

    private String getTableBody(List<List<MessageTableConfigBo>> msgTableLists) {
        StringBuilder tableBody = new StringBuilder();
        StringBuilder bodyRow = new StringBuilder();
        // 遍历行
        for (int rowNum = 0; rowNum < msgTableLists.size(); rowNum++) {
            List<MessageTableConfigBo> messageTableConfigBos = msgTableLists.get(rowNum);
            // Rows are not split by line breaks; each row only starts with an extra space, so all
            // rows run together in one line.
            bodyRow.append(" ");
            // 遍历一行的字段
            for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBos) {
                String fieldValue = messageTableConfigBo.getFieldValue();
                if (fieldValue == null) {
                    fieldValue = "";
                }
                bodyRow.append(" ").append(fieldValue).append(" ");
            }
            // With five rows, rows 0 to 3 are written, and at row 3 the test 3 > 2 and 3 < 4
            // holds, so "......" is added and row 4 is skipped. With exactly four rows the test 3
            // < 3 fails, and all four rows are written.
            if (rowNum > 2 && rowNum < msgTableLists.size() - 1) {
                // 截断表格数据，添加“......”
                bodyRow.append("......");
                break;
            }
        }
        tableBody.append(bodyRow);
        return tableBody.toString();
    }
}
