/*
 * Marks a type with source-only retention, so the compiler discards it; it carries a value, a name
 * and an active flag.
 */
package com.syteza.camera.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface EventGroup {
    String value() default "";

    String name() default "";

    boolean active() default true;
}
