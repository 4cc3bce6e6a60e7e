package com.selvitec.arcana.render.item;

import com.selvitec.arcana.render.Point;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The geometry of an open book, as the points PlaywrightRenderer draws: two covers joined by a
 * rounded binding, a stack of pages on each cover, a page that turns while the book is opened
 * further or closed, and optional rows of runes on the open pages.
 * <p>
 * Book space: the spine runs up the Y axis from 0 to cover_height, the book opens towards +Z.
 * front_cover_open_angle is each cover's angle from lying flat, so 0 is a book opened flat and
 * 90 a closed one. percentage_page_open is the share of the pages lying on the front cover.
 */
public class BookRender {

    /**
     * The values an animation can move.
     */
    public enum TRANSFORMABLE {
        open_angle, open_percentage
    }

    /**
     * Moves a value from from to to by speed each tick.
     */
    public record Animation(float from, float to, float speed) {
    }

    private static final float COVER_WIDTH = 1.0f;
    private static final float COVER_THICKNESS = 0.04f;
    private static final float PAGE_BLOCK_THICKNESS = 0.2f;
    private static final float PAGE_MARGIN = 0.03f;
    private static final float GLYPH = 0.07f;
    private static final float GLYPH_STEP = 0.1f;
    /**
     * Runes are drawn from the 24 textures of the rune font.
     */
    private static final int RUNE_COUNT = 24;
    /**
     * Places a page's sections at these fractions of its width; the ones near the spine rise a
     * little, as the pages of an open book curl up from the binding.
     */
    private static final float[] PAGE_SECTIONS = {0f, 0.1f, 0.3f, 0.65f, 1f};

    public boolean renderingChars = false;

    public ArrayList<Point> frontPageStack = new ArrayList<>();
    public ArrayList<Point> backPageStack = new ArrayList<>();
    public ArrayList<Point> frontCover = new ArrayList<>();
    public ArrayList<Point> backCover = new ArrayList<>();
    public ArrayList<Point> binding = new ArrayList<>();
    public List<ArrayList<Point>> turningPages = new ArrayList<>();

    public ArrayList<Point> frontCharacterLocations = new ArrayList<>();
    public ArrayList<Point> backCharacterLocations = new ArrayList<>();
    public ArrayList<Integer> frontCharIndices = new ArrayList<>();
    public ArrayList<Integer> backCharIndices = new ArrayList<>();
    public List<ArrayList<Point>> frontPageFlipCharacterLocations = new ArrayList<>();
    public List<ArrayList<Point>> backPageFlipCharacterLocations = new ArrayList<>();
    public List<ArrayList<Integer>> turningPageChars = new ArrayList<>();

    /**
     * The number of samples along the rounded binding.
     */
    public int binding_quality = 4;
    public float cover_height = 1.4f;
    public float front_cover_open_angle = 30f;
    public float percentage_page_open = 0.5f;

    public Map<TRANSFORMABLE, Animation> animations = new EnumMap<>(TRANSFORMABLE.class);

    /**
     * The tick animateTick last stepped, so a second call within one tick does nothing.
     */
    private long lastTick = Long.MIN_VALUE;

    public BookRender() {
        calculatePoints();
    }

    public static float[] darken(float[] rgba) {
        return darken(rgba, 0.7f);
    }

    /**
     * Scales red, green and blue by factor and keeps alpha.
     */
    public static float[] darken(float[] rgba, float factor) {
        return new float[]{rgba[0] * factor, rgba[1] * factor, rgba[2] * factor, rgba[3]};
    }

    /**
     * Restarts the animation of t, beginning at from; the value jumps to from at once.
     */
    public void startAnimation(TRANSFORMABLE t, float from, float to, float speed) {
        animations.put(t, new Animation(from, to, Math.abs(speed)));
        set(t, from);
    }

    /**
     * Steps every running animation by its speed and rebuilds the points. An animation that has
     * reached its target ends.
     */
    public void animateTick(long tick) {
        if (tick == lastTick) {
            return;
        }
        lastTick = tick;
        if (animations.isEmpty()) {
            return;
        }
        for (TRANSFORMABLE t : new ArrayList<>(animations.keySet())) {
            Animation animation = animations.get(t);
            float value = get(t);
            float remaining = animation.to() - value;
            if (Math.abs(remaining) <= animation.speed()) {
                set(t, animation.to());
                animations.remove(t);
            } else {
                set(t, value + Math.signum(remaining) * animation.speed());
            }
        }
        calculatePoints();
    }

    private float get(TRANSFORMABLE t) {
        return t == TRANSFORMABLE.open_angle ? front_cover_open_angle : percentage_page_open;
    }

    private void set(TRANSFORMABLE t, float value) {
        if (t == TRANSFORMABLE.open_angle) {
            front_cover_open_angle = value;
        } else {
            percentage_page_open = value;
        }
    }

    /**
     * Rebuilds every point list from the angle, the page share and the flags.
     */
    public void calculatePoints() {
        float a = (float) Math.toRadians(front_cover_open_angle);
        float h = cover_height;
        float share = Math.max(0f, Math.min(1f, percentage_page_open));
        // The covers hinge either side of the page block.
        float hinge = PAGE_BLOCK_THICKNESS / 2f + 0.005f;

        // Front cover: on the +X side, running along (cos a, 0, sin a); its inside faces the
        // pages along (-sin a, 0, cos a). The back cover mirrors it in X.
        float[] frontDir = {(float) Math.cos(a), 0, (float) Math.sin(a)};
        float[] frontIn = {-(float) Math.sin(a), 0, (float) Math.cos(a)};
        float[] backDir = {-frontDir[0], 0, frontDir[2]};
        float[] backIn = {-frontIn[0], 0, frontIn[2]};
        float[] frontHinge = {hinge, 0, 0};
        float[] backHinge = {-hinge, 0, 0};

        frontCover = cover(frontHinge, frontDir, frontIn, h);
        backCover = cover(backHinge, backDir, backIn, h);
        binding = binding(frontHinge, frontIn, backHinge, backIn, h);

        float frontThickness = Math.max(0.005f, PAGE_BLOCK_THICKNESS * share);
        float backThickness = Math.max(0.005f, PAGE_BLOCK_THICKNESS * (1 - share));
        frontPageStack = pageStack(frontHinge, frontDir, frontIn, frontThickness, h);
        backPageStack = pageStack(backHinge, backDir, backIn, backThickness, h);

        frontCharacterLocations = new ArrayList<>();
        backCharacterLocations = new ArrayList<>();
        frontCharIndices = new ArrayList<>();
        backCharIndices = new ArrayList<>();
        if (renderingChars) {
            glyphs(frontCharacterLocations, add(frontHinge, scale(frontIn, frontThickness + 0.002f)), frontDir, h);
            glyphs(backCharacterLocations, add(backHinge, scale(backIn, backThickness + 0.002f)), backDir, h);
            // A fixed seed keeps the text the same from frame to frame.
            fillIndices(frontCharIndices, frontCharacterLocations.size() / 4, new Random(7));
            fillIndices(backCharIndices, backCharacterLocations.size() / 4, new Random(11));
        }

        turningPages = new ArrayList<>();
        frontPageFlipCharacterLocations = new ArrayList<>();
        backPageFlipCharacterLocations = new ArrayList<>();
        turningPageChars = new ArrayList<>();
        Animation pages = animations.get(TRANSFORMABLE.open_percentage);
        if (pages != null && pages.to() != pages.from()) {
            // While the page share changes, one page turns: from the back stack to the front one
            // when the share grows, the other way when it shrinks.
            float progress = Math.max(0f, Math.min(1f, (percentage_page_open - pages.from()) / (pages.to() - pages.from())));
            float start = pages.to() > pages.from() ? (float) Math.PI - a : a;
            float end = pages.to() > pages.from() ? a : (float) Math.PI - a;
            float angle = start + (end - start) * progress;
            float[] dir = {(float) Math.cos(angle), 0, (float) Math.sin(angle)};
            float[] normal = {-(float) Math.sin(angle), 0, (float) Math.cos(angle)};
            float[] base = {0, 0, PAGE_BLOCK_THICKNESS / 2f};
            float width = COVER_WIDTH - 0.05f;
            ArrayList<Point> page = new ArrayList<>();
            for (float f : new float[]{0f, 1f}) {
                float[] p = add(base, scale(dir, f * width));
                page.add(point(p, PAGE_MARGIN));
                page.add(point(p, h - PAGE_MARGIN));
            }
            turningPages.add(page);
            ArrayList<Point> front = new ArrayList<>();
            ArrayList<Point> back = new ArrayList<>();
            ArrayList<Integer> chars = new ArrayList<>();
            if (renderingChars) {
                glyphs(front, add(base, scale(normal, 0.002f)), dir, h);
                glyphs(back, add(base, scale(normal, -0.002f)), dir, h);
                fillIndices(chars, front.size() / 4, new Random(13));
            }
            frontPageFlipCharacterLocations.add(front);
            backPageFlipCharacterLocations.add(back);
            turningPageChars.add(chars);
        }
    }

    /**
     * Points 0 to 3 go round the inner face (hinge at the foot, hinge at the head, tip at the
     * head, tip at the foot), points 4 to 7 the same corners of the outer face.
     */
    private static ArrayList<Point> cover(float[] hinge, float[] dir, float[] in, float h) {
        float[] outHinge = add(hinge, scale(in, -COVER_THICKNESS));
        float[] tip = add(hinge, scale(dir, COVER_WIDTH));
        float[] outTip = add(outHinge, scale(dir, COVER_WIDTH));
        ArrayList<Point> points = new ArrayList<>();
        points.add(point(hinge, 0));
        points.add(point(hinge, h));
        points.add(point(tip, h));
        points.add(point(tip, 0));
        points.add(point(outHinge, 0));
        points.add(point(outHinge, h));
        points.add(point(outTip, h));
        points.add(point(outTip, 0));
        return points;
    }

    /**
     * Points 0 to 3: the front hinge, inner and outer, at the foot and head; 4 to 7 the same at
     * the back hinge. Then four points per sample of the rounded spine behind the pages, from the
     * back cover round to the front one: inner foot, outer foot, inner head, outer head.
     */
    private ArrayList<Point> binding(float[] frontHinge, float[] frontIn, float[] backHinge, float[] backIn, float h) {
        ArrayList<Point> points = new ArrayList<>();
        float[] frontOut = add(frontHinge, scale(frontIn, -COVER_THICKNESS));
        float[] backOut = add(backHinge, scale(backIn, -COVER_THICKNESS));
        points.add(point(frontHinge, 0));
        points.add(point(frontHinge, h));
        points.add(point(frontOut, 0));
        points.add(point(frontOut, h));
        points.add(point(backHinge, 0));
        points.add(point(backHinge, h));
        points.add(point(backOut, 0));
        points.add(point(backOut, h));
        float radius = frontHinge[0];
        for (int k = 0; k <= binding_quality; k++) {
            // From the back hinge (angle 0) behind the pages to the front hinge (angle pi).
            double phi = Math.PI * (k + 1) / (binding_quality + 2);
            float[] u = {-(float) Math.cos(phi), 0, -(float) Math.sin(phi)};
            float[] inner = scale(u, radius);
            float[] outer = scale(u, radius + COVER_THICKNESS);
            points.add(point(inner, 0));
            points.add(point(outer, 0));
            points.add(point(inner, h));
            points.add(point(outer, h));
        }
        return points;
    }

    /**
     * One cross-section of four points per entry of PAGE_SECTIONS, from the spine to the
     * fore-edge: on the cover at the head, on the cover at the foot, on the top page at the foot,
     * on the top page at the head.
     */
    private static ArrayList<Point> pageStack(float[] hinge, float[] dir, float[] in, float thickness, float h) {
        ArrayList<Point> points = new ArrayList<>();
        float width = COVER_WIDTH - 0.05f;
        for (float f : PAGE_SECTIONS) {
            float curl = thickness * 0.4f * (1 - f) * (1 - f);
            float[] bottom = add(hinge, scale(dir, f * width));
            float[] top = add(bottom, scale(in, thickness + curl));
            points.add(point(bottom, h - PAGE_MARGIN));
            points.add(point(bottom, PAGE_MARGIN));
            points.add(point(top, PAGE_MARGIN));
            points.add(point(top, h - PAGE_MARGIN));
        }
        return points;
    }

    /**
     * Rows of glyph quads on a page whose spine edge runs up through origin and whose width runs
     * along dir. Each glyph is four points: top left, bottom left, bottom right, top right.
     */
    private static void glyphs(ArrayList<Point> out, float[] origin, float[] dir, float h) {
        float width = COVER_WIDTH - 0.05f;
        int columns = (int) ((width - 2 * PAGE_MARGIN - 0.05f) / GLYPH_STEP);
        int rows = (int) ((h - 4 * PAGE_MARGIN) / GLYPH_STEP);
        for (int row = 0; row < rows; row++) {
            float top = h - 2 * PAGE_MARGIN - row * GLYPH_STEP;
            for (int column = 0; column < columns; column++) {
                float left = PAGE_MARGIN + 0.05f + column * GLYPH_STEP;
                float[] l = add(origin, scale(dir, left));
                float[] r = add(origin, scale(dir, left + GLYPH));
                out.add(point(l, top));
                out.add(point(l, top - GLYPH));
                out.add(point(r, top - GLYPH));
                out.add(point(r, top));
            }
        }
    }

    private static void fillIndices(ArrayList<Integer> out, int count, Random random) {
        for (int i = 0; i < count; i++) {
            out.add(random.nextInt(RUNE_COUNT));
        }
    }

    private static float[] add(float[] p, float[] q) {
        return new float[]{p[0] + q[0], p[1] + q[1], p[2] + q[2]};
    }

    private static float[] scale(float[] p, float s) {
        return new float[]{p[0] * s, p[1] * s, p[2] * s};
    }

    private static Point point(float[] p, float y) {
        return new Point(p[0], y, p[2]);
    }

    /**
     * A copy between last (partial 0) and this book (partial 1), for drawing between ticks.
     * Lists whose sizes differ, such as a page that only one of the two has, are taken from this
     * book. With no last book this book itself is returned.
     */
    public BookRender partial(BookRender last, float partial) {
        if (last == null) {
            return this;
        }
        BookRender out = clone();
        out.front_cover_open_angle = last.front_cover_open_angle + (front_cover_open_angle - last.front_cover_open_angle) * partial;
        out.percentage_page_open = last.percentage_page_open + (percentage_page_open - last.percentage_page_open) * partial;
        out.frontPageStack = blend(last.frontPageStack, frontPageStack, partial);
        out.backPageStack = blend(last.backPageStack, backPageStack, partial);
        out.frontCover = blend(last.frontCover, frontCover, partial);
        out.backCover = blend(last.backCover, backCover, partial);
        out.binding = blend(last.binding, binding, partial);
        out.frontCharacterLocations = blend(last.frontCharacterLocations, frontCharacterLocations, partial);
        out.backCharacterLocations = blend(last.backCharacterLocations, backCharacterLocations, partial);
        out.turningPages = blendAll(last.turningPages, turningPages, partial);
        out.frontPageFlipCharacterLocations = blendAll(last.frontPageFlipCharacterLocations, frontPageFlipCharacterLocations, partial);
        out.backPageFlipCharacterLocations = blendAll(last.backPageFlipCharacterLocations, backPageFlipCharacterLocations, partial);
        return out;
    }

    private static ArrayList<Point> blend(ArrayList<Point> from, ArrayList<Point> to, float partial) {
        if (from == null || from.size() != to.size()) {
            return copy(to);
        }
        ArrayList<Point> out = new ArrayList<>(to.size());
        for (int i = 0; i < to.size(); i++) {
            out.add(to.get(i).partial(from.get(i), partial));
        }
        return out;
    }

    private static List<ArrayList<Point>> blendAll(List<ArrayList<Point>> from, List<ArrayList<Point>> to, float partial) {
        List<ArrayList<Point>> out = new ArrayList<>(to.size());
        for (int i = 0; i < to.size(); i++) {
            out.add(from != null && i < from.size() ? blend(from.get(i), to.get(i), partial) : copy(to.get(i)));
        }
        return out;
    }

    private static ArrayList<Point> copy(ArrayList<Point> points) {
        ArrayList<Point> out = new ArrayList<>(points.size());
        for (Point p : points) {
            out.add(p.clone());
        }
        return out;
    }

    private static List<ArrayList<Point>> copyAll(List<ArrayList<Point>> lists) {
        List<ArrayList<Point>> out = new ArrayList<>(lists.size());
        for (ArrayList<Point> points : lists) {
            out.add(copy(points));
        }
        return out;
    }

    /**
     * A deep copy: points, indices and running animations are not shared with this book.
     */
    @Override
    public BookRender clone() {
        BookRender out = new BookRender(false);
        out.renderingChars = renderingChars;
        out.binding_quality = binding_quality;
        out.cover_height = cover_height;
        out.front_cover_open_angle = front_cover_open_angle;
        out.percentage_page_open = percentage_page_open;
        out.animations = new EnumMap<>(TRANSFORMABLE.class);
        out.animations.putAll(animations);
        out.lastTick = lastTick;
        out.frontPageStack = copy(frontPageStack);
        out.backPageStack = copy(backPageStack);
        out.frontCover = copy(frontCover);
        out.backCover = copy(backCover);
        out.binding = copy(binding);
        out.turningPages = copyAll(turningPages);
        out.frontCharacterLocations = copy(frontCharacterLocations);
        out.backCharacterLocations = copy(backCharacterLocations);
        out.frontCharIndices = new ArrayList<>(frontCharIndices);
        out.backCharIndices = new ArrayList<>(backCharIndices);
        out.frontPageFlipCharacterLocations = copyAll(frontPageFlipCharacterLocations);
        out.backPageFlipCharacterLocations = copyAll(backPageFlipCharacterLocations);
        out.turningPageChars = new ArrayList<>();
        for (ArrayList<Integer> chars : turningPageChars) {
            out.turningPageChars.add(new ArrayList<>(chars));
        }
        return out;
    }

    /**
     * For clone, which fills every field itself.
     */
    private BookRender(boolean calculate) {
        if (calculate) {
            calculatePoints();
        }
    }
}
