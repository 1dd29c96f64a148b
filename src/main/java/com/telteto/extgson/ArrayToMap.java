/*
 * Marks a field to be filled from a JSON array of objects, where each element's keyName and
 * valueName members become one map entry.
 */
package com.telteto.extgson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.FIELD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ArrayToMap {
	public String name();
	public String keyName();
	public String valueName();
}
