/*
 * Method-only marker annotation with no elements and default class-file retention.
 */
package com.valmelix.transformer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target (ElementType.METHOD)
public @interface ReplacesCallIfExists {

}
