/*
 * Annotation for classes that carries one type string; RUNTIME retention lets code read that
 * string by reflection while the app runs.
 */
package com.aldelin.sgcp.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 视图行为组件的类型名，即配置表中控件的type
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Type {
    String type();
}
