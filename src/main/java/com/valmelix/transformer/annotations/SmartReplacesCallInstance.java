/*
 * Method-only annotation carrying a required string and two boolean options, defaulting to true
 * and false.
 */
package com.valmelix.transformer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target (ElementType.METHOD)
public @interface SmartReplacesCallInstance {
	
	public String value();

	public boolean autoDirect() default true;
	
	public boolean ignoreIfNotUsed() default false;
	
}
