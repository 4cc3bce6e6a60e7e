package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * A book in the world that can lie shut or open at a spread and turn its pages. In its own units
 * a page is {@link #PAGE_W} across and {@link #PAGE_H} tall, the cover {@link #THICK} thick; the
 * spine runs along the origin, the right page lies at positive x and the left at negative x,
 * and a shut book lies on the right half. {@link #place} sets those three axes in the world.
 */
public final class OpenBook {
    static final double PAGE_W = 0.414, PAGE_H = 0.5287, THICK = 0.056;
    /** Seconds a page takes to turn, and between pages in a riffle. */
    private static final double TURN = 0.45, RIFFLE_STEP = 0.06;
    private static final int RIFFLE_PAGES = 5;
    /** A plain leather cover from the enchanting book, when no look is given. */
    private static final Look PLAIN = new Look("entity/enchantment/enchanting_table_book",
            0.3f, 0.0f, 0.35f, 0.5f, 0.0f, 0.0f, 0.3f, 0.5f);
    /** Each book read gets its own number, so its pages are kept apart in the page pool. */
    private static int books;

    /** Where the cover art comes from: a block-atlas sprite and the spine's and cover's rectangles in it. */
    public record Look(String texture, float spineU0, float spineV0, float spineU1, float spineV1,
                       float coverU0, float coverV0, float coverU1, float coverV1) {}

    /** Which half of the open book. */
    public enum Side { NONE, LEFT, RIGHT }

    /** What a turn did. */
    public enum Turn { YES, NO_PAGE, BUSY }

    @Nullable public Look look;
    /** The spread shown: 0 holds pages 0 (right), n holds pages 2n-1 and 2n; negative means never opened. */
    public int spread = -1;
    /** 0 lying open, 1 shut. */
    public double fold;
    /** Whether the book is closing, so turns and riffles stop. */
    public boolean closing;

    private Vec3 origin = Vec3.ZERO, across = new Vec3(1, 0, 0), along = new Vec3(0, 0, -1), normal = new Vec3(0, 1, 0);
    private final int id = ++books;
    private List<FormattedText> pages = List.of();
    @Nullable private ItemStack read;
    private int turnFrom;
    private double turnAt = -10, riffleAt = -10;
    /** How far the hovered page's corner lifts, per side. */
    private double liftLeft, liftRight;

    /** Sets the world axes: origin on the spine, across toward the right page, along up the page, normal out of it. */
    public void place(Vec3 origin, Vec3 across, Vec3 along, Vec3 normal) {
        this.origin = origin;
        this.across = across;
        this.along = along;
        this.normal = normal;
    }

    /** A point in the book's own units. */
    public Vec3 at(double x, double y, double z) {
        return origin.add(across.scale(x)).add(along.scale(y)).add(normal.scale(z));
    }

    public void openAt(int spread) {
        this.spread = Math.max(0, spread);
        turnAt = -10;
    }

    /** Takes the text of a written or writable book; other items leave the pages blank. */
    public void read(ItemStack stack) {
        if (read != null && ItemStack.isSameItemSameComponents(read, stack)) return;
        read = stack.copy();
        List<FormattedText> text = new ArrayList<>();
        WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        WritableBookContent writable = stack.get(DataComponents.WRITABLE_BOOK_CONTENT);
        if (written != null) for (Filterable<Component> page : written.pages()) text.add(page.raw());
        else if (writable != null) for (Filterable<String> page : writable.pages()) text.add(FormattedText.of(page.raw()));
        pages = text;
        BookPages.forget();
    }

    public int pageCount() {
        return pages.size();
    }

    /** The last spread that still shows a page. */
    private int lastSpread() {
        return Math.max(0, pageCount() / 2);
    }

    public boolean turning() {
        return Scene.clock() - turnAt < TURN;
    }

    /** Turns one spread forward ({@code dir} 1) or back (-1). */
    public Turn turn(int dir) {
        if (turning() || closing || spread < 0) return Turn.BUSY;
        int next = spread + Integer.signum(dir);
        if (next < 0 || next > lastSpread()) return Turn.NO_PAGE;
        turnFrom = spread;
        spread = next;
        turnAt = Scene.clock();
        return Turn.YES;
    }

    /** Goes to a spread another hand chose, with a single turn's motion. */
    public void follow(int spread) {
        if (spread == this.spread || this.spread < 0) return;
        turnFrom = this.spread;
        this.spread = Math.max(0, Math.min(lastSpread(), spread));
        turnAt = Scene.clock();
    }

    /** A quick flutter of pages starting at the given clock time. */
    public void riffle(double at) {
        riffleAt = at;
    }

    /** Eases the hovered page's corner up, and the other down; nothing lifts outside work. */
    public void settle(Side hover, boolean active, double dt) {
        liftLeft = Anim.approach(liftLeft, active && hover == Side.LEFT ? 1 : 0, 10, dt);
        liftRight = Anim.approach(liftRight, active && hover == Side.RIGHT ? 1 : 0, 10, dt);
    }

    /** Paints the pages now showing and those a turn uncovers. */
    public void preparePages() {
        if (spread < 0) return;
        int right = 2 * spread, left = right - 1;
        BookPages.prepare(id, pages, left, right, left - 2, right + 2);
    }

    /** The world centre of a page. */
    public Vec3 pageCenter(boolean left) {
        return at(left ? -PAGE_W / 2 : PAGE_W / 2, 0, THICK / 2);
    }

    /** Which page the cursor is over. */
    public Side under() {
        if (spread < 0 || fold > 0.5) return Side.NONE;
        Vec3 hit = Picking.cursorOnPlane(origin, normal.normalize());
        if (hit == null) return Side.NONE;
        Vec3 rel = hit.subtract(origin);
        double x = rel.dot(across) / across.lengthSqr(), y = rel.dot(along) / along.lengthSqr();
        if (Math.abs(y) > PAGE_H / 2 || Math.abs(x) > PAGE_W) return Side.NONE;
        return x < 0 ? Side.LEFT : Side.RIGHT;
    }

    /** The lower outer corner of a page, where a hand takes it to turn. */
    public Vec3 corner(boolean left) {
        return at((left ? -1 : 1) * PAGE_W * 0.85, -PAGE_H * 0.4, THICK + 0.02 * (left ? liftLeft : liftRight));
    }

    /** The free edge of the left cover as it folds over onto the right. */
    public Vec3 foldCorner() {
        double a = fold * Math.PI;
        return at(-PAGE_W * Math.cos(a), -PAGE_H * 0.4, THICK + PAGE_W * Math.sin(a));
    }

    /** Progress of the running turn, 0 to 1, or -1. */
    private double turnProgress() {
        double t = (Scene.clock() - turnAt) / TURN;
        return t >= 0 && t <= 1 ? Anim.inOutSine(t) : -1;
    }

    /** The turning page's free corner: over the spine from one side to the other. */
    private Vec3 turningCorner(double k, boolean forward) {
        double a = (forward ? k : 1 - k) * Math.PI;
        return at(PAGE_W * 0.85 * Math.cos(a), -PAGE_H * 0.4, THICK + PAGE_W * 0.85 * Math.sin(a));
    }

    /** While a page turns, the right hand carries its corner and the left waits at its page; null otherwise. */
    public @Nullable Vec3[] turningHands() {
        double k = turnProgress();
        if (k < 0) return null;
        return new Vec3[]{turningCorner(k, spread > turnFrom), corner(true)};
    }

    public void render(PoseStack pose, MultiBufferSource buffers, Vec3 cam, int light) {
        Look cover = look != null ? look : PLAIN;
        TextureAtlasSprite sprite = Fx.sprite(cover.texture());
        VertexConsumer atlas = Fx.atlas(buffers);
        Matrix4f m = pose.last().pose();
        double a = fold * Math.PI;
        // The right cover lies flat; the left one folds over it about the spine.
        Vec3 leftEdge = new Vec3(-PAGE_W * Math.cos(a), 0, PAGE_W * Math.sin(a));
        quad(atlas, m, cam, light, sprite, cover, new Vec3(0, 0, 0), new Vec3(PAGE_W, 0, 0), true);
        quad(atlas, m, cam, light, sprite, cover, leftEdge, new Vec3(0, 0, 0), true);
        quad(atlas, m, cam, light, sprite, cover, new Vec3(0, 0, 0), new Vec3(0, 0, THICK), false);
        if (spread < 0 || fold > 0.98) return;
        // The pages, lying on the covers, each textured with its painted page when there is one.
        int right = 2 * spread, left = right - 1;
        double k = turnProgress();
        if (k >= 0) {
            // The turning leaf: the old right page going over, or the old left page coming back.
            boolean forward = spread > turnFrom;
            page(buffers, m, cam, light, forward ? right - 2 : right + 1, arc(forward ? k : 1 - k));
        }
        // A riffle flutters a few leaves over from the right, one after another.
        for (int i = 0; i < RIFFLE_PAGES && !closing; i++) {
            double r = (Scene.clock() - riffleAt - i * RIFFLE_STEP) / TURN;
            if (r > 0 && r < 1) page(buffers, m, cam, light, left, arc(Anim.inOutSine(r)));
        }
        page(buffers, m, cam, light, right, new Vec3(PAGE_W, 0, 0));
        page(buffers, m, cam, light, left, leftEdge);
    }

    /** A leaf's free edge, {@code k} of the way over the spine from the right. */
    private static Vec3 arc(double k) {
        return new Vec3(PAGE_W * Math.cos(k * Math.PI), 0, PAGE_W * Math.sin(k * Math.PI));
    }

    /** One page from the spine out to {@code edge} (in book units), a little above the cover. */
    private void page(MultiBufferSource buffers, Matrix4f m, Vec3 cam, int light, int index, Vec3 edge) {
        Identifier texture = BookPages.texture(id, index);
        if (texture == null) return;
        VertexConsumer vc = buffers.getBuffer(RenderTypes.entityCutout(texture));
        boolean leftHand = BookPages.leftHand(index);
        Vec3 lift = new Vec3(0, 0, THICK * 0.9);
        Vec3[] corners = {lift.add(0, -PAGE_H / 2, 0), lift.add(edge).add(0, -PAGE_H / 2, 0),
                lift.add(edge).add(0, PAGE_H / 2, 0), lift.add(0, PAGE_H / 2, 0)};
        float[][] uv = leftHand ? new float[][]{{1, 1}, {0, 1}, {0, 0}, {1, 0}} : new float[][]{{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        emit(vc, m, cam, light, corners, uv);
    }

    /** One cover panel from {@code from} to {@code to} (book units along x and z), the full page height. */
    private void quad(VertexConsumer vc, Matrix4f m, Vec3 cam, int light, TextureAtlasSprite sprite, Look look,
                      Vec3 from, Vec3 to, boolean cover) {
        Vec3[] corners = {from.add(0, -PAGE_H / 2, 0), to.add(0, -PAGE_H / 2, 0), to.add(0, PAGE_H / 2, 0), from.add(0, PAGE_H / 2, 0)};
        float u0 = cover ? look.coverU0() : look.spineU0(), u1 = cover ? look.coverU1() : look.spineU1();
        float v0 = cover ? look.coverV0() : look.spineV0(), v1 = cover ? look.coverV1() : look.spineV1();
        float[][] uv = {{sprite.getU(u0), sprite.getV(v1)}, {sprite.getU(u1), sprite.getV(v1)},
                {sprite.getU(u1), sprite.getV(v0)}, {sprite.getU(u0), sprite.getV(v0)}};
        emit(vc, m, cam, light, corners, uv);
    }

    /** A quad given in book units, both windings, so it shows from either side. */
    private void emit(VertexConsumer vc, Matrix4f m, Vec3 cam, int light, Vec3[] corners, float[][] uv) {
        Vec3 n = normal.normalize();
        for (int[] order : new int[][]{{0, 1, 2, 3}, {3, 2, 1, 0}}) {
            for (int i : order) {
                Vec3 p = at(corners[i].x, corners[i].y, corners[i].z).subtract(cam);
                vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(255, 255, 255, 255)
                        .setUv(uv[i][0], uv[i][1]).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                        .setNormal((float) n.x, (float) n.y, (float) n.z);
            }
        }
    }
}
