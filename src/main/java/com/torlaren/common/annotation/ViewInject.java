/*
 * Field annotation kept at runtime that carries a view id. ViewUtils reads it by reflection and
 * stores the view found under that id into the field.
 */
package com.torlaren.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记需要绑定的View，值为View的id
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
