/*
 * Method-only annotation whose one required element is a class.
 */
package com.valmelix.transformer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target (ElementType.METHOD)
public @interface ReplacesStaticInit {

	public Class value();
	
}
