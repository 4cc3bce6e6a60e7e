/*
 * Gives scripts save, load, exists and remove on named entries in the selected avatar's data
 * through AvatarData. Each operation resolves the folder at call time and runs inside a wrapper
 * that turns IOException into IllegalStateException with a message. The two private interfaces
 * exist because the standard functional types cannot throw checked exceptions.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.client.AvatarData;
import com.selvitec.avatar.client.AvatarSelection;
import com.selvitec.avatar.lua.LuaWhitelist;

import java.io.IOException;
import java.nio.file.Path;

/**
 * The avatar's data folder, as plain save, load, exists and remove operations.
 */
@LuaWhitelist
public class DataAPI
{
    @LuaWhitelist
    public DataAPI save(String name, String value)
    {
        // folder() runs inside the lambda, so a missing selection throws IllegalStateException
        // through the wrapper untouched.
        io(() -> AvatarData.save(folder(), name, value));

        return this;
    }

    @LuaWhitelist
    public String load(String name)
    {
        return read(() -> AvatarData.load(folder(), name));
    }

    @LuaWhitelist
    public boolean exists(String name)
    {
        // The boolean is carried as a string so the String returning read wrapper can be reused,
        // then compared back to "true".
        return read(() -> String.valueOf(AvatarData.exists(folder(), name))).equals("true");
    }

    @LuaWhitelist
    public DataAPI remove(String name)
    {
        io(() -> AvatarData.remove(folder(), name));

        return this;
    }

    private static Path folder()
    {
        Path folder = AvatarSelection.currentFolder();

        if (folder == null)
        {
            throw new IllegalStateException("no avatar is chosen, so there is no data folder");
        }

        return folder;
    }

    /**
     * Used by the calls with no result.
     */
    private static void io(Io action)
    {
        try
        {
            action.run();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("the data could not be written: " + e.getMessage());
        }
    }

    /**
     * Used by the calls that return a value.
     */
    private static String read(Read action)
    {
        try
        {
            return action.run();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("the data could not be read: " + e.getMessage());
        }
    }

    private interface Io
    {
        void run() throws IOException;
    }

    private interface Read
    {
        String run() throws IOException;
    }
}
