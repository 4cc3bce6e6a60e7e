package com.selvitec.arcana.platform.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking one {@link Event} as a listener; {@link IEventBus#register} finds it by
 * reflection, so it must be kept at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    EventPriority priority() default EventPriority.NORMAL;

    /** Whether the listener still runs once an earlier one has canceled the event. */
    boolean receiveCanceled() default false;
}
