package com.selvitec.avatar.lua.api.event;

import com.selvitec.avatar.lua.LuaWhitelist;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.LuaFunction;

/**
 * An event scripts listen to: the functions registered on it, run in the order they were added
 * whenever the runtime runs the event.
 */
@LuaWhitelist
public class LuaEvent {
    private final List<LuaFunction> functions = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    /**
     * Adds a listener. The name may be null; a named listener can be removed by that name.
     */
    @LuaWhitelist
    public LuaEvent register(LuaFunction function, String name) {
        if (function == null) {
            throw new IllegalArgumentException("an event listener must be a function");
        }
        functions.add(function);
        names.add(name);
        return this;
    }

    /** Removes every listener registered under the name; returns how many went. */
    @LuaWhitelist
    public int remove(String name) {
        int removed = 0;
        for (int i = functions.size() - 1; i >= 0; i--) {
            if (name.equals(names.get(i))) {
                functions.remove(i);
                names.remove(i);
                removed++;
            }
        }
        return removed;
    }

    /**
     * A copy of the listeners, so a listener that registers another while the event runs does not
     * disturb the loop running it.
     */
    public List<LuaFunction> functions() {
        return List.copyOf(functions);
    }
}
