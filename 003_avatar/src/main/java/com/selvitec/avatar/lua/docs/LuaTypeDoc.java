/*
 * Gives a class a documented name and description that reflection can read at runtime.
 */
package com.selvitec.avatar.lua.docs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LuaTypeDoc {
    String name();

    String value();
}
