/*
 * Fills each field marked with ViewInject with the view found under its id in a root view. It
 * walks the target's class and every superclass up to Object, so annotated fields declared in base
 * classes are filled too.
 */
package com.torlaren.common.annotation.helper;

import android.app.Activity;
import android.view.View;

import com.torlaren.common.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 为@ViewInject字段绑定findViewById的结果
 */
public class ViewUtils {

	public static void inject(Activity activity) {
		// The decor view spans the whole window, so ids from the content layout resolve under it.
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object target, View root) {
		for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					// An id that is not found stores null without any error, so the layout must be
					// set before this runs.
					field.set(target, root.findViewById(viewInject.value()));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
