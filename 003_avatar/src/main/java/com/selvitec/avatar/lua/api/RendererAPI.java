/*
 * Lets scripts show or hide the avatar and set its tint through AvatarDrawSettings, with setters
 * returning this for chaining.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.lua.LuaWhitelist;
import com.selvitec.avatar.render.AvatarDrawSettings;

/** Your own avatar on your own screen. */
@LuaWhitelist
public class RendererAPI
{
    @LuaWhitelist
    public RendererAPI setVisible(boolean value)
    {
        AvatarDrawSettings.setVisible(value);

        return this;
    }

    @LuaWhitelist
    public boolean isVisible()
    {
        return AvatarDrawSettings.visible();
    }

    /** The tint, each component from 0 to 1. */
    @LuaWhitelist
    public RendererAPI setTint(double red, double green, double blue)
    {
        // Packs an opaque ARGB colour: red 1, green 0.5, blue 0 gives 0xFFFF8000.
        AvatarDrawSettings.setTint(0xFF000000 | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue));

        return this;
    }

    private static int clamp(double component)
    {
        // Clamps to 0..1 then scales to 0..255 with rounding, so 0.5 becomes 128 and 2 becomes
        // 255.
        return (int) Math.round(Math.max(0D, Math.min(1D, component)) * 255D);
    }
}
