// Stand-in for Minecraft's ReloadableTexture: a texture whose image is loaded (again) when resources load.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import java.io.IOException;

public abstract class ReloadableTexture extends AbstractTexture {
    private final Identifier resourceId;
    private NativeImage image;

    public ReloadableTexture(Identifier resourceId) {
        this.resourceId = resourceId;
    }

    public Identifier resourceId() {
        return resourceId;
    }

    public abstract TextureContents loadContents(ResourceManager resourceManager) throws IOException;

    /** Loads the contents and keeps the image, as the upload to the device would. */
    public void apply(TextureContents contents) {
        this.image = contents.image();
    }

    /** The image last loaded, or null before any load. */
    public NativeImage image() {
        return image;
    }
}
