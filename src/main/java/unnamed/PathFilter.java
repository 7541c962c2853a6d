package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Wrapper class names that stand in for the real names of PathList on the same class (FPReflect). Read at run time. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PathFilter {
    /**
     * Order matters: entry i pairs with entry i of PathList.
     */
    String[] value();
}
