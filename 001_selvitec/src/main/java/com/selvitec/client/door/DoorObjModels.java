/*
 * Reads door OBJ models from the client resources on first request and keeps each result in a map,
 * including null for a missing or unreadable file. A failed load is therefore logged once and not
 * retried until the next reload. The reload listener's prepare step only returns true, and its
 * apply step clears the map, so the next get parses again from the newly loaded resources.
 */
package com.selvitec.client.door;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.obj.ObjModel;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;

/**
 * Cache of parsed door OBJ models, cleared on resource reload. A missing or unreadable model is
 * cached as null.
 */
public final class DoorObjModels {

    private static final Map<String, ObjModel> MODELS = new HashMap<>();

    private DoorObjModels() {}

    public static void registerReload() {
        ResourceLoader.get(PackType.CLIENT_RESOURCES)
                .registerReloadListener(SelvitecMaxMod.id("door_models"), new SimpleReloadListener<Boolean>() {
                    @Override
                    protected Boolean prepare(PreparableReloadListener.SharedState store) { return Boolean.TRUE; }

                    @Override
                    protected void apply(Boolean prepared, PreparableReloadListener.SharedState store) {
                        MODELS.clear();
                    }
                });
    }

    static ObjModel get(String name) {
        // containsKey rather than a null check, so a cached null is returned at once and the file
        // is not read or warned about again.
        if (MODELS.containsKey(name)) return MODELS.get(name);

        ObjModel model = null;
        // A name such as "oak" is looked up as models/door/oak.obj through SelvitecMaxMod.id.
        Identifier id = SelvitecMaxMod.id("models/door/" + name + ".obj");
        Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(id);
        if (res.isEmpty()) {
            SelvitecMaxMod.LOGGER.warn("door model {} is missing", id);
        } else {
            try (InputStream in = res.get().open()) {
                model = ObjModel.read(in);
            } catch (Exception e) {
                SelvitecMaxMod.LOGGER.warn("door model {} could not be read: {}", id, e.toString());
            }
        }
        MODELS.put(name, model);
        return model;
    }
}
