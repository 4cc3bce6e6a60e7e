/*
 * Loads FX textures by specifier string, decoding images and building box-filtered mip chains on
 * daemon worker threads, then uploading finished results to the GPU on the calling thread. request
 * starts a worker and stores its future in decoding. view polls that future and moves a finished
 * specifier into ready or failed, returning the shared one-texel black view until then. beginFrame
 * must run once per frame to reset the upload budget that view checks, and clear closes every
 * uploaded texture and forgets pending and failed specifiers. Workers never touch the maps; they
 * only complete their own future.
 */
package com.selvitec.client.render;

import com.selvitec.SelvitecMaxMod;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.api.GpuFormat;
import com.mojang.blaze3d.api.commands.CommandEncoder;
import com.mojang.blaze3d.api.device.GpuDevice;
import com.mojang.blaze3d.api.textures.AddressMode;
import com.mojang.blaze3d.api.textures.FilterMode;
import com.mojang.blaze3d.api.textures.GpuSampler;
import com.mojang.blaze3d.api.textures.GpuTexture;
import com.mojang.blaze3d.api.textures.GpuTextureView;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;

/** Async FX texture loader. Image decoding and mip generation run off the render thread; at most
 * {@value #UPLOADS_PER_FRAME} upload lands per frame, counted from {@link #beginFrame()}.
 *
 * <p>Uploads RGBA8 with a full mip chain, sampled with REPEAT on U and CLAMP_TO_EDGE on V. */
final class FxTextures
{
    /**
     * Prepended to every specifier part before it becomes a resource id, so "noise" resolves under
     * textures/noise.
     */
    private static final String ROOT = "textures/";
    /** Caps how many finished decodes are uploaded to the GPU in one frame. */
    private static final int UPLOADS_PER_FRAME = 1;

    /**
     * Level 0 is the full-size RGBA buffer; each later level halves both sides, floored at 1.
     */
    private record Decoded(ByteBuffer[] levels, int width, int height) {}
    /**
     * The texture and its view are owned together and closed together in clear.
     */
    private record Ready(GpuTexture texture, GpuTextureView view) {}

    /**
     * Keys are whole specifiers, so "a+b" and "b+a" are separate entries with separate textures.
     */
    private final Map<String, Ready> ready = new HashMap<>();
    private final Map<String, CompletableFuture<Decoded>> decoding = new HashMap<>();
    /** A specifier that failed (missing resource, unreadable image) stays black instead of re-queuing a
     * decode every frame to fail again. */
    private final Set<String> failed = new HashSet<>();
    /**
     * Created lazily by black() and left alone by clear, so the same black view is handed out
     * across clears.
     */
    private GpuTexture blackTexture;
    private GpuTextureView black;
    private GpuSampler sampler;
    private int uploadsThisFrame;

    void beginFrame()
    {
        // Without this reset the budget of one would be spent by the first upload, and every later
        // texture would stay black.
        uploadsThisFrame = 0;
    }

    /** One opaque black RGBA8 texel, returned for anything not yet decoded or failed. */
    GpuTextureView black()
    {
        if (this.black == null)
        {
            GpuDevice device = RenderSystem.getDevice();
            this.blackTexture = device.createTexture("selvitec fx black", 5, GpuFormat.RGBA8_UNORM, 1, 1, 1, 1);
            ByteBuffer pixel = ByteBuffer.allocateDirect(4);
            // Absolute puts give R, G, B = 0 and A = 255 while leaving the buffer position at 0.
            pixel.put(0, (byte) 0).put(1, (byte) 0).put(2, (byte) 0).put(3, (byte) 0xFF);
            device.createCommandEncoder().writeToTexture(this.blackTexture, pixel, 0, 0, 0, 0, 1, 1);
            this.black = device.createTextureView(this.blackTexture);
        }

        return this.black;
    }

    GpuSampler sampler()
    {
        if (this.sampler == null)
        {
            // An anisotropic sampler (up to 8x) when the device supports it, otherwise the cached bilinear one.
            GpuDevice device = RenderSystem.getDevice();
            // Capped at 8: a device reporting 16 gets 8x, and one reporting 1 falls through to the
            // cached non-anisotropic sampler.
            int anisotropy = Math.min(8, device.getDeviceInfo().limits().maxAnisotropy());
            this.sampler = anisotropy > 1
                           ? device.createSampler(AddressMode.REPEAT, AddressMode.CLAMP_TO_EDGE,
                                                  FilterMode.LINEAR, FilterMode.LINEAR, anisotropy, OptionalDouble.empty())
                           : RenderSystem.getSamplerCache().getSampler(AddressMode.REPEAT, AddressMode.CLAMP_TO_EDGE,
                                                                       FilterMode.LINEAR, FilterMode.LINEAR, true);
        }

        return this.sampler;
    }

    /** Queue a decode — idempotent, and the view below returns black until it lands. */
    void request(String spec)
    {
        // Checking failed here is what keeps a broken specifier from starting a new worker on
        // every view call.
        if (this.ready.containsKey(spec) || this.decoding.containsKey(spec) || this.failed.contains(spec))
        {
            return;
        }

        // Fetched on the calling thread so the worker only uses the captured manager.
        ResourceManager resources = Minecraft.getInstance().getResourceManager();
        CompletableFuture<Decoded> future = new CompletableFuture<>();
        // Each new specifier gets its own thread; there is no pool.
        Thread thread = new Thread(() -> {
            try
            {
                future.complete(decode(resources, spec));
            }
            catch (IOException | RuntimeException | OutOfMemoryError exception)
            {
                // OutOfMemoryError is an Error, so it is named here to make sure the future still completes.
                SelvitecMaxMod.LOGGER.error("SELVITEC FX texture FAILED '{}': {} (its sampler stays black)", spec, exception.toString());
                // A null result is the failure signal that view turns into an entry in failed.
                future.complete(null);
            }
        }, "Selvitec FX texture " + spec);
        // Daemon so a worker still decoding never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // The worker may finish before this put, which is harmless because only this thread reads
        // the map, and it sees a completed future.
        this.decoding.put(spec, future);
    }

    GpuTextureView view(String spec)
    {
        Ready ready = this.ready.get(spec);
        if (ready != null)
        {
            return ready.view();
        }

        // Ensures a future exists; for a failed specifier none is created, so the null check below
        // returns black.
        this.request(spec);
        CompletableFuture<Decoded> future = this.decoding.get(spec);
        // A finished decode that misses this frame's budget stays in decoding and is retried on
        // the next frame.
        if (future == null || !future.isDone() || this.uploadsThisFrame >= UPLOADS_PER_FRAME)
        {
            return this.black();
        }

        // Removed before the result is inspected, so the specifier leaves decoding whether it
        // uploads or fails.
        this.decoding.remove(spec);
        // The worker only ever calls complete, so once isDone is true, null here can only mean the
        // decode failed.
        Decoded decoded = future.getNow(null);
        if (decoded == null)
        {
            this.failed.add(spec);
            return this.black();
        }

        // Counted before the upload, so a failing upload still uses up the frame's slot.
        ++this.uploadsThisFrame;
        try
        {
            ready = upload(spec, decoded);
            this.ready.put(spec, ready);

            SelvitecMaxMod.LOGGER.info("SELVITEC FX texture ready '{}': {}x{}, {} mip levels", spec, decoded.width(), decoded.height(),
                                    decoded.levels().length);
            return ready.view();
        }
        catch (RuntimeException exception)
        {
            this.failed.add(spec);
            SelvitecMaxMod.LOGGER.error("SELVITEC FX texture FAILED '{}' at upload: {} (its sampler stays black)", spec, exception.toString());
            return this.black();
        }
    }

    void clear()
    {
        for (Ready ready : this.ready.values())
        {
            ready.view().close();
            ready.texture().close();
        }
        this.ready.clear();
        // Futures are dropped without cancelling; running workers finish, but nobody reads their
        // results, and a later request starts a fresh worker.
        this.decoding.clear();
        this.failed.clear();
    }

    String status()
    {
        return "ready " + this.ready.size() + ", decoding " + this.decoding.size() + ", failed " + this.failed.size();
    }

    /** Upload a decoded mip chain; the texture is closed again if any step fails. */
    private static Ready upload(String spec, Decoded image)
    {
        GpuDevice device = RenderSystem.getDevice();
        // The mip count passed here is the length of the chain mipChain produced.
        GpuTexture texture = device.createTexture("selvitec fx " + spec, 5, GpuFormat.RGBA8_UNORM,
                                                  image.width(), image.height(), 1, image.levels().length);
        try
        {
            CommandEncoder encoder = device.createCommandEncoder();
            for (int level = 0; level < image.levels().length; level++)
            {
                ByteBuffer pixels = image.levels()[level];
                pixels.position(0);
                // Sizes repeat mipChain's halving: a 100x40 base gives 12x5 at level 3.
                encoder.writeToTexture(texture, pixels, level, 0, 0, 0,
                                       Math.max(1, image.width() >> level), Math.max(1, image.height() >> level));
            }

            return new Ready(texture, device.createTextureView(texture));
        }
        catch (RuntimeException exception)
        {
            // Closed before rethrowing so a partly written texture is not leaked; view catches the
            // exception and marks the specifier failed.
            texture.close();
            throw exception;
        }
    }

    /** Worker thread: {@code "spec"} or {@code "r+g+b+a"}; with {@code +}, each slot's image is reduced to grey
     * and laid in R/G/B/A in order. Missing or differently sized slots fill with 0, alpha with 255. */
    private static Decoded decode(ResourceManager resources, String spec) throws IOException
    {
        // Split on literal plus; String.split drops trailing empty parts, so "a+" yields one part
        // and is read as a plain image.
        String[] parts = spec.split("\\+");
        int width;
        int height;
        ByteBuffer base;
        if (parts.length == 1)
        {
            BufferedImage image = read(resources, parts[0]);
            width = image.getWidth();
            height = image.getHeight();
            base = ByteBuffer.allocateDirect(width * height * 4);
            rgba(image, base);
        }
        else
        {
            byte[][] channels = new byte[parts.length][];
            int[][] sizes = new int[parts.length][2];
            for (int i = 0; i < parts.length; i++)
            {
                BufferedImage image = read(resources, parts[i]);
                sizes[i][0] = image.getWidth();
                sizes[i][1] = image.getHeight();
                channels[i] = grey(image);
            }
            // The first slot fixes the output size, and any other slot with a different size is
            // replaced by the fill value.
            width = sizes[0][0];
            height = sizes[0][1];
            base = ByteBuffer.allocateDirect(width * height * 4);
            for (int c = 0; c < 4; c++)
            {
                // With more than four parts the extra images are still read and greyed but never
                // placed; with two parts, B becomes 0 and A becomes 255.
                boolean fits = c < channels.length && sizes[c][0] == width && sizes[c][1] == height;
                byte fill = c == 3 ? (byte) 0xFF : 0;
                for (int p = 0; p < width * height; p++)
                {
                    base.put(p * 4 + c, fits ? channels[c][p] : fill);
                }
            }
        }

        return new Decoded(mipChain(base, width, height), width, height);
    }

    private static BufferedImage read(ResourceManager resources, String path) throws IOException
    {
        BufferedImage image;
        try (InputStream stream = resources.open(SelvitecMaxMod.id(ROOT + path)))
        {
            // ImageIO.read returns null when no installed reader recognizes the data, which the
            // check below turns into an IOException.
            image = ImageIO.read(stream);
        }

        if (image == null)
        {
            throw new IOException(path + ": unreadable image");
        }

        return image;
    }

    /** The backing bytes of 3-byte BGR and byte-grey images, so they skip the per-pixel getRGB path;
     * null for every other image type. */
    private static byte[] raw(BufferedImage image)
    {
        // TYPE_BYTE_GRAY stores one byte per pixel; TYPE_3BYTE_BGR stores three interleaved bytes
        // per pixel, with blue first.
        boolean plain = image.getType() == BufferedImage.TYPE_3BYTE_BGR || image.getType() == BufferedImage.TYPE_BYTE_GRAY;
        return plain && image.getRaster().getDataBuffer() instanceof DataBufferByte buffer ? buffer.getData() : null;
    }

    /** Writes the image as RGBA bytes with alpha forced opaque. */
    private static void rgba(BufferedImage image, ByteBuffer out)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        // A single band means the raw array holds one grey byte per pixel rather than three.
        boolean grey = image.getRaster().getNumBands() == 1;
        byte[] data = raw(image);
        if (data != null)
        {
            for (int p = 0; p < w * h; p++)
            {
                if (grey)
                {
                    byte v = data[p];
                    out.put(p * 4, v).put(p * 4 + 1, v).put(p * 4 + 2, v).put(p * 4 + 3, (byte) 0xFF);
                }
                else
                {
                    // Raw bytes are in BGR order.
                    out.put(p * 4, data[p * 3 + 2]).put(p * 4 + 1, data[p * 3 + 1]).put(p * 4 + 2, data[p * 3]).put(p * 4 + 3, (byte) 0xFF);
                }
            }
            return;
        }

        int[] row = new int[w];
        for (int y = 0; y < h; y++)
        {
            // getRGB yields packed ARGB ints one row at a time; the alpha byte is ignored because
            // output alpha is forced opaque.
            image.getRGB(0, y, w, 1, row, 0, w);
            for (int x = 0; x < w; x++)
            {
                int c = row[x];
                int p = y * w + x;
                // For example, 0xFF336699 becomes the bytes 0x33, 0x66, 0x99, 0xFF.
                out.put(p * 4, (byte) (c >> 16)).put(p * 4 + 1, (byte) (c >> 8)).put(p * 4 + 2, (byte) c).put(p * 4 + 3, (byte) 0xFF);
            }
        }
    }

    private static byte[] grey(BufferedImage image)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        byte[] out = new byte[w * h];
        boolean grey = image.getRaster().getNumBands() == 1;
        byte[] data = raw(image);
        if (data != null)
        {
            for (int p = 0; p < w * h; p++)
            {
                // A plain mean of the three bytes, so BGR order needs no swap: 30, 60, 90 gives
                // 60.
                out[p] = grey ? data[p] : (byte) (((data[p * 3] & 0xFF) + (data[p * 3 + 1] & 0xFF) + (data[p * 3 + 2] & 0xFF)) / 3);
            }
            return out;
        }

        int[] row = new int[w];
        for (int y = 0; y < h; y++)
        {
            image.getRGB(0, y, w, 1, row, 0, w);
            for (int x = 0; x < w; x++)
            {
                int c = row[x];
                out[y * w + x] = (byte) (((c >> 16 & 0xFF) + (c >> 8 & 0xFF) + (c & 0xFF)) / 3);
            }
        }
        return out;
    }

    private static ByteBuffer[] mipChain(ByteBuffer base, int width, int height)
    {
        // The count is the bit length of the shorter side, so the chain stops when that side
        // reaches 1: for 100x40 there are 6 levels, and the last is 3x1.
        int count = 32 - Integer.numberOfLeadingZeros(Math.min(width, height));
        ByteBuffer[] levels = new ByteBuffer[count];
        levels[0] = base;

        int w = width;
        int h = height;
        for (int level = 1; level < count; level++)
        {
            int nw = Math.max(1, w >> 1);
            int nh = Math.max(1, h >> 1);
            ByteBuffer from = levels[level - 1];
            ByteBuffer to = ByteBuffer.allocateDirect(nw * nh * 4);
            levels[level] = to;

            for (int y = 0; y < nh; y++)
            {
                // Clamping handles odd sizes: with h = 5 and y = 2, both y0 and y1 are 4, so the
                // last row is averaged with itself.
                int y0 = Math.min(h - 1, y * 2);
                int y1 = Math.min(h - 1, y * 2 + 1);
                for (int x = 0; x < nw; x++)
                {
                    int x0 = Math.min(w - 1, x * 2);
                    int x1 = Math.min(w - 1, x * 2 + 1);
                    for (int c = 0; c < 4; c++)
                    {
                        int sum = (from.get((y0 * w + x0) * 4 + c) & 0xFF) + (from.get((y0 * w + x1) * 4 + c) & 0xFF)
                                + (from.get((y1 * w + x0) * 4 + c) & 0xFF) + (from.get((y1 * w + x1) * 4 + c) & 0xFF);
                        // Adding 2 before the shift rounds the average of four to nearest: 1, 2,
                        // 2, 2 sums to 7 and gives (7 + 2) >> 2 = 2.
                        to.put((y * nw + x) * 4 + c, (byte) ((sum + 2) >> 2));
                    }
                }
            }

            w = nw;
            h = nh;
        }

        return levels;
    }
}
