package com.selvitec.avatar.lua.api.entity;

import com.selvitec.avatar.lua.LuaWhitelist;

/**
 * What a script is handed in place of an entity that is not there; it carries nothing.
 */
@LuaWhitelist
public final class NullEntity {
}
