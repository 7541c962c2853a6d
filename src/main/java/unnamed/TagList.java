package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Action prefixes that FPIntent leaves unprefixed. Read at run time. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TagList {
    /**
     * Matched against the start of an action, not the whole action.
     */
    String[] value();
}
