/*
 * Gives scripts an action wheel. Pages and actions, each action with its Lua callback, are stored
 * in AvatarWheel, and the wheel screen is opened or closed on the client thread. The setters
 * return this so calls chain.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.client.AvatarWheel;
import com.selvitec.avatar.client.AvatarWheelScreen;
import com.selvitec.avatar.lua.LuaWhitelist;

import net.minecraft.client.Minecraft;

import org.luaj.vm2.LuaFunction;

@LuaWhitelist
public class WheelAPI {
    @LuaWhitelist
    public WheelAPI addPage(String name) {
        AvatarWheel.addPage(name);
        return this;
    }

    @LuaWhitelist
    public WheelAPI addAction(String page, String title, LuaFunction callback) {
        AvatarWheel.addAction(page, title, callback);
        return this;
    }

    @LuaWhitelist
    public WheelAPI press(String page, int index) {
        AvatarWheel.pressFromScript(page, index);
        return this;
    }

    @LuaWhitelist
    public WheelAPI open(String page) {
        // execute queues the screen change, so it takes effect on the client thread after this
        // call returns, not during it.
        Minecraft.getInstance().execute(() ->
                Minecraft.getInstance().gui.setScreen(new AvatarWheelScreen(page)));
        return this;
    }

    @LuaWhitelist
    public WheelAPI close() {
        Minecraft.getInstance().execute(() -> {
            // Only a wheel screen is closed; any other open screen is left as it is.
            if (Minecraft.getInstance().gui.screen() instanceof AvatarWheelScreen) {
                Minecraft.getInstance().gui.setScreen(null);
            }
        });
        return this;
    }

    @LuaWhitelist
    public int pages() {
        return AvatarWheel.pageCount();
    }

    @LuaWhitelist
    public int actions(String page) {
        return AvatarWheel.actionCount(page);
    }
}
