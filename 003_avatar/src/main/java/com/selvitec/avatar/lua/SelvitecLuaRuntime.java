package com.selvitec.avatar.lua;

import com.selvitec.avatar.SelvitecMod;
import com.selvitec.avatar.avatar.Avatar;
import com.selvitec.avatar.lua.api.AvatarAPI;
import com.selvitec.avatar.lua.api.HostAPI;
import com.selvitec.avatar.lua.api.event.EventsAPI;
import com.selvitec.avatar.lua.api.event.LuaEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.BaseLib;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.DebugLib;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JseMathLib;

/**
 * One avatar's Lua sandbox. Scripts get the base, string, table, bit32 and math libraries and the
 * avatar APIs, but no files, no Java classes and no debug library. Every run is charged against an
 * instruction budget; a script that fails or runs out of it is reported and stopped for good.
 */
public class SelvitecLuaRuntime {
    /** The budget the scripts share while they first run and set up their events and pages. */
    public static final int INIT_BUDGET = 1_000_000;

    public final Avatar owner;
    public EventsAPI events;
    public HostAPI host;
    public AvatarAPI avatar_meta;

    private final Globals globals = new Globals();
    private final Map<String, String> scripts;
    /** What each required script returned; true while it is still running, to stop a require loop. */
    private final Map<String, LuaValue> required = new HashMap<>();
    private final Map<Class<?>, LuaTable> metatables = new HashMap<>();
    /** The budget being spent right now, or null outside a run. */
    private Avatar.Instructions budget;

    public SelvitecLuaRuntime(Avatar owner, Map<String, String> scripts) {
        this.owner = owner;
        this.scripts = scripts;
        // The libraries file themselves under package.loaded, so a bare table stands in for the
        // package library, which would let scripts load files and Java classes.
        LuaTable pkg = new LuaTable();
        pkg.set("loaded", new LuaTable());
        globals.set("package", pkg);
        globals.load(new BaseLib());
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new JseMathLib());
        // Installing it makes the interpreter report every instruction to it.
        globals.load(new Budget());
        LoadState.install(globals);
        LuaC.install(globals);
        for (String unsafe : new String[] {"package", "debug", "dofile", "loadfile"}) {
            globals.set(unsafe, LuaValue.NIL);
        }
        globals.set("print", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<String> parts = new ArrayList<>();
                for (int i = 1; i <= args.narg(); i++) {
                    parts.add(args.arg(i).tojstring());
                }
                SelvitecMod.LOGGER.info("[lua] {}", String.join("\t", parts));
                return NONE;
            }
        });
        globals.set("require", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                return require(name.checkjstring());
            }
        });
        // loadAvatar never stores the runtime on its avatar, and the APIs need runtime.owner.
        owner.luaRuntime = this;
        SelvitecAPIManager.setupTypesAndAPIs(this);
    }

    /**
     * Runs the avatar's scripts: those named in {@code autoScripts}, or all of them in name order when
     * it is null. A script already pulled in by require is not run twice.
     *
     * @return false when a script failed, which stops the avatar's scripts
     */
    public boolean init(ListTag autoScripts) {
        Collection<String> names = new TreeSet<>(scripts.keySet());
        if (autoScripts != null) {
            names = new ArrayList<>();
            for (Tag tag : autoScripts) {
                names.add(tag.asString().orElse(""));
            }
        }
        Avatar.Instructions initBudget = new Avatar.Instructions(INIT_BUDGET);
        LuaFunction require = globals.get("require").checkfunction();
        for (String name : names) {
            run(require, initBudget, name);
        }
        return !owner.scriptError;
    }

    /**
     * Compiles a script with the avatar's globals, without running it.
     *
     * @throws LuaError when the script does not compile
     */
    public LuaValue load(String chunkName, String source) {
        return globals.load(source, chunkName, globals);
    }

    /**
     * Runs a function, or every listener of an event in turn, within the budget. Does nothing once
     * the avatar's scripts have been stopped.
     *
     * @return the results of the function, or of an event's last listener; none on an error
     */
    public Varargs run(Object toRun, Avatar.Instructions instructions, Object... args) {
        if (owner.scriptError) {
            return LuaValue.NONE;
        }
        // A run inside a run, such as a wheel press from a script, spends its own budget and then
        // hands the outer one back.
        Avatar.Instructions outer = budget;
        budget = instructions;
        try {
            LuaValue[] values = new LuaValue[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = toLua(args[i]);
            }
            Varargs luaArgs = LuaValue.varargsOf(values);
            if (toRun instanceof LuaEvent event) {
                Varargs last = LuaValue.NONE;
                for (LuaFunction function : event.functions()) {
                    last = function.invoke(luaArgs);
                }
                return last;
            }
            if (toRun instanceof LuaValue function) {
                return function.invoke(luaArgs);
            }
            throw new IllegalArgumentException("cannot run " + toRun);
        } catch (RuntimeException | StackOverflowError e) {
            stop(e);
            return LuaValue.NONE;
        } finally {
            budget = outer;
        }
    }

    /** Makes a whitelisted class's methods and fields reachable from Lua. */
    public void registerClass(Class<?> clazz) {
        if (!clazz.isAnnotationPresent(LuaWhitelist.class)) {
            throw new IllegalArgumentException(clazz.getName() + " is not whitelisted for Lua");
        }
        Map<String, List<Method>> methods = new HashMap<>();
        for (Method method : clazz.getMethods()) {
            if (method.isAnnotationPresent(LuaWhitelist.class) && !Modifier.isStatic(method.getModifiers())) {
                methods.computeIfAbsent(method.getName(), k -> new ArrayList<>()).add(method);
            }
        }
        Map<String, Field> fields = new HashMap<>();
        for (Field field : clazz.getFields()) {
            if (field.isAnnotationPresent(LuaWhitelist.class) && !Modifier.isStatic(field.getModifiers())) {
                fields.put(field.getName(), field);
            }
        }
        LuaTable meta = new LuaTable();
        meta.set(LuaValue.INDEX, new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue key) {
                Object target = self.touserdata();
                String name = key.tojstring();
                List<Method> overloads = methods.get(name);
                if (overloads != null) {
                    return new BoundMethod(target, name, overloads);
                }
                Field field = fields.get(name);
                if (field == null) {
                    return NIL;
                }
                try {
                    return toLua(field.get(target));
                } catch (IllegalAccessException e) {
                    throw new LuaError("cannot read " + name);
                }
            }
        });
        meta.set(LuaValue.NEWINDEX, new ThreeArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue key, LuaValue value) {
                Field field = fields.get(key.tojstring());
                if (field == null || Modifier.isFinal(field.getModifiers())) {
                    throw new LuaError("cannot set " + key.tojstring() + " on " + clazz.getSimpleName());
                }
                try {
                    field.set(self.touserdata(), toJava(value, field.getType()));
                } catch (IllegalAccessException e) {
                    throw new LuaError("cannot set " + key.tojstring());
                }
                return NONE;
            }
        });
        meta.set(LuaValue.TOSTRING, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue self) {
                return valueOf(String.valueOf(self.touserdata()));
            }
        });
        metatables.put(clazz, meta);
    }

    public void setGlobal(String name, Object value) {
        globals.set(name, toLua(value));
    }

    private LuaValue require(String name) {
        // "lib/util" and "lib.util" name the same script, as the loader keys scripts with dots.
        String key = name.replace('/', '.');
        LuaValue done = required.get(key);
        if (done != null) {
            return done;
        }
        String source = scripts.get(key);
        if (source == null) {
            throw new LuaError("the avatar has no script named " + name);
        }
        required.put(key, LuaValue.TRUE);
        LuaValue result;
        try {
            result = load(key, source).call(LuaValue.valueOf(key));
        } catch (RuntimeException | Error e) {
            required.remove(key);
            throw e;
        }
        required.put(key, result.isnil() ? LuaValue.TRUE : result);
        return required.get(key);
    }

    /** Marks the avatar's scripts as failed, so nothing of them runs again, and says why. */
    private void stop(Throwable e) {
        owner.scriptError = true;
        String message = e instanceof StackOverflowError ? "stack overflow" : e.getMessage();
        SelvitecMod.LOGGER.warn("The avatar's script was stopped: {}", message);
        SelvitecMod.sendChatMessage(Component.literal("Avatar script stopped: " + message));
    }

    LuaValue toLua(Object value) {
        if (value == null) {
            return LuaValue.NIL;
        }
        if (value instanceof LuaValue lua) {
            return lua;
        }
        if (value instanceof String s) {
            return LuaValue.valueOf(s);
        }
        if (value instanceof Boolean b) {
            return LuaValue.valueOf(b);
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return LuaValue.valueOf(((Number) value).intValue());
        }
        if (value instanceof Number n) {
            return LuaValue.valueOf(n.doubleValue());
        }
        if (value instanceof Collection<?> list) {
            // Lua sequences count from one.
            LuaTable table = new LuaTable();
            int i = 1;
            for (Object element : list) {
                table.set(i++, toLua(element));
            }
            return table;
        }
        for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
            LuaTable meta = metatables.get(type);
            if (meta != null) {
                return LuaValue.userdataOf(value, meta);
            }
        }
        throw new LuaError(value.getClass().getSimpleName() + " is not whitelisted for Lua");
    }

    static Object toJava(LuaValue value, Class<?> type) {
        if (type == LuaValue.class) {
            return value;
        }
        if (value.isnil() && !type.isPrimitive()) {
            return null;
        }
        if (type == LuaFunction.class) {
            return value.checkfunction();
        }
        if (type == LuaTable.class) {
            return value.checktable();
        }
        if (type == String.class) {
            return value.checkjstring();
        }
        if (type == double.class || type == Double.class) {
            return value.checkdouble();
        }
        if (type == float.class || type == Float.class) {
            return (float) value.checkdouble();
        }
        if (type == int.class || type == Integer.class) {
            return value.checkint();
        }
        if (type == long.class || type == Long.class) {
            return value.checklong();
        }
        if (type == boolean.class || type == Boolean.class) {
            return value.checkboolean();
        }
        if (value.isuserdata(type)) {
            return value.touserdata(type);
        }
        throw new LuaError("expected " + type.getSimpleName() + ", got " + value.typename());
    }

    /**
     * A whitelisted method bound to its object. It takes both {@code obj.m(a)} and {@code obj:m(a)}:
     * a first argument that is the object itself is dropped. Missing trailing arguments are nil.
     */
    private final class BoundMethod extends VarArgFunction {
        private final Object target;
        private final String name;
        private final List<Method> overloads;

        BoundMethod(Object target, String name, List<Method> overloads) {
            this.target = target;
            this.name = name;
            this.overloads = overloads;
        }

        @Override
        public Varargs invoke(Varargs args) {
            Varargs given = args.narg() > 0 && args.arg1().isuserdata() && args.arg1().touserdata() == target
                    ? args.subargs(2) : args;
            Method method = pick(given.narg());
            Class<?>[] types = method.getParameterTypes();
            Object[] javaArgs = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                javaArgs[i] = toJava(given.arg(i + 1), types[i]);
            }
            try {
                Object result = method.invoke(target, javaArgs);
                return method.getReturnType() == void.class ? NONE : toLua(result);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof LuaError luaError) {
                    throw luaError;
                }
                throw new LuaError(name + ": " + (cause.getMessage() == null ? cause.toString() : cause.getMessage()));
            } catch (IllegalAccessException e) {
                throw new LuaError("cannot call " + name);
            }
        }

        /** The form taking exactly that many arguments, else the shortest one taking more. */
        private Method pick(int count) {
            Method best = null;
            for (Method method : overloads) {
                int n = method.getParameterCount();
                if (n == count) {
                    return method;
                }
                if (n > count && (best == null || n < best.getParameterCount())) {
                    best = method;
                }
            }
            if (best == null) {
                throw new LuaError(name + " takes no " + count + " arguments");
            }
            return best;
        }
    }

    /** Counts instructions against the budget of the current run. */
    private final class Budget extends DebugLib {
        @Override
        public void onInstruction(int pc, Varargs v, int top) {
            if (budget != null) {
                if (budget.remaining <= 0) {
                    throw new LuaError("the script used up its " + budget.max + " instructions");
                }
                budget.use(1);
            }
            super.onInstruction(pc, v, top);
        }
    }
}
