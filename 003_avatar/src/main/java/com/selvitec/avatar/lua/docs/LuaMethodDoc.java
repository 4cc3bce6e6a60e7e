/*
 * Documents a method with text, alternative names and overloads, and keeps them at runtime for
 * reflection.
 */
package com.selvitec.avatar.lua.docs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LuaMethodDoc {
    String value();

    String[] aliases() default {};

    /**
     * By default it lists one overload built from LuaMethodOverload's own defaults.
     */
    LuaMethodOverload[] overloads() default {@LuaMethodOverload};
}
