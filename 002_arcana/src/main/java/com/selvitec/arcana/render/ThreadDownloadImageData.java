package com.selvitec.arcana.render;

import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.UnaryOperator;

import net.minecraft.client.renderer.texture.ReloadableTexture;
import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

/**
 * A texture whose image is fetched from a URL, for projector circles and runes that players
 * supply by link. The image is read from the cache file when one exists, else downloaded (and
 * written to the cache file). A GIF becomes a sprite sheet through GifLoader. When the image
 * cannot be had, the fallback texture from the resources is used instead.
 */
public class ThreadDownloadImageData extends ReloadableTexture {
    private final @Nullable File cacheFile;
    private final String url;
    private final Identifier fallback;
    private final @Nullable UnaryOperator<NativeImage> imageProcessor;
    private final @Nullable Runnable onLoaded;

    /**
     * cacheFile may be null, and then nothing is cached. imageProcessor, when given, may change
     * the image before it is uploaded; onLoaded runs after a downloaded image was read.
     */
    public ThreadDownloadImageData(@Nullable File cacheFile, String url, Identifier fallback,
                                   @Nullable UnaryOperator<NativeImage> imageProcessor, @Nullable Runnable onLoaded, Identifier location) {
        super(location);
        this.cacheFile = cacheFile;
        this.url = url;
        this.fallback = fallback;
        this.imageProcessor = imageProcessor;
        this.onLoaded = onLoaded;
    }

    @Override
    public TextureContents loadContents(ResourceManager resourceManager) throws IOException {
        try {
            byte[] bytes = readBytes();
            NativeImage image = GifLoader.isGIF(bytes)
                    ? GifLoader.loadGif(new ByteArrayInputStream(bytes), resourceId())
                    : NativeImage.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                if (imageProcessor != null) {
                    image = imageProcessor.apply(image);
                }
                if (onLoaded != null) {
                    onLoaded.run();
                }
                return new TextureContents(image, null);
            }
        } catch (IOException | RuntimeException e) {
            Utils.err("Could not load image " + url + ": " + e);
        }
        if (cacheFile != null) {
            cacheFile.delete();
        }
        return TextureContents.load(resourceManager, fallback);
    }

    /**
     * Reads the cache file if it exists, otherwise downloads the URL and stores the bytes in the
     * cache file for the next start.
     */
    private byte[] readBytes() throws IOException {
        if (cacheFile != null && cacheFile.isFile()) {
            return Files.readAllBytes(cacheFile.toPath());
        }
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoInput(true);
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            byte[] bytes = in.readAllBytes();
            if (cacheFile != null) {
                File parent = cacheFile.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                Files.write(cacheFile.toPath(), bytes);
            }
            return bytes;
        } finally {
            connection.disconnect();
        }
    }
}
