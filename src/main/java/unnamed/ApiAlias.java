package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The aliased name (authority) a wrapped component is known by. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiAlias {
    /**
     * Retained at run time so the alias can be read by reflection.
     */
    String value();
}
