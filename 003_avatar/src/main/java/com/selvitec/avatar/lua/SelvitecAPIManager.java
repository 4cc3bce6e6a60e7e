/*
 * Prepares a Lua runtime for an avatar script: it registers each class in a fixed list, then binds
 * the API objects to global names. The events, host and avatar objects are also kept on fields of
 * the runtime, and only host and avatar receive the runtime's owner. vectors and matrices are
 * shared singletons, while every other API is a fresh instance per call.
 */
package com.selvitec.avatar.lua;

import com.selvitec.avatar.lua.api.AnimationsAPI;
import com.selvitec.avatar.lua.api.AvatarAPI;
import com.selvitec.avatar.lua.api.ClientInfoAPI;
import com.selvitec.avatar.lua.api.ConfigAPI;
import com.selvitec.avatar.lua.api.DataAPI;
import com.selvitec.avatar.lua.api.FileAPI;
import com.selvitec.avatar.lua.api.HostAPI;
import com.selvitec.avatar.lua.api.JsonAPI;
import com.selvitec.avatar.lua.api.KeybindsAPI;
import com.selvitec.avatar.lua.api.NameplateAPI;
import com.selvitec.avatar.lua.api.ParticlesAPI;
import com.selvitec.avatar.lua.api.PingsAPI;
import com.selvitec.avatar.lua.api.PlayerInfoAPI;
import com.selvitec.avatar.lua.api.RaycastAPI;
import com.selvitec.avatar.lua.api.RendererAPI;
import com.selvitec.avatar.lua.api.SoundsAPI;
import com.selvitec.avatar.lua.api.TexturesAPI;
import com.selvitec.avatar.lua.api.VanillaModelAPI;
import com.selvitec.avatar.lua.api.WheelAPI;
import com.selvitec.avatar.lua.api.WorldAPI;
import com.selvitec.avatar.lua.api.entity.NullEntity;
import com.selvitec.avatar.lua.api.event.EventsAPI;
import com.selvitec.avatar.lua.api.event.LuaEvent;
import com.selvitec.avatar.lua.api.math.MatricesAPI;
import com.selvitec.avatar.lua.api.math.VectorsAPI;
import com.selvitec.avatar.math.matrix.SelvitecMat2;
import com.selvitec.avatar.math.matrix.SelvitecMat3;
import com.selvitec.avatar.math.matrix.SelvitecMat4;
import com.selvitec.avatar.math.vector.SelvitecVec2;
import com.selvitec.avatar.math.vector.SelvitecVec3;
import com.selvitec.avatar.math.vector.SelvitecVec4;

public final class SelvitecAPIManager {
    /**
     * Only these classes are passed to registerClass; each API type bound as a global below
     * appears here, as do the vector, matrix, LuaEvent and NullEntity types that are not globals
     * themselves.
     */
    private static final Class<?>[] WHITELISTED_CLASSES = {
        EventsAPI.class, LuaEvent.class, HostAPI.class, AvatarAPI.class, NullEntity.class,
        VectorsAPI.class, MatricesAPI.class, SelvitecVec2.class, SelvitecVec3.class, SelvitecVec4.class,
        SelvitecMat2.class, SelvitecMat3.class, SelvitecMat4.class,
        RendererAPI.class, TexturesAPI.class, VanillaModelAPI.class, WorldAPI.class,
        AnimationsAPI.class, SoundsAPI.class, PlayerInfoAPI.class, KeybindsAPI.class,
        PingsAPI.class, RaycastAPI.class, ParticlesAPI.class, NameplateAPI.class,
        WheelAPI.class, DataAPI.class, JsonAPI.class, ClientInfoAPI.class, ConfigAPI.class,
        FileAPI.class
    };

    private SelvitecAPIManager() {}

    /**
     * Registration runs before any setGlobal call, so each object bound below belongs to a class
     * the runtime has already registered. Calling this twice on one runtime replaces the events,
     * host and avatar objects with new ones.
     */
    public static void setupTypesAndAPIs(SelvitecLuaRuntime runtime) {
        for (Class<?> clazz : WHITELISTED_CLASSES) {
            runtime.registerClass(clazz);
        }
        // These three are stored on runtime fields as well as bound as globals, so Java code on
        // the runtime works with the same instances that scripts see.
        runtime.events = new EventsAPI();
        runtime.host = new HostAPI(runtime.owner);
        runtime.avatar_meta = new AvatarAPI(runtime.owner);
        runtime.setGlobal("events", runtime.events);
        runtime.setGlobal("host", runtime.host);
        runtime.setGlobal("avatar", runtime.avatar_meta);

        // The same singleton is bound in every runtime, so any state it holds is shared between
        // avatars.
        runtime.setGlobal("vectors", VectorsAPI.INSTANCE);
        runtime.setGlobal("matrices", MatricesAPI.INSTANCE);

        // Each call makes new instances, so these APIs are not shared between runtimes; scripts
        // reach them by these global names, so renaming one changes what scripts must call.
        runtime.setGlobal("renderer", new RendererAPI());
        runtime.setGlobal("textures", new TexturesAPI());
        runtime.setGlobal("vanilla_model", new VanillaModelAPI());
        runtime.setGlobal("world", new WorldAPI());
        runtime.setGlobal("animations", new AnimationsAPI());
        runtime.setGlobal("sounds", new SoundsAPI());
        // The player-info API is bound under local_player, a name that does not match its class.
        runtime.setGlobal("local_player", new PlayerInfoAPI());
        runtime.setGlobal("keybinds", new KeybindsAPI());
        runtime.setGlobal("pings", new PingsAPI());
        runtime.setGlobal("raycast", new RaycastAPI());
        runtime.setGlobal("particles", new ParticlesAPI());
        runtime.setGlobal("nameplate", new NameplateAPI());
        runtime.setGlobal("wheel", new WheelAPI());
        runtime.setGlobal("data", new DataAPI());
        runtime.setGlobal("json", new JsonAPI());
        runtime.setGlobal("client", new ClientInfoAPI());
        runtime.setGlobal("config", new ConfigAPI());
        runtime.setGlobal("file", new FileAPI());
    }
}
