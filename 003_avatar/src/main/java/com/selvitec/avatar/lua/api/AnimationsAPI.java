/*
 * Lets a script drive the selected avatar's model animations by name and read bone rotations.
 * Every call fetches the rig afresh through rig(), which throws when no rig is present, so a
 * script fails at the first call rather than at load. The mutating methods return this so calls
 * can be chained from Lua.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.client.AvatarMolang;
import com.selvitec.avatar.client.AvatarRig;
import com.selvitec.avatar.client.AvatarSelection;
import com.selvitec.avatar.lua.LuaWhitelist;

@LuaWhitelist
public class AnimationsAPI
{
    @LuaWhitelist
    public AnimationsAPI play(String name)
    {
        // The rig is looked up again on every call, so a change of selected avatar between calls
        // takes effect at once.
        animation(name).play();

        return this;
    }

    @LuaWhitelist
    public AnimationsAPI stop(String name)
    {
        animation(name).stop();

        return this;
    }

    @LuaWhitelist
    public AnimationsAPI pause(String name)
    {
        animation(name).pause();

        return this;
    }

    @LuaWhitelist
    public boolean isPlaying(String name)
    {
        return animation(name).isPlaying();
    }

    @LuaWhitelist
    public AnimationsAPI setSpeed(String name, double speed)
    {
        // Speed is not range checked; only the double to float narrowing applies.
        animation(name).speed = (float) speed;

        return this;
    }

    @LuaWhitelist
    public AnimationsAPI setBlend(String name, double blend)
    {
        // Blend is clamped to 0..1 before storing, so 1.5 becomes 1 and -0.2 becomes 0.
        animation(name).blend = (float) Math.max(0D, Math.min(1D, blend));

        return this;
    }

    @LuaWhitelist
    public AnimationsAPI setVariable(String name, double value)
    {
        // Goes straight to AvatarMolang without calling rig(), so this works even when the avatar
        // has no animated model.
        AvatarMolang.setVariable(name, value);

        return this;
    }

    @LuaWhitelist
    public double getTime(String name)
    {
        return animation(name).time;
    }

    @LuaWhitelist
    public double getRotation(String bone, String axis)
    {
        AvatarRig rig = rig();
        // A negative index means the bone name is unknown to the rig.
        int index = rig.boneIndex(bone);

        if (index < 0)
        {
            throw new IllegalArgumentException("the avatar has no bone named " + bone);
        }

        // Axis names are lower case only: "x" maps to component 0, "y" to 1 and "z" to 2, and "X"
        // is rejected.
        int component = switch (axis)
        {
            case "x" -> 0;
            case "y" -> 1;
            case "z" -> 2;
            default -> throw new IllegalArgumentException("the axis must be x, y or z, not " + axis);
        };

        return rig.rotation(index, component);
    }

    private static AvatarRig rig()
    {
        AvatarRig rig = AvatarSelection.rig();

        if (rig == null)
        {
            throw new IllegalArgumentException("the avatar has no model with animations");
        }

        return rig;
    }

    private static AvatarRig.Animation animation(String name)
    {
        return rig().find(name);
    }
}
