package com.selvitec.client.blade.render;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.obj.ObjFormatException;
import com.selvitec.blade.obj.ObjModel;

import java.io.IOException;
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
 * Loads and caches the blade's {@code .obj}, by whatever id a blade item pins.
 *
 * <p>The id is not fixed: each blade names its own model, and failed reads fall back to {@link #DEFAULT_MODEL}.
 */
public final class BladeModelManager {
    /** The model a blade is built with until one is assigned, and the fallback when one cannot be read. */
    public static final Identifier DEFAULT_MODEL = SelvitecMaxMod.id("blade/model/blade.obj");

    /** The default model's texture. */
    public static final Identifier DEFAULT_TEXTURE = SelvitecMaxMod.id("blade/model/blade.png");

    /**
     * A null value records a failed read. containsKey separates "failed" from "never tried".
     */
    private static final Map<Identifier, ObjModel> MODELS = new HashMap<>();

    private BladeModelManager() {
    }

    /**
     * The parsed model, read once and handed back after; a failed read is cached too.
     *
     * <p>Returns {@code null} only when the default cannot be read either.
     */
    public static ObjModel get(Identifier id) {
        ObjModel model = MODELS.get(id);
        // Because failures are cached, a broken id is read and logged once per reload and not on
        // every frame.
        if (model == null && !MODELS.containsKey(id)) {
            model = load(id);
            MODELS.put(id, model);
        }
        // The recursion goes at most one level, since the DEFAULT_MODEL call returns whatever is
        // cached for it, null included. A missing id therefore yields the default model.
        if (model == null && !DEFAULT_MODEL.equals(id)) {
            return get(DEFAULT_MODEL);
        }
        return model;
    }

    /**
     * Clears the cache on client resource reload, so models are read again from the new packs.
     */
    public static void registerReload() {
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                SelvitecMaxMod.id("blade_models"),
                new SimpleReloadListener<Boolean>() {
                    @Override
                    protected Boolean prepare(PreparableReloadListener.SharedState store) {
                        return Boolean.TRUE;
                    }

                    @Override
                    protected void apply(Boolean prepared, PreparableReloadListener.SharedState store) {
                        // Clearing also drops cached failures, so ids that failed before are tried
                        // again.
                        MODELS.clear();
                    }
                });
    }

    private static ObjModel load(Identifier id) {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(id);

        if (resource.isEmpty()) {
            SelvitecMaxMod.LOGGER.warn("blade model {} is missing; using {}", id, DEFAULT_MODEL);
            return null;
        }

        // The stream closes on every path. RuntimeException is caught along with the checked ones,
        // so a malformed file only logs a warning and falls back.
        try (InputStream in = resource.get().open()) {
            return ObjModel.read(in);
        } catch (IOException | ObjFormatException | RuntimeException exception) {
            SelvitecMaxMod.LOGGER.warn("blade model {} could not be read; using {} ({})", id, DEFAULT_MODEL, exception.toString());
            return null;
        }
    }
}
