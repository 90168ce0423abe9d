// Stand-in for the HR base platform's QFilter renderer: the filter as the expression text DataSet.filter parses.
package kd.hr.hbp.business.service.query.util;

import kd.bos.orm.query.QFilter;

public class QFilterUtilHR {

    /** Renders the filter with its nests in QFilter's expression grammar; the other arguments are not used. */
    public static String toQFilterString(QFilter filter, boolean withNests, boolean quoteProperty, Object propertyMap,
                                         Object entityType, int maxInValues) {
        return filter.toString();
    }
}
