// Stand-in for the host IDE's @Pattern annotation (org.intellij.lang.annotations): documentation only.
package org.intellij.lang.annotations;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface Pattern {
  String value();
}
