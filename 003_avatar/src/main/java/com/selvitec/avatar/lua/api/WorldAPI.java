/*
 * Answers script queries about the client world and falls back to fixed values when no level is
 * loaded.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.lua.LuaWhitelist;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;

@LuaWhitelist
public class WorldAPI {
    @LuaWhitelist
    public long getTime() {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null ? 0 : level.getGameTime();
    }

    @LuaWhitelist
    public String getBlockId(int x, int y, int z) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return "minecraft:air";
        // Looks up the block's registry key and returns it as namespace:path, for example
        // minecraft:stone.
        return BuiltInRegistries.BLOCK.getKey(level.getBlockState(new BlockPos(x, y, z)).getBlock()).toString();
    }
}
