/*
 * Turns each message's main text, table rows and end text into one HTML body. Newlines become
 * <br>. Table titles and cells are HTML-escaped, and at most four data rows are shown, followed by
 * an ellipsis row when more remain. contentLength and tableWidth are fields shared by
 * buildContent, buildTableHtml and getTableHeadHtml. buildContent sets contentLength before
 * buildTableHtml adds to it, and the header sets tableWidth before the table tag uses it. Parts
 * are dropped once the measured length passes 520,000, checked first after the main text, then
 * after the end text, then after the table header.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import com.google.common.html.HtmlEscapers;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMergeMsgContentBuilder;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;

@ExcludeFromJacocoGeneratedReport
public class MergeMsgHtmlContentBuilder implements IMergeMsgContentBuilder {

    /**
     * 消息正文长度
     */
    private int contentLength = 0;

    /**
     * 表格部分宽度
     */
    private int tableWidth = 0;

    /**
     * 创建html类型的正文
     *
     * @param hrMessageInfoList  发送对象集合
     */
    @Override
    public void buildContent(List<HRMessageInfo> hrMessageInfoList) {
        // contentLength and tableWidth restart for each message.
        for (HRMessageInfo hrMessageInfo : hrMessageInfoList) {
            // Only tableWidth needs a reset here, because contentLength is overwritten a few lines
            // below.
            tableWidth = 0;
            //消息的表格部分
            List<List<MessageTableConfigBo>> messageTableConfigBoList = hrMessageInfo.getMsgTableLists();

            StringBuilder sbContent = new StringBuilder();
            sbContent.append("<br><br>");

            // 给消息开头正文的处理
            String main = hrMessageInfo.getMsgMain();
            if (StringUtils.isNotEmpty(main)) {
                main = main.replaceAll("\n", "<br>");
            }
            sbContent.append(main);
            sbContent.append("<br>");

            // 计算内容长度是否超过了520000
            // 先计算正文第一段有多长
            contentLength = getBitLength(sbContent.toString());
            // If the prefix and main text alone exceed the limit, the content is just that text,
            // and the end text and table are dropped.
            if (contentLength > 520_000) {
                hrMessageInfo.setContent(sbContent.toString());
                continue;
            }

            // 计算结尾有多长
            String msgEnd = hrMessageInfo.getMsgEnd();
            if (StringUtils.isNotEmpty(msgEnd)) {
                msgEnd = msgEnd.replaceAll("\n", "<br>");
            }
            contentLength += getBitLength(msgEnd);
            // When the main and end text together pass the limit, the table is dropped but the end
            // text is kept. Here the end text follows the main text directly, without the extra
            // break used before the table.
            if (contentLength > 520_000) {
                sbContent.append(msgEnd);
                hrMessageInfo.setContent(sbContent.toString());
                continue;
            }

            //组合表格部分内容
            String tableContent;
            if (CollectionUtils.isEmpty(messageTableConfigBoList)) {
                tableContent = "";
            } else {
                tableContent = buildTableHtml(messageTableConfigBoList);
            }

            // The table, or an empty string, is followed by a break and then the end text.
            sbContent.append(tableContent).append("<br>");
            sbContent.append(msgEnd);

            hrMessageInfo.setContent(sbContent.toString());
        }
    }

    /**
     * 创建html标签
     *
     * @param msgTableLists  复合格式的数据存储
     */
    public String buildTableHtml(List<List<MessageTableConfigBo>> msgTableLists) {
        if (CollectionUtils.isEmpty(msgTableLists)) {
            return "";
        }

        StringBuilder tableHtml = new StringBuilder();
        String tableHeadHtml = getTableHeadHtml(msgTableLists);

        // Only the header length counts toward the limit. If the running total goes over it, the
        // message gets no table at all, and the body rows are never measured.
        contentLength += getBitLength(tableHeadHtml);
        // 太长了就直接只显示正文
        if (contentLength > 520_000) {
            return "";
        }

        // The estimated width is clamped to between 200 and 3000 pixels. For example, 0 becomes
        // 200, 960 stays 960, and 5000 becomes 3000.
        tableHtml.append("<table border=\"1\" style=\"width: ")
            .append(Math.max(Math.min(3000, tableWidth), 200))
            .append("px;border: 1px solid #cccccc;\" align=\"center\">");

        tableHtml.append(tableHeadHtml);
        String tableBodyHtml = getTableBodyHtml(msgTableLists);

        tableHtml.append(tableBodyHtml);
        tableHtml.append("</table>");
        return tableHtml.toString();
    }

    /**
     * 获取表格头部的HTML代码
     *
     * @param msgTableLists  复合格式的数据结构
     */
    private String getTableHeadHtml(List<List<MessageTableConfigBo>> msgTableLists) {
        if (CollectionUtils.isEmpty(msgTableLists)) {
            return "";
        }

        StringBuilder tableHeadHtml = new StringBuilder();
        // The first row's entries supply the column titles. An empty first row yields no header,
        // so tableWidth stays 0 and the table is drawn 200 pixels wide.
        List<MessageTableConfigBo> messageTableConfigBos = msgTableLists.get(0);
        if (CollectionUtils.isEmpty(messageTableConfigBos)) {
            return "";
        }

        tableHeadHtml.append("<thead><tr>");

        // For example, titles measuring 4, 6 and 5 across three columns give 6 * 3 * 10 = 180,
        // which the table tag later raises to 200.
        int maxColWidth = 0;
        for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBos) {
            tableHeadHtml.append("<th>");

            String columnTitle = messageTableConfigBo.getLineTitle();
            // Blank titles give an empty header cell. Other titles are escaped, but the width is
            // measured on the unescaped text.
            tableHeadHtml.append(StringUtils.isBlank(columnTitle) ? "" : HtmlEscapers.htmlEscaper().escape(columnTitle));

            tableHeadHtml.append("</th>");

            maxColWidth = Math.max(maxColWidth, getBitLength(columnTitle));
        }

        tableHeadHtml.append("</tr></thead>");

        // 表格宽度（按最长列标题长度乘以10估算）
        int totalWidth = maxColWidth * messageTableConfigBos.size() * 10;

        // tableWidth was reset for this message, so this is the width of this message's table.
        tableWidth = Math.max(tableWidth, totalWidth);
        return tableHeadHtml.toString();
    }

    /**
     * 获取表格体的HTML代码
     * 如果行数超过4行，只展示前4行，剩下的展示省略号
     *
     * @param msgTableLists  复合格式的数据结构
     */
    private String getTableBodyHtml(List<List<MessageTableConfigBo>> msgTableLists) {
        if (CollectionUtils.isEmpty(msgTableLists)) {
            return "";
        }

        StringBuilder tableBodyHtml = new StringBuilder();

        tableBodyHtml.append("<tbody>");

        StringBuilder bodyRow = new StringBuilder();

        // 行记录的index
        int rowNum = 0;
        // Row 0, whose titles made the header, is also rendered as a body row using its field
        // values.
        for (; rowNum < msgTableLists.size(); rowNum++) {
            List<MessageTableConfigBo> messageTableConfigBos = msgTableLists.get(rowNum);

            bodyRow.append("<tr>");

            // 行记录展示增加
            for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBos) {
                String fieldValue = messageTableConfigBo.getFieldValue();
                // A null cell value becomes an empty cell, and other values are escaped so their
                // text cannot form HTML tags.
                fieldValue = (fieldValue == null) ? "" : HtmlEscapers.htmlEscaper().escape(fieldValue);

                bodyRow.append("<td>").append(fieldValue).append("</td>");
            }

            bodyRow.append("</tr>");

            // After the fourth row (index 3), if any row remains, an ellipsis row is added and the
            // loop stops. For example, 10 rows show rows 0–3 plus ellipsis, 5 rows show four rows
            // plus ellipsis, and 4 rows show all four. The ellipsis row has as many cells as the
            // fourth row.
            if (rowNum > 2 && rowNum < (msgTableLists.size() - 1)) {
                bodyRow.append("<tr>");

                for (int i = 0; i < messageTableConfigBos.size(); i++) {
                    bodyRow.append("<td>").append("......").append("</td>");
                }

                bodyRow.append("</tr>");

                break;
            }
        }

        // 合并表格
        tableBodyHtml.append(bodyRow);
        tableBodyHtml.append("</tbody>");

        return tableBodyHtml.toString();
    }
}
