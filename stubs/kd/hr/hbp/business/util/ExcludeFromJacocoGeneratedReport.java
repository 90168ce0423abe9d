// Stand-in for the HR base platform's coverage-exclusion marker (CLASS retention, so coverage tools skip what it marks).
package kd.hr.hbp.business.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ExcludeFromJacocoGeneratedReport {
}
