package com.selvitec.arcana.platform.fml;

import com.selvitec.arcana.platform.event.Dist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a platform mod entrypoint.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {

    /**
     * Has no default, so every use must give it. Runtime retention keeps it readable by
     * reflection.
     */
    String value();

    /** Dist the entrypoint targets. Defaults to {@link Dist#DEDICATED_SERVER}. */
    Dist dist() default Dist.DEDICATED_SERVER;
}
