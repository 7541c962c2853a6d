package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Real class names that FPReflect pairs, index by index, with the wrapper classes of PathFilter. Read at run time. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PathList {
    /**
     * Needs as many entries as PathFilter, in the matching order.
     */
    String[] value();
}
