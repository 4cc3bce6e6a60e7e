/*
 * Lets scripts hide, show and pose named parts of the vanilla model through VanillaModelSettings,
 * turning each part name into an index first; the setters return this for chaining.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.lua.LuaWhitelist;
import com.selvitec.avatar.render.VanillaModelSettings;

@LuaWhitelist
public class VanillaModelAPI {
    @LuaWhitelist
    public VanillaModelAPI setVisible(String part, boolean visible) {
        VanillaModelSettings.setVisible(index(part), visible);
        return this;
    }

    @LuaWhitelist
    public boolean isVisible(String part) {
        return VanillaModelSettings.visible(index(part));
    }

    @LuaWhitelist
    public VanillaModelAPI setPose(String part, double xDegrees, double yDegrees, double zDegrees) {
        // Degrees arrive as Lua doubles and are narrowed to float.
        VanillaModelSettings.setPose(index(part), (float) xDegrees, (float) yDegrees, (float) zDegrees);
        return this;
    }

    @LuaWhitelist
    public VanillaModelAPI clear() {
        VanillaModelSettings.clear();
        return this;
    }

    private static int index(String part) {
        int index = VanillaModelSettings.indexOf(part);
        // An unknown name throws here, so setVisible, isVisible and setPose never pass a negative
        // index on to VanillaModelSettings.
        if (index < 0) {
            throw new IllegalArgumentException("vanilla_model has no part named " + part);
        }
        return index;
    }
}
