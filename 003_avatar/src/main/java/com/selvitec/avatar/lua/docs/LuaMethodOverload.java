package com.selvitec.avatar.lua.docs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One documented form of a method, used only inside {@link LuaMethodDoc#overloads()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface LuaMethodOverload {
}
