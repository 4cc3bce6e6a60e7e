package com.selvitec.avatar.lua;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the types, methods and fields that scripts may reach. The runtime reads it by reflection,
 * so anything without it stays invisible to Lua.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface LuaWhitelist {
}
