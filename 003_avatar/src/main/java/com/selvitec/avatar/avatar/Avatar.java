package com.selvitec.avatar.avatar;

import com.selvitec.avatar.lua.SelvitecLuaRuntime;
import com.selvitec.avatar.permissions.Permissions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.ListTag;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * Client-side view of a locally loaded avatar: its owner id, Lua runtime, permissions and the resources it opened.
 */
public class Avatar {

    //The "owner" of this avatar, used as a local identifier.
    public final UUID owner;
    // --- ANIMATION instruction budget ---
    public final Instructions animation = new Instructions(Integer.MAX_VALUE);
    // --- LUA RUNTIME ---
    public SelvitecLuaRuntime luaRuntime;
    public boolean scriptError;
    // --- PERMISSIONS ---
    public final Set<Permissions> noPermissions = new HashSet<>();
    public final Map<Permissions, Integer> permissions = new HashMap<>();
    // --- RESOURCE BOOKKEEPING ---
    public final Set<Object> openBuffers = new HashSet<>();
    public final Set<Object> openInputStreams = new HashSet<>();
    public final Set<Object> openOutputStreams = new HashSet<>();

    /**
     * The id is kept as given and only identifies the avatar locally.
     */
    public Avatar(UUID builtInOwnerId) {
        owner = builtInOwnerId;
    }

    /**
     * Compile a script with the avatar's runtime without running it.
     * @param chunkname name shown in error messages for the script.
     * @param script the Lua source code to compile.
     * @return the compiled script, or null when there is no runtime.
     */
    public LuaValue loadScript(String chunkname, String script) {
        return luaRuntime == null ? null : luaRuntime.load(chunkname, script);
    }

    /**
     * Run something with the avatar's runtime.
     * @param toRun what to run.
     * @param instructions the instructions budget to charge the run against.
     * @param args the arguments to pass.
     * @return the results, or null when there is no runtime.
     */
    public Varargs run(Object toRun, Instructions instructions, Object... args) {
        return luaRuntime == null ? null : luaRuntime.run(toRun, instructions, args);
    }

    /**
     * Initialize the avatar's runtime with the given auto scripts.
     * @param autoScripts the scripts to run automatically.
     * @return the runtime's result, or false when there is no runtime.
     */
    public boolean init(ListTag autoScripts) {
        return luaRuntime != null && luaRuntime.init(autoScripts);
    }

    // --- CLEANUP ---

    /** Nothing to clear; no particles are tracked. */
    public void clearParticles() {
    }

    /** Nothing to clear; no sounds are tracked. */
    public void clearSounds() {
    }

    /** Forget every buffer created by the avatar. */
    public void closeBuffers() {
        openBuffers.clear();
    }

    /** Forget every stream created by the avatar. */
    public void closeStreams() {
        openInputStreams.clear();
        openOutputStreams.clear();
    }

    /**
     * An instruction budget: how many instructions remain, refilled to the maximum on reset.
     */
    public static class Instructions {

        /** How many instructions are left of the budget, and the budget that {@link #reset reset}ting refills it to. */
        public int remaining;

        public final int max;

        public Instructions(int max) {
            this.max = max;
            this.remaining = max;
        }

        /** Charge an amount of work, flooring at zero. */
        public void use(int amount) {
            // Floors at zero: with remaining 5, use(8) leaves 0, not -3.
            remaining = Math.max(0, remaining - amount);
        }

        /** Refill the budget, so that it may be spent all over again. */
        public void reset() {
            // Refills to max, the value given to the constructor.
            remaining = max;
        }
    }
}
