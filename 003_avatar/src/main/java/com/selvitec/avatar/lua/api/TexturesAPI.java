/*
 * Gives scripts the texture names, their visibility and their local pixel size. Visibility lives
 * in AvatarDrawSettings and sizes come from AvatarModels; the setters return this for chaining.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.client.AvatarModels;
import com.selvitec.avatar.lua.LuaWhitelist;
import com.selvitec.avatar.render.AvatarDrawSettings;

import java.util.ArrayList;
import java.util.List;

@LuaWhitelist
public class TexturesAPI {
    @LuaWhitelist
    public List<String> names() {
        // Copying into a new ArrayList hands the script its own list rather than the settings'
        // collection.
        return new ArrayList<>(AvatarDrawSettings.textureNames());
    }

    @LuaWhitelist
    public TexturesAPI setVisible(String name, boolean value) {
        AvatarDrawSettings.setTextureVisible(name, value);
        return this;
    }

    @LuaWhitelist
    public boolean isVisible(String name) {
        return AvatarDrawSettings.textureVisible(name);
    }

    @LuaWhitelist
    public double width(String name) {
        int[] size = AvatarModels.localSize(name);
        // A missing size gives -1 instead of failing. Index 0 is the width and index 1 the height.
        return size == null ? -1 : size[0];
    }

    @LuaWhitelist
    public double height(String name) {
        int[] size = AvatarModels.localSize(name);
        return size == null ? -1 : size[1];
    }
}
