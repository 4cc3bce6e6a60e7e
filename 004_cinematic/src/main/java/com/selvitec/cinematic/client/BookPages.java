package com.selvitec.cinematic.client;

import com.selvitec.cinematic.Cinematic;
import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.api.GpuFormat;
import com.mojang.blaze3d.api.commands.RenderPass;
import com.mojang.blaze3d.api.device.GpuDevice;
import com.mojang.blaze3d.api.textures.FilterMode;
import com.mojang.blaze3d.api.textures.GpuTexture;
import com.mojang.blaze3d.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.LightCoordsUtil;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector4f;

/**
 * A book's pages, drawn to textures: the paper from {@code book.png} with the page's
 * text laid on it, kept in a small pool of slots that are reused least recently used
 * first.
 */
public final class BookPages {
    /** Top-left corner of the paper on {@code book.png}. */
    static final int PAPER_U = 26;
    static final int PAPER_V = 8;
    /** Page size in {@code book.png} pixels. */
    static final int W = 131, H = 164;
    /** Texture pixels per page pixel. */
    static final int SCALE = 4;
    /**
     * Text area in page pixels; lines wrap at 114px.
     */
    static final int TEXT_X = 10, TEXT_Y = 22, TEXT_W = 114;
    /** The most lines drawn on one page. */
    static final int LINES = 14;
    /** How many page textures are kept. */
    private static final int POOL = 8;

    private static final Identifier BOOK = Identifier.withDefaultNamespace("textures/gui/book.png");
    /** Text color. */
    private static final int INK = 0xFF000000;
    private static final int PAGE_NUMBER = 0xFF9A8466;

    @Nullable
    public static RenderTarget paintingTarget;

    /**
     * A page's position in this list is its slot number. The list never shrinks and holds at most
     * POOL entries.
     */
    private static final List<Page> PAGES = new ArrayList<>();
    /**
     * Advanced once per prepare. The used stamps are compared against each other to find the least
     * recently used slot.
     */
    private static long frame;

    // Depth target and projection shared by every page, created on first paint.
    @Nullable
    private static GpuTexture depth;
    @Nullable
    private static GpuTextureView depthView;
    @Nullable
    private static ProjectionMatrixBuffer projection;

    /**
     * All-zero colour, so pages are cleared to transparent.
     */
    private static final Vector4f CLEAR = new Vector4f();
    /**
     * Covers the page texture, 0 to 524 by 0 to 656 pixels (W and H times SCALE).
     */
    private static final Matrix4f ORTHO = new Matrix4f().setOrtho(0, W * SCALE, 0, H * SCALE, -1000, 1000);
    private static final SubmitNodeStorage PAGE_STORE = new SubmitNodeStorage();
    private static final SubmitBuffers PAGE_BUFFERS = new SubmitBuffers();

    private BookPages() {}

    /**
     * Whether the page is a left-hand one: odd indices, and any negative index.
     */
    static boolean leftHand(int index) {
        // Example: 0 and 2 are right-hand; 1 and −1 are left-hand.
        return index < 0 || index % 2 != 0;
    }

    /**
     * The page's texture if it is already painted, marking it as used this frame.
     * Never paints.
     */
    @Nullable
    static Identifier texture(int book, int index) {
        for (Page page : PAGES) {
            if (page.book == book && page.index == index) {
                page.used = frame;
                return page.id;
            }
        }
        return null;
    }

    /**
     * Paints each of the given pages of a book that is not already in the pool.
     * {@code text} may be null, in which case only the paper is drawn.
     */
    static void prepare(int book, @Nullable List<FormattedText> text, int... pages) {
        // Stamped before the lookups, so pages already pooled are marked used this call and take()
        // picks other slots first. When more than POOL pages are asked for at once, later ones can
        // evict earlier ones.
        frame++;
        for (int page : pages) {
            if (texture(book, page) == null) {
                paint(take(), book, text, page);
            }
        }
    }

    /** A new slot while the pool has room, otherwise the least recently used one. */
    private static Page take() {
        // A slot is registered with the texture manager once, on creation, and reused after that.
        if (PAGES.size() < POOL) {
            Page page = new Page(PAGES.size());
            Minecraft.getInstance().getTextureManager().register(page.id, page);
            PAGES.add(page);
            return page;
        }
        // Ties go to the earliest slot, since only a strictly older stamp replaces it.
        Page oldest = PAGES.get(0);
        for (Page page : PAGES) {
            if (page.used < oldest.used) {
                oldest = page;
            }
        }
        return oldest;
    }

    private static void paint(Page page, int book, @Nullable List<FormattedText> text, int index) {
        Minecraft mc = Minecraft.getInstance();
        // Ownership is recorded first, so texture() finds this page from now on.
        page.book = book;
        page.index = index;
        page.used = frame;
        boolean left = leftHand(index);

        // One depth texture serves every page.
        GpuDevice device = RenderSystem.getDevice();
        if (depth == null) {
            // Created once, at the same size as every page's colour target.
            depth = device.createTexture(() -> "Cinematic book page depth", 9,
                GpuFormat.D32_FLOAT, W * SCALE, H * SCALE, 1, 1);
            depthView = device.createTextureView(depth);
            projection = new ProjectionMatrixBuffer("Cinematic book page");
        }

        // Clears colour to transparent and depth to 1.0 (the far plane) before each paint.
        device.createCommandEncoder().clearColorAndDepthTextures(page.getTexture(), CLEAR, depth, 1.0);

        Matrix4fStack view = RenderSystem.getModelViewStack();
        // The model-view matrix is reset and the projection replaced for the page. The finally
        // block restores both even if drawing throws.
        view.pushMatrix();
        view.identity();
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(projection.getBuffer(ORTHO), ProjectionType.ORTHOGRAPHIC);
        try {
            PAGE_BUFFERS.begin(PAGE_STORE);
            SubmitBuffers buffers = PAGE_BUFFERS;
            // Everything is drawn in page units scaled up to texture pixels; left pages
            // use the paper mirrored in U.
            Matrix4f pose = new Matrix4f().scale(SCALE, SCALE, 1);
            // Left pages swap u0 and u1 to mirror the paper. 131 and 164 equal W and H, and
            // book.png is addressed as 256×256, so a right page spans u 26/256 to 157/256.
            float u0 = (left ? PAPER_U + 131 : PAPER_U) / 256f;
            float u1 = (left ? PAPER_U : PAPER_U + 131) / 256f;
            float v0 = PAPER_V / 256f, v1 = (PAPER_V + 164) / 256f;
            VertexConsumer paper = buffers.getBuffer(RenderTypes.text(BOOK));
            paper.addVertex(pose, 0, 0, 0).setColor(-1).setUv(u0, v0).setLight(LightCoordsUtil.FULL_BRIGHT);
            paper.addVertex(pose, 0, H, 0).setColor(-1).setUv(u0, v1).setLight(LightCoordsUtil.FULL_BRIGHT);
            paper.addVertex(pose, W, H, 0).setColor(-1).setUv(u1, v1).setLight(LightCoordsUtil.FULL_BRIGHT);
            paper.addVertex(pose, W, 0, 0).setColor(-1).setUv(u1, v0).setLight(LightCoordsUtil.FULL_BRIGHT);

            // Pages with a negative index, or past the end of the text, get paper only, with no
            // page number.
            if (text != null && index >= 0 && index < text.size()) {
                Font font = mc.font;
                List<FormattedCharSequence> lines = font.split(text.get(index), TEXT_W);
                // Left pages start their text 3px further left.
                int x = left ? TEXT_X - 3 : TEXT_X;
                // Lines past LINES are dropped. Line i sits at y 22 + 9i, so the last drawn line
                // is at 139.
                for (int i = 0; i < Math.min(LINES, lines.size()); i++) {
                    Labels.draw(font, lines.get(i), x, TEXT_Y + i * 9, INK, false, pose, buffers,
                        Font.DisplayMode.NORMAL, 0, LightCoordsUtil.FULL_BRIGHT);
                }
                // Numbers are one-based: index 0 shows "1". The number is centred at (131 − width)
                // / 2, 13px above the bottom.
                String number = String.valueOf(index + 1);
                Labels.draw(font, number, (W - font.width(number)) / 2f, H - 13, PAGE_NUMBER, false, pose, buffers,
                    Font.DisplayMode.NORMAL, 0, LightCoordsUtil.FULL_BRIGHT);
            }

            // Paper and text go into PAGE_STORE before the frame is prepared from it.
            buffers.submit(PAGE_STORE);
            // Inside this block, the local frame shadows the static frame counter. The pass gets
            // no clear values because both attachments were cleared above.
            try (
                FeatureRenderDispatcher.PreparedFrame frame = mc.gameRenderer.featureRenderDispatcher()
                    .prepareFrame(PAGE_STORE);
                RenderPass pass = device.createCommandEncoder().createRenderPass(
                    () -> "Cinematic book page", page.getTextureView(), Optional.empty(), depthView, OptionalDouble.empty())

            ) {
                RenderSystem.bindDefaultUniforms(pass);
                FeatureRenderDispatcher.renderAllFeatures(pass, frame);
            }
        } finally {
            view.popMatrix();
            RenderSystem.restoreProjectionMatrix();
        }
    }

    /**
     * Forgets what each slot holds, so every page is painted again the next time it is
     * asked for.
     */
    static void forget() {
        for (Page page : PAGES) {
            // MIN_VALUE marks a slot as holding no page. Textures and used stamps stay, so slots
            // are repainted rather than recreated.
            page.book = Integer.MIN_VALUE;
            page.index = Integer.MIN_VALUE;
        }
    }

    /**
     * One pooled slot: a colour texture at page size whose contents are replaced each time the
     * slot is repainted.
     */
    private static final class Page extends AbstractTexture {
        final Identifier id;
        int book = Integer.MIN_VALUE;
        int index = Integer.MIN_VALUE;
        long used;

        Page(int slot) {
            // A render target the page is painted into, sampled with nearest filtering.
            GpuDevice device = RenderSystem.getDevice();
            this.texture = device.createTexture(() -> "Cinematic book page", 13,
                GpuFormat.RGBA8_UNORM, W * SCALE, H * SCALE, 1, 1);
            // Nearest filtering keeps the 4× upscaled pixels hard-edged; clamp-to-edge stops
            // sampling past the border.
            this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
            this.textureView = device.createTextureView(this.texture);
            // Ids run from selvitec:cinematic/book_page/0 to book_page/7.
            this.id = Cinematic.id("book_page/" + slot);
        }
    }
}
