/*
 * Marks a method parameter, readable by reflection at runtime, with a flag telling whether its
 * values are already encoded; the flag is false by default.
 */
package q.j0;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldMap {
  /**
   * Whether the parameter value is already encoded.
   */
  boolean encoded() default false;
}
