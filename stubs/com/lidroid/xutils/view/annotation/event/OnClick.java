// Replaces com.lidroid.xutils.view.annotation.event.OnClick of an outside library no registry
// serves: marks a method (View) that ViewUtils.inject calls when the view of the given id is clicked.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	int value();
}
