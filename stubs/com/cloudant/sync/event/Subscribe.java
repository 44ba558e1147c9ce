/*
 * Stand-in for Cloudant sync's com.cloudant.sync.event.Subscribe (Cloudant sync isn't served): marks
 * a public one-argument method of a registered object that EventBus calls with each event of the
 * argument's type.
 */
package com.cloudant.sync.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
