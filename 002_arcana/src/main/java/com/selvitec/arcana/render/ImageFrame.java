package com.selvitec.arcana.render;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One fully composed frame of an animated GIF. GifLoader lays the frames of a GIF out as a
 * sprite sheet.
 */
public class ImageFrame {
    private final BufferedImage image;

    public ImageFrame(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage getImage() {
        return image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * Decodes every frame of the GIF in the stream. A GIF frame may cover only part of the
     * canvas and relies on the frames before it, so each frame is drawn over a running canvas the
     * size of the logical screen, and the canvas is copied out after each frame. The disposal
     * method of a frame decides what the canvas holds before the next one: "restoreToBackgroundColor"
     * clears the frame's area, "restoreToPrevious" puts back the canvas from before the frame.
     */
    public static ImageFrame[] readGif(InputStream stream) throws IOException {
        ArrayList<ImageFrame> frames = new ArrayList<>();
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
        if (!readers.hasNext()) {
            throw new IOException("No GIF reader available");
        }
        ImageReader reader = readers.next();
        try (ImageInputStream input = ImageIO.createImageInputStream(stream)) {
            reader.setInput(input, false);

            int width = -1;
            int height = -1;
            IIOMetadata streamMetadata = reader.getStreamMetadata();
            if (streamMetadata != null) {
                Node screen = child(streamMetadata.getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
                if (screen != null) {
                    width = intAttribute(screen, "logicalScreenWidth", -1);
                    height = intAttribute(screen, "logicalScreenHeight", -1);
                }
            }

            BufferedImage canvas = null;
            int count = reader.getNumImages(true);
            for (int index = 0; index < count; index++) {
                BufferedImage part = reader.read(index);
                if (canvas == null) {
                    // A broken logical screen size falls back to the first frame's size.
                    if (width <= 0 || height <= 0) {
                        width = part.getWidth();
                        height = part.getHeight();
                    }
                    canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                }

                Node root = reader.getImageMetadata(index).getAsTree("javax_imageio_gif_image_1.0");
                Node descriptor = child(root, "ImageDescriptor");
                Node control = child(root, "GraphicControlExtension");
                int x = descriptor == null ? 0 : intAttribute(descriptor, "imageLeftPosition", 0);
                int y = descriptor == null ? 0 : intAttribute(descriptor, "imageTopPosition", 0);
                String disposal = control == null ? "none" : stringAttribute(control, "disposalMethod", "none");

                BufferedImage before = disposal.equals("restoreToPrevious") ? copy(canvas) : null;

                Graphics2D g = canvas.createGraphics();
                g.drawImage(part, x, y, null);
                g.dispose();

                frames.add(new ImageFrame(copy(canvas)));

                if (disposal.equals("restoreToBackgroundColor")) {
                    Graphics2D clear = canvas.createGraphics();
                    clear.setComposite(java.awt.AlphaComposite.Clear);
                    clear.fillRect(x, y, part.getWidth(), part.getHeight());
                    clear.dispose();
                } else if (before != null) {
                    canvas = before;
                }
            }
        } finally {
            reader.dispose();
        }
        return frames.toArray(new ImageFrame[0]);
    }

    private static BufferedImage copy(BufferedImage source) {
        BufferedImage out = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(source, 0, 0, null);
        g.dispose();
        return out;
    }

    private static Node child(Node parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    private static String stringAttribute(Node node, String name, String fallback) {
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes == null ? null : attributes.getNamedItem(name);
        return attribute == null ? fallback : attribute.getNodeValue();
    }

    private static int intAttribute(Node node, String name, int fallback) {
        try {
            return Integer.parseInt(stringAttribute(node, name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
