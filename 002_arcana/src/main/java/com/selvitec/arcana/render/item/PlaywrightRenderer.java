/*
 * Draws a book model for the Playwright item from solid geometry and optional rune glyphs, on both
 * the item-model submit path and an entity-aware immediate path. Both paths pick a colour set with
 * getColorSet and build a fresh BookRender whose calculatePoints fills its point lists. They then
 * call one of two renderBook overloads, which push the pose, translate, apply three axis rotations
 * and a uniform scale, and emit page stacks, covers, binding and turning pages with one render
 * type. If the BookRender renders characters, renderBook then draws rune glyphs grouped by
 * texture. The MultiBufferSource overloads write straight into buffers and offer batches for
 * ending, while the RenderBufferWrapper overloads hand the work to submit callbacks; rune render
 * types are cached in one static array shared by all instances.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.item.playwright.Playwright;
import com.selvitec.arcana.platform.client.extensions.IClientItemExtensions;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.IEntityAwareRenderer;
import com.selvitec.arcana.render.Point;
import com.selvitec.arcana.render.RenderBufferWrapper;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.entity.RenderPlaywrightEntity;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

import static com.selvitec.arcana.render.Point.addPointAt;

/**
 * Instances carry a fixed transform that only submit uses; render picks its own values for each
 * display context.
 */
public class PlaywrightRenderer implements IClientItemExtensions, IEntityAwareRenderer, SpecialModelRenderer<MagicalItemRenderState> {

    /**
     * Components are channel/255 in 0..1, so 0xAD/255 is about 0.678, and alpha is 1. getColorSet
     * returns these arrays themselves, not copies, so writing into one changes every book drawn
     * with that palette afterwards.
     */
    public static float[] playwright_cover = new float[] {0xC4/255f, 0xAA/255f, 0x95/255f, 1f};
    public static float[] playwright_pages = new float[] {69/255f, 5/255f, 171/255f, 1f};
    public static float[] playwright_text = new float[] {100/255f, 49/255f, 181/255f, 1f};
    public static float[] playwright_circle = new float[] {0xAD/255f, 0x7A/255f, 1f, 1f};

    /**
     * Second palette, chosen when the fiction component's style is negative; text and circle hold
     * equal values in separate arrays.
     */
    public static float[] abyssal_cover = new float[] {.0f, 0.2f, 0.25f, 1f};
    public static float[] abyssal_pages = new float[] {0x5A/255f, 0x5A/255f, 0x5A/255f, 1f};
    public static float[] abyssal_text = new float[] {100/255f, 255/255f, 255/255f, 1f};
    public static float[] abyssal_circle = new float[] {100/255f, 255/255f, 255/255f, 1f};

    /**
     * One character render type per entry of RenderPlaywrightEntity.rune_loc, in the same order,
     * so a rune number indexes it directly; null until text is first drawn.
     */
    private static RenderType[] runeRenderTypes;

    /**
     * Transform used only by submit: translation, then the angles handed to renderBook for the X,
     * Y and Z axes, then the uniform scale.
     */
    private final double renderX,renderY,renderZ;
    private final float renderXR, renderYR, renderZR, renderSize;
    /**
     * Copied into BookRender.renderingChars by submit, so it decides whether that path draws rune
     * glyphs.
     */
    private final boolean renderText;

    /**
     * These defaults equal the values render starts from before its per-context overrides:
     * position (0, 1, 0.5), angles 90, 45, 0, size 0.4, no text.
     */
    public PlaywrightRenderer() {
        this(0,1, 0.5, 90, 45f, 0, .4f, false);
    }

    /**
     * Builds the same renderer as the no-argument constructor; the dispatcher and model set are
     * not stored.
     */
    public PlaywrightRenderer(BlockEntityRenderDispatcher context, EntityModelSet entityModelSet) {
        this();
    }

    /**
     * Same as the full constructor with text turned off.
     */
    public PlaywrightRenderer(double renderx, double rendery, double renderz,
                              float renderxr, float renderyr, float renderzr,
                              float rendersize) {
        this(renderx,rendery,renderz,renderxr,renderyr,renderzr,rendersize, false);
    }

    public PlaywrightRenderer(double renderx, double rendery, double renderz,
                              float renderxr, float renderyr, float renderzr,
                              float rendersize, boolean renderText) {
        this.renderX = renderx;
        this.renderY = rendery;
        this.renderZ = renderz;
        this.renderXR = renderxr;
        this.renderYR = renderyr;
        this.renderZR = renderzr;
        this.renderSize = rendersize;
        this.renderText = renderText;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState itemRenderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        // A null state, or one whose render flag is false (any item that is not a Playwright),
        // draws nothing.
        if(itemRenderState != null && itemRenderState.render) {
            // The Playwright palette is chosen when the stack has no fiction component or its
            // style is zero or more; a negative style selects the abyssal one. Item colours found
            // by getColorSet can still replace either.
            float[][] colorset = getColorSet(itemRenderState.stack,
                    !itemRenderState.stack.has(DataComponents.FICTION_COMPONENT.get())
                    || itemRenderState.stack.get(DataComponents.FICTION_COMPONENT.get()).style >= 0);

            // The set's first entry is passed as the cover colour, the second as the pages colour
            // and the third as the text colour; the fourth, circle, entry is not passed. A new
            // BookRender is built on every call, so the points are recomputed each time.
            renderBook(renderX,renderY,renderZ, renderXR,renderYR,renderZR,renderSize,
                    poseStack, new RenderBufferWrapper.SubmitNodeCollectorWrapper(submitNodeCollector),
                    createRenderBook(renderText),
                    colorset[0], colorset[1], colorset[2]);
        }
    }

    public void getExtents(Consumer<Vector3fc> consumer) {

    }

    /**
     * Always returns a new state. The render flag is true only for Playwright items, and the state
     * holds its own one-item copy of the stack rather than the live stack.
     */
    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();
        state.render = stack.getItem() instanceof Playwright;
        state.stack = stack.copyWithCount(1);
        return state;
    }


    /**
     * Immediate path used with an entity: it starts from the default transform, replaces it when
     * the display context is one of the six handled below, and never draws rune text. The push
     * here and the pop at the end keep the caller's stack balanced around renderBook's own push
     * and pop.
     */
    @Override
    public void render(LivingEntity livingEntity, ItemStack stack, ItemDisplayContext transform, PoseStack matrix, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        matrix.pushPose();
        double x=0;
        double y=1;
        double z=0.5;
        float xr = 90;
        float yr = 45f;
        float zr = 0;
        float size = .4f;

        // Both third-person hands share one transform: a 180 turn on the X axis and no Y turn.
        if(transform.equals(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)) {
            x=0.5;
            y=0.65;
            z=0.5;
            xr = 180;
            yr = 0;
            zr = 0;
        }
        if(transform.equals(ItemDisplayContext.THIRD_PERSON_LEFT_HAND)) {
            x=0.5;
            y=0.65;
            z=0.5;
            xr = 180;
            yr = 0;
            zr = 0;
        }


        // The first-person hands differ only in x, 0.4 for the right and 0.2 for the left, and
        // both draw larger at 0.7.
        if(transform.equals(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)) {
            x=0.4;
            y=0.85;
            z=0.5;
            xr = 180;
            yr = 90;
            zr = 0;
            size= 0.7f;
        }
        if(transform.equals(ItemDisplayContext.FIRST_PERSON_LEFT_HAND)) {
            x=0.2;
            y=0.85;
            z=0.5;
            xr = 180;
            yr = 90;
            zr = 0;
            size= 0.7f;
        }



        // Contexts with no branch here, such as HEAD or FIXED, keep the defaults set at the top.
        if(transform.equals(ItemDisplayContext.GUI)) {
            x=0.25;
            y=0.2;
            z=0.5;
            xr = 30;
            yr = 60;
            zr = 0;
            size= 0.6f;
        }

        // Dropped items sit at z 0.7 instead of 0.5, with the same 180 X turn as the third-person
        // hands.
        if(transform.equals(ItemDisplayContext.GROUND)) {
            x=0.5;
            y=0.85;
            z=0.7;
            xr = 180;
            yr = 0;
            zr = 0;
            size= 0.4f;
        }

        // The null test comes first, so a null stack never reaches the fiction lookups; otherwise
        // the palette rule matches submit.
        float[][] colorset = getColorSet(stack,
                stack==null || !stack.has(DataComponents.FICTION_COMPONENT.get())
                        || stack.get(DataComponents.FICTION_COMPONENT.get()).style >= 0);

        // createRenderBook(false) keeps this path free of rune text, whatever renderText holds.
        renderBook(x,y,z,xr,yr,zr,size,
                matrix,buffer,
                createRenderBook(false),
                colorset[0], colorset[1], colorset[2]
                );


        matrix.popPose();
    }

    /**
     * The flag is set before calculatePoints runs, and the filled BookRender is returned ready for
     * renderBook.
     */
    private static BookRender createRenderBook(boolean renderText) {
        BookRender render = new BookRender();
        render.renderingChars = renderText;
        render.calculatePoints();
        return render;
    }

    /**
     * Returns {pages, cover, text, circle} as RGBA in 0..1. Item colours override the palette
     * choice from playwrightPalette, but only when both lookups return non-null. Each lookup needs at least six
     * 0..255 channels. The first three channels of cs give pages and the next three give cover.
     * cs2 gives text and circle the same way. Example: a channel of 255 becomes 1.0 and 128
     * becomes about 0.502. Alpha is always 1.
     */
    public static float[][] getColorSet(ItemStack stack, boolean playwrightPalette) {
        // Start from the abyssal palette and switch to the Playwright one when asked; both hold
        // the shared static arrays.
        float[][] colors = new float[][] {abyssal_pages, abyssal_cover, abyssal_text, abyssal_circle};

        if(playwrightPalette) {
            colors = new float[][] {playwright_pages, playwright_cover, playwright_text, playwright_circle};
        }

        float[] cs = Utils.getColor(stack, false);
        float[] cs2 = Utils.getColor(stack, true);

        if(cs!=null && cs2!=null)
        {
            colors = new float[][] {
                    new float[]{cs[0] / 255f, cs[1] / 255f, cs[2] / 255f, 1},
                    new float[]{cs[3] / 255f, cs[4] / 255f, cs[5] / 255f, 1},
                    new float[]{cs2[0] / 255f, cs2[1] / 255f, cs2[2] / 255f, 1},
                    new float[]{cs2[3] / 255f, cs2[4] / 255f, cs2[5] / 255f, 1}
            };
        }

        return colors;
    }

    /**
     * yRot is paired with axis (1,0,0), pRot with (0,1,0) and dRot with (0,0,1), and callers pass
     * their X, Y and Z angles in that order. The rotations are applied after the translation, in
     * call order Z, X, Y, followed by the uniform scale. The colour parameters run cover, pages,
     * text.
     */
    public static void renderBook(double x,double y,double z,float yRot,float pRot,float dRot,float size,
                                  PoseStack matrix, MultiBufferSource buffer, BookRender br, float[] cover, float[] pages, float[] text) {
        matrix.pushPose();

        matrix.translate(x,y,z);
        RenderUtils.rotateQ(dRot,0,0,1,matrix);
        RenderUtils.rotateQ(yRot,1,0,0,matrix);
        RenderUtils.rotateQ(pRot,0,1,0,matrix);
        matrix.scale(size,size,size);

        // A null buffer falls back to the shared ArcanaRenderBuffers source.
        MultiBufferSource actualBuffer = buffer != null ? buffer : ArcanaRenderBuffers.bufferSource();
        // All solid parts share this one render type, so they all go into a single vertex consumer
        // before the batch is offered for ending.
        RenderType type = ArcaneCircleRenderType.createPlaywrightRenderType(PactbreakerRenderer.white,0);
        Matrix4f m = matrix.last().pose();
        VertexConsumer buf = actualBuffer.getBuffer(type);



        // Page stacks go first, then both covers and the binding, then each turning page, all
        // using the pose captured after the transform above.
        renderPageStack(br.frontPageStack, m, buf, pages);
        renderPageStack(br.backPageStack, m, buf, pages);

        renderCover(br.frontCover, m, buf, cover);
        renderCover(br.backCover, m, buf, cover);
        renderBinding(br, m, buf, cover);

        for(ArrayList<Point> points : br.turningPages) {
            renderPageFlip(points, m, buf,pages);
        }



        // The solid batch is offered for ending before text asks for rune buffers, which use other
        // render types.
        RenderUtils.conditionalBatchEnder(type, actualBuffer);

        // Glyphs are drawn only when the BookRender was built with renderingChars set.
        if(br.renderingChars) {
            renderFrontText(br,m,actualBuffer,text);
            renderBackText(br,m,actualBuffer,text);
            renderPageFlipText(br,m,actualBuffer,text);
        }

        matrix.popPose();
    }

    /**
     * Same transform and draw order as the MultiBufferSource overload, but geometry is emitted
     * inside a submit callback and no batch is ended here.
     */
    public static void renderBook(double x,double y,double z,float yRot,float pRot,float dRot,float size,
                                  PoseStack matrix, RenderBufferWrapper buffer, BookRender br, float[] cover, float[] pages, float[] text) {
        matrix.pushPose();
        matrix.translate(x,y,z);
        RenderUtils.rotateQ(dRot,0,0,1,matrix);
        RenderUtils.rotateQ(yRot,1,0,0,matrix);
        RenderUtils.rotateQ(pRot,0,1,0,matrix);
        matrix.scale(size,size,size);

        RenderType type = ArcaneCircleRenderType.createPlaywrightRenderType(PactbreakerRenderer.white,0);
        // The solid parts are emitted inside the callback using the pose it receives. The text
        // below is submitted while the book transform is still pushed.
        buffer.submit(matrix, type, (pose, consumer) -> {
            Matrix4f m = pose.pose();
            renderPageStack(br.frontPageStack, m, consumer, pages);
            renderPageStack(br.backPageStack, m, consumer, pages);

            renderCover(br.frontCover, m, consumer, cover);
            renderCover(br.backCover, m, consumer, cover);
            renderBinding(br, m, consumer, cover);

            for(ArrayList<Point> points : br.turningPages) {
                renderPageFlip(points, m, consumer,pages);
            }
        });

        if(br.renderingChars) {
            // The glyph vertices themselves are placed with the pose each submit callback
            // receives, and the PoseStack is passed on so that each rune texture gets its own
            // submit.
            Matrix4f m = matrix.last().pose();
            renderFrontText(br,m,matrix,buffer,text);
            renderBackText(br,m,matrix,buffer,text);
            renderPageFlipText(br,m,matrix,buffer,text);
        }

        matrix.popPose();
    }

    /**
     * Front and back text both pass flip=true, so their glyphs are mirrored left to right compared
     * with an unflipped quad.
     */
    public static void renderFrontText(BookRender br, Matrix4f m, MultiBufferSource buffer, float[] rgba) {
        renderText(br.frontCharIndices,br.frontCharacterLocations,m,buffer,rgba,true);
    }

    public static void renderBackText(BookRender br, Matrix4f m, MultiBufferSource buffer, float[] rgba) {
        renderText(br.backCharIndices,br.backCharacterLocations,m,buffer,rgba,true);
    }

    /**
     * Turning page x uses the same turningPageChars entry for its front and back location lists.
     * Location entries beyond turningPageChars' size are skipped: with three front lists and two
     * char lists, only pages 0 and 1 get text. A null list skips that side.
     */
    public static void renderPageFlipText(BookRender br, Matrix4f m, MultiBufferSource buffer, float[] rgba) {
        if(br.frontPageFlipCharacterLocations != null) {
            for (int x = 0; x < br.frontPageFlipCharacterLocations.size(); x++) {
                if(x < br.turningPageChars.size()) {
                    renderText(br.turningPageChars.get(x),br.frontPageFlipCharacterLocations.get(x),m,buffer,rgba,true);
                }
            }
        }

        if(br.backPageFlipCharacterLocations != null) {
            for (int x = 0; x < br.backPageFlipCharacterLocations.size(); x++) {
                if(x < br.turningPageChars.size()) {
                    renderText(br.turningPageChars.get(x),br.backPageFlipCharacterLocations.get(x),m,buffer,rgba,true);
                }
            }
        }
    }

    public static void renderFrontText(BookRender br, Matrix4f m, PoseStack poseStack, RenderBufferWrapper buffer, float[] rgba) {
        renderText(br.frontCharIndices,br.frontCharacterLocations,m,poseStack,buffer,rgba,true);
    }

    public static void renderBackText(BookRender br, Matrix4f m, PoseStack poseStack, RenderBufferWrapper buffer, float[] rgba) {
        renderText(br.backCharIndices,br.backCharacterLocations,m,poseStack,buffer,rgba,true);
    }

    /**
     * Same pairing and skipping rules as the MultiBufferSource overload, drawn through the
     * wrapper.
     */
    public static void renderPageFlipText(BookRender br, Matrix4f m, PoseStack poseStack, RenderBufferWrapper buffer, float[] rgba) {
        if(br.frontPageFlipCharacterLocations != null) {
            for (int x = 0; x < br.frontPageFlipCharacterLocations.size(); x++) {
                if(x < br.turningPageChars.size()) {
                    renderText(br.turningPageChars.get(x),br.frontPageFlipCharacterLocations.get(x),m,poseStack,buffer,rgba,true);
                }
            }
        }

        if(br.backPageFlipCharacterLocations != null) {
            for (int x = 0; x < br.backPageFlipCharacterLocations.size(); x++) {
                if(x < br.turningPageChars.size()) {
                    renderText(br.turningPageChars.get(x),br.backPageFlipCharacterLocations.get(x),m,poseStack,buffer,rgba,true);
                }
            }
        }
    }

    /**
     * Null or empty input draws nothing. Otherwise glyphs are grouped by rune texture, and each
     * non-empty group fetches its buffer once, writes all its quads, then offers the batch for
     * ending, so buffer switches follow the number of distinct runes, not glyphs.
     */
    public static void renderText(ArrayList<Integer> indices, ArrayList<Point> points, Matrix4f m, MultiBufferSource buffer, float[] rgba, boolean flip) {
        if(indices == null || indices.isEmpty() || points == null || points.isEmpty()) {
            return;
        }

        ensureRuneRenderTypes();
        ArrayList<Integer>[] glyphBuckets = collectGlyphBuckets(indices, points);
        for(int i = 0; i < glyphBuckets.length; i++) {
            ArrayList<Integer> glyphs = glyphBuckets[i];
            if(glyphs.isEmpty()) {
                continue;
            }

            RenderType type = runeRenderTypes[i];
            VertexConsumer buf = buffer.getBuffer(type);

            for(int pointIndex : glyphs) {
                emitGlyph(buf, m, points, pointIndex, rgba, flip);
            }

            RenderUtils.conditionalBatchEnder(type, buffer);
        }
    }

    /**
     * Each non-empty rune group becomes one submit call; the lambda captures that group's list and
     * emits its quads with the pose handed to the callback.
     */
    public static void renderText(ArrayList<Integer> indices, ArrayList<Point> points, Matrix4f m, PoseStack poseStack, RenderBufferWrapper buffer, float[] rgba, boolean flip) {
        if(indices == null || indices.isEmpty() || points == null || points.isEmpty()) {
            return;
        }

        ensureRuneRenderTypes();
        ArrayList<Integer>[] glyphBuckets = collectGlyphBuckets(indices, points);
        for(int i = 0; i < glyphBuckets.length; i++) {
            ArrayList<Integer> glyphs = glyphBuckets[i];
            if(glyphs.isEmpty()) {
                continue;
            }

            RenderType type = runeRenderTypes[i];
            buffer.submit(poseStack, type, (pose, vertexConsumer) -> {
                for(int pointIndex : glyphs) {
                    emitGlyph(vertexConsumer, pose.pose(), points, pointIndex, rgba, flip);
                }
            });
        }
    }

    /**
     * ensureRuneLocations runs first so rune_loc is filled before its size is read. The cache is
     * rebuilt only when it is missing or its length differs from rune_loc's size, so a list of the
     * same size with different textures keeps the old types.
     */
    private static void ensureRuneRenderTypes() {
        RenderPlaywrightEntity.ensureRuneLocations();
        if(runeRenderTypes == null || runeRenderTypes.length != RenderPlaywrightEntity.rune_loc.size()) {
            runeRenderTypes = new RenderType[RenderPlaywrightEntity.rune_loc.size()];
            for (int i = 0; i < RenderPlaywrightEntity.rune_loc.size(); i++) {
                runeRenderTypes[i] = ArcaneCircleRenderType.createCharacterRenderType(RenderPlaywrightEntity.rune_loc.get(i), 0);
            }
        }
    }

    // Groups glyph quads (four points each) by rune texture, so each render type is used once per text block.
    private static ArrayList<Integer>[] collectGlyphBuckets(ArrayList<Integer> indices, ArrayList<Point> points) {
        // Every bucket starts empty, which lets renderText skip textures that no glyph uses.
        ArrayList<Integer>[] glyphBuckets = new ArrayList[runeRenderTypes.length];
        Arrays.setAll(glyphBuckets, i -> new ArrayList<>());

        int glyph = 0;
        // With 3 rune types, indices [7, 2] and 12 points, glyphs start at 0, 4 and 8. 7 % 3 = 1
        // puts 0 in bucket 1 and 2 % 3 = 2 puts 4 in bucket 2. The indices then wrap, so glyph 2
        // reuses 7 and puts 8 in bucket 1.
        for(int pointIndex = 0; pointIndex < points.size(); pointIndex += 4) {
            int runeIndex = indices.get(glyph % indices.size()) % runeRenderTypes.length;
            glyphBuckets[runeIndex].add(pointIndex);
            glyph++;
        }

        return glyphBuckets;
    }

    /**
     * Emits one quad from points pointIndex to pointIndex+3 at the full-brightness lightmap value
     * 240. With flip the points go 3, 2, 1, 0 while the UV sequence stays the same, so point 0
     * gets u=1 instead of 0: the texture is mirrored left to right and the vertex order is
     * reversed.
     */
    private static void emitGlyph(VertexConsumer buf, Matrix4f m, ArrayList<Point> points, int pointIndex, float[] rgba, boolean flip) {
        if(flip) {
            addPointAt(buf, m, points, pointIndex + 3, rgba).setUv(0.0f, 0.0f).setUv2(240, 240);
            addPointAt(buf, m, points, pointIndex + 2, rgba).setUv(0.0f, 1.0f).setUv2(240, 240);
            addPointAt(buf, m, points, pointIndex + 1, rgba).setUv(1.0f, 1.0f).setUv2(240, 240);
            addPointAt(buf, m, points, pointIndex + 0, rgba).setUv(1.0f, 0.0f).setUv2(240, 240);
        } else {
            addPointAt(buf, m, points, pointIndex + 0, rgba).setUv(0.0f, 0.0f).setUv2(240, 240);
            addPointAt(buf, m, points, pointIndex + 1, rgba).setUv(0.0f, 1.0f).setUv2(240, 240);
            addPointAt(buf, m, points, pointIndex + 2, rgba).setUv(1.0f, 1.0f).setUv2(240, 240);
            addPointAt(buf, m, points, pointIndex + 3, rgba).setUv(1.0f, 0.0f).setUv2(240, 240);
        }
    }

    /**
     * The cover list must hold at least eight points, in two groups, 0 to 3 and 4 to 7. The middle
     * run walks 0, 4, 1, 5, 2, 6, 3, 7 and back to 0, 4, pairing each point with its partner in
     * the other group. Then 0, 1, 3, 2 closes the first group. Everything so far uses the darkened
     * colour, and only 4, 5, 7, 6 at the end use the unchanged one. The run opens with point 0
     * three times and ends with point 6 twice.
     */
    public static void renderCover(ArrayList<Point> cover, Matrix4f m, VertexConsumer buf, float[] colors) {
        int lx = 240;
        int ly = 240;

        float[] rgba = colors;


        float[] darken = BookRender.darken(rgba);

        addPointAt(buf, m, cover, 0, darken).setUv(0.0f, 0.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 0, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 0, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 4, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 1, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, cover, 5, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 2, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, cover, 6, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 3, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, cover, 7, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 0, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, cover, 4, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, cover, 0, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, cover, 1, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 3, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 2, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, cover, 4, rgba).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 5, rgba).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 7, rgba).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 6, rgba).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, cover, 6, rgba).setUv(1.0f, 1.0f).setUv2(lx, ly);
    }

    /**
     * The binding list needs 12 + 4 * binding_quality points: 0 to 7, plus one group at 8+4k to
     * 11+4k for each k from 0 to binding_quality inclusive. For binding_quality = 2 the loops run
     * k = 0, 1, 2 and read up to point 19, so 20 points. Four runs follow, each opening and
     * closing on a repeated point. The first two use darken with columns 9/11 and 8/10, the third
     * darken2 with 8/9, the fourth darken1 with 10/11.
     */
    public static void renderBinding(BookRender br, Matrix4f m, VertexConsumer buf, float[] colors) {
        int lx = 240;
        int ly = 240;

        float[] rgba = colors;


        float[] darken = BookRender.darken(rgba);
        // darken1 applies factor 0.9 to the base colour and darken2 applies 0.9 on top of darken,
        // giving three shades, none of them the base colour itself.
        float[] darken1 = BookRender.darken(rgba, 0.9f);
        float[] darken2 = BookRender.darken(darken, 0.9f);

        addPointAt(buf, m, br.binding, 6, darken).setUv(0.0f, 0.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 6, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 7, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

        for(int k = 0; k <= br.binding_quality; k++) {
            addPointAt(buf, m, br.binding, 9+4*k, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
            addPointAt(buf, m, br.binding, 11+4*k, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        }

        addPointAt(buf, m, br.binding, 2, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 3, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 3, darken).setUv(1.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, br.binding, 4, darken).setUv(0.0f, 0.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 4, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 5, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

        for(int k = 0; k <= br.binding_quality; k++) {
            addPointAt(buf, m, br.binding, 8+4*k, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
            addPointAt(buf, m, br.binding, 10+4*k, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        }

        addPointAt(buf, m, br.binding, 0, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, br.binding, 1, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 1, darken).setUv(1.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, br.binding, 4, darken2).setUv(0.0f, 0.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 4, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 6, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);

        for(int k = 0; k <= br.binding_quality; k++) {
            addPointAt(buf, m, br.binding, 8+4*k, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);
            addPointAt(buf, m, br.binding, 9+4*k, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);
        }


        addPointAt(buf, m, br.binding, 0, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, br.binding, 2, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 2, darken2).setUv(1.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, br.binding, 5, darken1).setUv(0.0f, 0.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 5, darken1).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 7, darken1).setUv(0.0f, 1.0f).setUv2(lx, ly);

        for(int k = 0; k <= br.binding_quality; k++) {
            addPointAt(buf, m, br.binding, 10+4*k, darken1).setUv(0.0f, 1.0f).setUv2(lx, ly);
            addPointAt(buf, m, br.binding, 11+4*k, darken1).setUv(0.0f, 1.0f).setUv2(lx, ly);
        }

        addPointAt(buf, m, br.binding, 1, darken1).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, br.binding, 3, darken1).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, br.binding, 3, darken1).setUv(1.0f, 1.0f).setUv2(lx, ly);
    }

    /**
     * Points come in layers of four. The loop joins layer k to layer k+4 corner by corner while a
     * next layer exists (k <= size - 8): with 12 points it runs for k = 0 and 4, and with 4 it
     * does not run. Corner 2 edges take the base colour, corners 1 and 3 darken2, and corner 0
     * darken for its first pair and darken2 for its closing pair.
     */
    public static void renderPageStack(ArrayList<Point> stack, Matrix4f m, VertexConsumer buf, float[] colors) {
        int lx = 240;
        int ly = 240;

        float[] rgba = colors;
        // Both shades use factor 0.8, and darken2 applies it again on top of darken.
        float[] darken = BookRender.darken(rgba, 0.8f);
        float[] darken2 = BookRender.darken(darken, 0.8f);

        addPointAt(buf, m, stack, 0, darken).setUv(0.0f, 0.0f).setUv2(lx, ly);

        for(int k = 0; k <= stack.size()-8; k+=4) {
            addPointAt(buf, m, stack, k+0, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
            addPointAt(buf, m, stack, k+4, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

            addPointAt(buf, m, stack, k+1, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);
            addPointAt(buf, m, stack, k+5, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);

            addPointAt(buf, m, stack, k+2, rgba).setUv(0.0f, 1.0f).setUv2(lx, ly);
            addPointAt(buf, m, stack, k+6, rgba).setUv(0.0f, 1.0f).setUv2(lx, ly);

            addPointAt(buf, m, stack, k+3, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);
            addPointAt(buf, m, stack, k+7, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);

            addPointAt(buf, m, stack, k+0, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);

            addPointAt(buf, m, stack, k+4, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);
        }

        // Closing cap over points 0, 1, 3, 2 of the first layer only, with the last point
        // repeated.
        addPointAt(buf, m, stack, 0, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, stack, 1, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, stack, 3, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, stack, 2, darken).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, stack, 2, darken).setUv(1.0f, 1.0f).setUv2(lx, ly);
    }

    /**
     * A turning page is a list of point pairs along its length. Each even point takes the base
     * colour at v 0.5, and the odd point after it takes darken2 at v 1. The loop reads k+1 for
     * every even k, so the list length must be even. The first and last points are repeated so the
     * run opens and closes on a duplicate, and darken serves only to derive darken2.
     */
    public static void renderPageFlip(ArrayList<Point> stack, Matrix4f m, VertexConsumer buf, float[] colors) {

        int lx = 240;
        int ly = 240;

        float[] rgba = colors;
        float[] darken = BookRender.darken(rgba, 0.8f);
        float[] darken2 = BookRender.darken(darken, 0.8f);

        addPointAt(buf, m, stack, 0, rgba).setUv(0.0f, 0.0f).setUv2(lx, ly);

        for(int k = 0; k < stack.size(); k+=2) {
            addPointAt(buf, m, stack, k+0, rgba).setUv(0.0f, 0.5f).setUv2(lx, ly);

            addPointAt(buf, m, stack, k+1, darken2).setUv(0.0f, 1.0f).setUv2(lx, ly);
        }

        addPointAt(buf, m, stack, stack.size()-1, rgba).setUv(1.0f, 1.0f).setUv2(lx, ly);
    }

    /**
     * Draws one quad from points 0 to 3 in the order 0, 1, 3, 2 in a single colour, with UV
     * corners (0,0), (0,1), (1,0), (1,1). Point 0 is repeated at the start and point 2 at the end.
     */
    public static void renderCircle(ArrayList<Point> circle, Matrix4f m, VertexConsumer buf, float[] colors) {
        int lx = 240;
        int ly = 240;

        float[] rgba = colors;

        addPointAt(buf, m, circle, 0, rgba).setUv(0.0f, 0.0f).setUv2(lx, ly);

        addPointAt(buf, m, circle, 0, rgba).setUv(0.0f, 0.0f).setUv2(lx, ly);
        addPointAt(buf, m, circle, 1, rgba).setUv(0.0f, 1.0f).setUv2(lx, ly);
        addPointAt(buf, m, circle, 3, rgba).setUv(1.0f, 0.0f).setUv2(lx, ly);
        addPointAt(buf, m, circle, 2, rgba).setUv(1.0f, 1.0f).setUv2(lx, ly);

        addPointAt(buf, m, circle, 2, rgba).setUv(1.0f, 1.0f).setUv2(lx, ly);
    }


}
