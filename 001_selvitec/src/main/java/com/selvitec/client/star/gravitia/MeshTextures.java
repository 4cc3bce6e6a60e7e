package com.selvitec.client.star.gravitia;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.fx.FxManager;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;

/**
 * What Gravitia's mesh pass reads from the client's resources: its binary models, by path under the mod's assets,
 * and its textures, as GL names from the FX renderer's texture cache (0 until a texture has loaded).
 */
public final class MeshTextures implements GravitiaMesh.Pose {
    @Override
    public InputStream open(String relativePath) throws IOException {
        return Minecraft.getInstance().getResourceManager().open(SelvitecMaxMod.id(relativePath));
    }

    @Override
    public int texture(String path) {
        return FxManager.renderer().glName(path);
    }
}
