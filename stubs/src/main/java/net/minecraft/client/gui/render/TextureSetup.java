// Stand-in for Minecraft's TextureSetup: the textures a gui element samples (none, or up to three views).
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.api.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

public record TextureSetup(@Nullable GpuTextureView texure0, @Nullable GpuTextureView texure1, @Nullable GpuTextureView texure2) {
    private static final TextureSetup NO_TEXTURE = new TextureSetup(null, null, null);

    public static TextureSetup noTexture() {
        return NO_TEXTURE;
    }

    public static TextureSetup singleTexture(GpuTextureView texture) {
        return new TextureSetup(texture, null, null);
    }
}
