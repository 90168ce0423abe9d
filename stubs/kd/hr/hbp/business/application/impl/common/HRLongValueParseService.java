// Stand-in for the HR base platform's long parser: a Long from a number or numeric text, null when absent or unparsable.
package kd.hr.hbp.business.application.impl.common;

public class HRLongValueParseService {

    private static final HRLongValueParseService INSTANCE = new HRLongValueParseService();

    public static HRLongValueParseService getInstance() {
        return INSTANCE;
    }

    public Long parseLong(Object value) {
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
