/*
 * Turns an animated GIF into a single square sprite-sheet NativeImage, and later maps an animation
 * time to one frame's UV rectangle. loadGif lays the frames out in a grid and stores the cell size
 * and frame count in ClientImageDownloadUtil.gifmap under the image's Identifier. getUVFromGIF
 * then uses that GifInfo to find the right cell, so both methods must agree on the same grid
 * layout.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.util.ClientImageDownloadUtil;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

public class GifLoader {
    public static boolean isGIF(byte[] bytes) {
        try {
            // Checks the six-byte header; an array shorter than six bytes throws, which is logged
            // and yields false.
            return (Byte.compare(bytes[0],(byte)'G')==0) &&
                    (Byte.compare(bytes[1],(byte)'I')==0) &&
                    (Byte.compare(bytes[2],(byte)'F')==0) &&
                    (Byte.compare(bytes[3],(byte)'8')==0) &&
                    (Byte.compare(bytes[4],(byte)'9')==0) &&
                    (Byte.compare(bytes[5],(byte)'a')==0);
        }
        catch(Exception ex) {
            Utils.err(ex.toString());
        }
        return false;
    }

    public static NativeImage loadGif(InputStream is, Identifier loc) {
        NativeImage ret=null;
        try {
            try {
                ImageFrame[] frames = ImageFrame.readGif(is);
                int count = frames.length;
                int width = 0;
                int height = 0;
                for (int a = 0; a < frames.length; a++) {
                    if (frames[a].getWidth() > width) {
                        width = frames[a].getWidth();
                    }
                    if (frames[a].getHeight() > height) {
                        height = frames[a].getHeight();
                    }
                }
                // Cells are squares whose edge equals the larger frame dimension.
                if (width > height) {
                    height = width;
                }
                // The grid side is ceil(sqrt(count)) cells; 5 frames give a 3 by 3 grid that is
                // 3*height pixels wide, leaving four cells empty.
                int images_per_side = (int) Math.ceil(Math.sqrt(count));
                int side = height * images_per_side;
                BufferedImage dist = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
                int row = 0;
                int col = 0;
                for (int a = 0; a < count; a++) {
                    BufferedImage img = frames[a].getImage();
                    // cells are square with edge length height
                    GifLoader.joinBufferedImage(dist, img, col * height, row * height);
                    col++;
                    if (col == images_per_side) {
                        row++;
                        col = 0;
                    }
                }
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(dist, "png", os);
                InputStream fis = new ByteArrayInputStream(os.toByteArray());
                ret=NativeImage.read(fis);
                ClientImageDownloadUtil.gifmap.put(loc,new GifInfo(width,height,count));
            }
            catch (Exception ex) {
                // Any failure is logged and null is returned, with no gifmap entry written.
                Utils.err(ex.toString());
            }
        }
        catch(Exception ex) {
            Utils.err(ex.toString());
        }
        return ret;
    }

    public static float[] getUVFromGIF(long time, GifInfo gif) {
        // The frame is time modulo frame count. u comes from frame / side and v from frame % side,
        // because joinBufferedImage draws each cell transposed. With 5 frames and time 7, the
        // frame is 2 and the unit is 1/3, so u runs from 0 to 1/3 and v from 2/3 to 1, matching
        // the cell loadGif drew at x 0, y 2*height.
        time=time%gif.framecount;
        float[] ret=new float[4];
        int images_per_side=(int)Math.ceil(Math.sqrt(gif.framecount));
        float unit=1.0f/images_per_side;
        ret[0]=((time/images_per_side)*unit);
        ret[1]=Math.min(1.0f,(ret[0]+unit));
        ret[2]=(int)(time%images_per_side)*unit;
        ret[3]=Math.min(1.0f,(ret[2]+unit));
        return ret;
    }

    public static void joinBufferedImage(BufferedImage mainImage, BufferedImage appImage, int startx, int starty) {
        Graphics2D g2 = mainImage.createGraphics();
        Color oldColor = g2.getColor();
        g2.setColor(oldColor);
        // The coordinates are passed swapped, so col*height becomes y and row*height becomes x;
        // getUVFromGIF relies on this layout.
        g2.drawImage(appImage, null, starty,startx);
        g2.dispose();
    }
}
