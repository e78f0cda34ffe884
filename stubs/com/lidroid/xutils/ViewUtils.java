// Replaces com.lidroid.xutils.ViewUtils of an outside library no registry serves: binds the
// @ViewInject fields and @OnClick methods of a holder to the views under a root view.
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	/**
	 * Sets each @ViewInject(id) field of holder to view.findViewById(id), and makes a click on
	 * view.findViewById(id) call each @OnClick(id) method of holder with the clicked view.
	 */
	public static void inject(Object holder, View view) {
		try {
			for (Field f : holder.getClass().getDeclaredFields()) {
				ViewInject inject = f.getAnnotation(ViewInject.class);
				if (inject != null) {
					f.setAccessible(true);
					f.set(holder, view.findViewById(inject.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		for (Method m : holder.getClass().getDeclaredMethods()) {
			OnClick onClick = m.getAnnotation(OnClick.class);
			View target = onClick == null ? null : view.findViewById(onClick.value());
			if (target != null) {
				m.setAccessible(true);
				target.setOnClickListener(v -> {
					try {
						m.invoke(holder, v);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				});
			}
		}
	}
}
