// Stand-in for Blaze3D's NativeImage: an image's pixels in memory, read from PNG with the JDK's image reader.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) {
            throw new IOException("not an image");
        }
        return new NativeImage(image);
    }

    @Override
    public void close() {
    }
}
