package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 消息模板解析：取出模板中 [ ] 内的占位符
 */
public class StringTemplateParser {

    /**
     * 方括号内不含方括号的一段文字
     */
    private static final Pattern FIELD_PATTERN = Pattern.compile("\\[([^\\[\\]]+)\\]");

    /**
     * Returns the placeholder names in order of appearance, without the brackets and with any "#"
     * kept, e.g. "abc [#name] [total]" gives ["#name", "total"]. Null or empty text gives an empty
     * list.
     *
     * @param template 模板文本
     * @return 占位符集合
     */
    public List<String> parseFields(String template) {
        List<String> fields = Lists.newArrayListWithExpectedSize(10);
        if (HRStringUtils.isEmpty(template)) {
            return fields;
        }
        Matcher matcher = FIELD_PATTERN.matcher(template);
        while (matcher.find()) {
            fields.add(matcher.group(1));
        }
        return fields;
    }
}
