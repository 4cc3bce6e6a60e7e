/*
 * Reads facts about the local player for scripts: name, position, health, sneaking and ground
 * contact. Each getter fetches the player afresh and, when there is none, gives a neutral value
 * ("", 0 or false) instead of throwing.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.lua.LuaWhitelist;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** The local player, read only. */
@LuaWhitelist
public class PlayerInfoAPI
{
    @LuaWhitelist
    public String getName()
    {
        Player player = Minecraft.getInstance().player;

        // The display name as plain text, or "" before a player exists.
        return player == null ? "" : player.getName().getString();
    }

    @LuaWhitelist
    public double getX()
    {
        Player player = Minecraft.getInstance().player;

        // A missing player reads as position 0, so scripts cannot tell the origin from no player
        // by these alone.
        return player == null ? 0D : player.getX();
    }

    @LuaWhitelist
    public double getY()
    {
        Player player = Minecraft.getInstance().player;

        return player == null ? 0D : player.getY();
    }

    @LuaWhitelist
    public double getZ()
    {
        Player player = Minecraft.getInstance().player;

        return player == null ? 0D : player.getZ();
    }

    @LuaWhitelist
    public double getHealth()
    {
        Player player = Minecraft.getInstance().player;

        // Health is 0 both for a dead player and when there is no player.
        return player == null ? 0D : player.getHealth();
    }

    @LuaWhitelist
    public boolean isSneaking()
    {
        Player player = Minecraft.getInstance().player;

        // Reports whether the shift key is held, using short circuit evaluation to guard the null
        // case.
        return player != null && player.isShiftKeyDown();
    }

    @LuaWhitelist
    public boolean isOnGround()
    {
        Player player = Minecraft.getInstance().player;

        return player != null && player.onGround();
    }
}
