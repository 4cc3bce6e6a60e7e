package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The brewing stand as a scene station: the three bottles, the ingredient and the fuel sit at layout
 * points on the stand, are hovered and taken by hand, and carried items are placed into the slot that
 * accepts them. While brewing, the bottles glow and spark in their potion's tint.
 */
public final class BrewingStation extends MenuStation<BrewingStandMenu> implements SpatialTarget {

    /** Layout editor for the stand's slot points. */
    final SpatialEditor gridEditor = new SpatialEditor(this);

    /**
     * What the cursor aims at: nothing, a slot to put the carried item into, or a filled slot to
     * take from.
     */
    public enum Target {NONE, PLACE, ITEM}

    public Target target = Target.NONE;
    /**
     * Slot under the cursor when the hand is empty, -1 for none. placeSlot is the slot accepting
     * the carried item, or -1 when none does, which act turns into a deny.
     */
    public int hoverSlot = -1;
    private int placeSlot = -1;

    // hand height above an aimed slot
    static final double HAND_Y = 0.055;

    private final Vec3 base;
    private int lastTicks;
    /**
     * One entry per bottle. They start ten clock units back, so the flare term exp(-25) is
     * negligible until a brew finishes.
     */
    private final double[] flaredAt = {-10, -10, -10};

    /**
     * Indexed by slot, 0 to 4. Gives the tooltip key suffix for the slot the carried item would go
     * into.
     */
    private static final String[] SLOT_KEYS = {"bottle", "bottle", "bottle", "ingredient", "fuel"};
    static final double ITEM_REACH = 0.07;
    static final double BOTTLE_TOUCH_HALF_HEIGHT = 0.12;
    static final double LOOSE_TOUCH_HALF_HEIGHT = 0.065;
    static final double[][] FEET = {{12.0, 8.0}, {4.0, 4.0}, {4.0, 12.0}};
    static final double BELLY = 0.30874999426305294;
    /**
     * Slots 0 to 2 hold bottles, 3 the ingredient and 4 the fuel; the super call sizes the menu to
     * these five.
     */
    static final int BOTTLES = 3;
    static final int INGREDIENT = 3;
    static final int FUEL = 4;
    static final int BREW_TIME = 400;

    public BrewingStation(BlockPos pos, Direction side) {
        super(pos, side, BrewingStandMenu.class, 5);
        this.base = Vec3.atBottomCenterOf(pos);
    }

    /** the layout editor for this stand's slots */
    @Override public SpatialEditor layoutEditor() { return gridEditor; }

    /** the item shown at a layout slot: the menu slot's own */
    @Override public ItemStack layoutItem(int slot) { return slot(slot); }

    /** an editing session keeps the station busy */
    @Override public boolean busy() { return super.busy() || gridEditor.editing(); }

    /** the inventory is hidden while the editor shows */
    @Override public boolean showsInventory() { return !gridEditor.visible(); }

    @Override public void beforeFrame() { gridEditor.frame(); }

    @Override public void onEnd() { gridEditor.cancel(); super.onEnd(); }

    @Override public void renderScreen(net.minecraft.client.gui.GuiGraphicsExtractor g, net.minecraft.client.gui.Font font, float alpha) {
        gridEditor.render(g, font, alpha);
    }

    /** the frame the slot points resolve against: the stand's position and facing, up as up */
    @Override public SpatialAppearance.Frame layoutFrame() { return SpatialAppearance.Frame.of(kind(), pos, side, Direction.UP); }

    /** scale of the slot being placed into, else of the hovered one */
    @Override public float layoutHeldScale() { int s = placeSlot >= 0 ? placeSlot : hoverSlot; return s < 0 ? 1.0F : geometry().scale(s); }

    @Override public java.util.List<Vec3> workSamples() { return layoutSamples(super.workSamples()); }

    @Override public StationKind kind() { return StationKind.BREWING; }
    @Override public Vec3 center() { return base.add(0.0, 0.45, 0.0); }
    @Override public net.minecraft.sounds.SoundEvent touchSound() { return SoundEvents.METAL_STEP; }

    /** The slot's point from the current brewing layout, for a stand facing south. */
    static Vec3 slotPoint(BlockPos pos, int slot) {
        return slotPoint(pos, Direction.SOUTH, slot);
    }

    /** The slot's point from the current brewing layout, for a stand facing {@code side}. */
    static Vec3 slotPoint(BlockPos pos, Direction side, int slot) {
        return SpatialLayouts.current(StationKind.BREWING).point(
                SpatialAppearance.Frame.of(StationKind.BREWING, pos, side, Direction.UP), slot);
    }

    /** per-slot spin about up, negated from the layout's rotation */
    static float itemRotation(int slot) {
        return (float) -SpatialLayouts.current(StationKind.BREWING).rotation(slot);
    }

    /** per-slot size from the current layout */
    static float itemScale(int slot) {
        return SpatialLayouts.current(StationKind.BREWING).scale(slot);
    }

    /** the slot's point, with the hand's deny shake folded in */
    @Override protected Vec3 restPoint(int slot) {
        // The deny shake moves the slot point sideways along the stand's right axis, so the hand
        // and glow shake with it.
        return slotPoint(pos, side, slot).add(right().scale(denyShake()));
    }

    /** the hand's target point for a slot */
    Vec3 handle(int slot) {
        return restPoint(slot);
    }

    /** walk to a spot just in front of the stand, unless already there */
    @Override public List<Vec3> approach(LocalPlayer player) {
        // Stands 0.95 out from the stand's bottom center on its facing side, at the player's own
        // height. Within 0.06 horizontally no walk is needed.
        Vec3 spot = new Vec3(base.x + side.getStepX() * 0.95, player.getY(), base.z + side.getStepZ() * 0.95);
        boolean far = Math.hypot(spot.x - player.getX(), spot.z - player.getZ()) > 0.06;
        return far ? List.of(spot) : List.of();
    }

    @Override public boolean crouches() { return true; }

    @Override public boolean workOnTop() { return false; }

    @Override public boolean worksAtAnAngle() { return true; }

    /** looks down at the stand from in front, slightly rolled */
    @Override public CameraRig.Pose lean() {
        // Eye 1.2 out in front and 0.88 up, looking at a point 0.46 up the stand. Yaw and pitch
        // come from that vector, and -2 is the roll.
        Vec3 eye = base.add(side().scale(1.2)).add(0.0, 0.88, 0.0);
        Vec3 look = base.add(0.0, 0.46, 0.0).subtract(eye);
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, yaw, pitch, -2.0F);
    }

    @Override public float bodyPitch() { return 32.0F; }

    /** resting hand point in front of the stand, to the right or left */
    @Override public Vec3 rest(boolean right) {
        return base.add(side().scale(0.55)).add(right().scale(right ? 0.3 : -0.3)).add(0.0, 0.20, 0.0);
    }

    @Override public void updateCursor(boolean overPanel) {
        clearCursor();
        if (overPanel || menu() == null) return;
        double[] m = Picking.mouseGui();
        ItemStack held = Hands.carried();
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        // edited layouts hover through the layout pick, the vanilla layout through a flat under-cursor test
        int hoverHit = geometry().equals(SpatialAppearance.VANILLA) ? -1 : layoutPick();
        for (int slot = 0; slot < 5; ++slot) {
            double[] g = Picking.toGui(handle(slot));
            if (g == null) continue;
            // Plain distance in GUI units, not squared. The nearest qualifying slot wins.
            double distance = Math.hypot(m[0] - g[0], m[1] - g[1]);
            // mouse click region per slot kind
            boolean region = geometry().equals(SpatialAppearance.VANILLA)
                ? GrindstoneStation.under(m, handle(slot), slot < BOTTLES ? 0.10 : 0.09) : hoverHit == slot;
            // empty hand: only filled slots; carrying: anywhere near the stand, slotFor picks the slot
            boolean loose = held.isEmpty() ? (region && !slot(slot).isEmpty()) : (region || nearStand(m));
            if (loose && distance < bestDistance) { best = slot; bestDistance = distance; }
        }
        if (best < 0) return;
        if (held.isEmpty()) { target = Target.ITEM; hoverSlot = best; aim = handle(best); }
        else { target = Target.PLACE; placeSlot = slotFor(held, best); aim = handle(placeSlot < 0 ? best : placeSlot); }
    }

    /** whether the cursor is over the stand as a whole */
    private boolean nearStand(double[] m) {
        return GrindstoneStation.under(m, base.add(0.0, 0.40, 0.0), 0.5);
    }

    @Override public void clearCursor() {
        super.clearCursor();
        target = Target.NONE;
        hoverSlot = -1;
        placeSlot = -1;
    }

    /** above the aimed point, pulled back toward the shoulder; {@code tap} dips the hand */
    @Override public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double tap) {
        Vec3 away = new Vec3(aim.x - shoulder.x, 0.0, aim.z - shoulder.z).normalize();
        double hover = carrying ? 0.07 : 0.04;
        // Carrying with no tap, the hand rides 0.055 + 0.07 = 0.125 above the aim point and
        // ITEM_REACH back toward the shoulder. A full tap lowers it by 0.05.
        return aim.add(0.0, HAND_Y + hover - 0.05 * tap, 0.0).subtract(away.scale(ITEM_REACH));
    }

    /** the held item sits a little ahead of and below the hand */
    @Override public Vec3 heldItemPoint(Vec3 hand, Vec3 shoulder) {
        Vec3 away = new Vec3(hand.x - shoulder.x, 0.0, hand.z - shoulder.z).normalize();
        // Adds back the ITEM_REACH that handTarget pulled off, so the held item comes to rest over
        // the aim point horizontally.
        return hand.add(away.scale(ITEM_REACH)).add(0.0, -0.043, 0.0);
    }

    @Override
    protected void act(int button, boolean shift) {
        switch (target) {
            case ITEM -> {
                // Taking always uses button 0, whatever button was pressed; shift is passed
                // through.
                slotClick(hoverSlot, 0, shift);
            }
            case PLACE -> {
                if (placeSlot < 0) {
                    deny();
                    return;
                }
                slotClick(placeSlot, button, false);
                // The sound plays only after a place click that went through to a slot: a bottle
                // sound for slots 0 to 2, else a sand sound.
                Scene.sound(placeSlot < BOTTLES ? SoundEvents.BOTTLE_FILL : SoundEvents.SAND_PLACE, 0.4F, 1.3F);
            }
            case NONE -> {
            }
        }
    }

    /** the menu's brewing countdown; 0 when idle or without a menu */
    private int ticks() {
        BrewingStandMenu menu = menu();
        return menu == null ? 0 : menu.getBrewingTicks();
    }

    private double progress() {
        int t = ticks();
        // Rises from 0 at the start of the 400-tick countdown toward 1. For example, 100 ticks
        // left gives 0.75. It is -1 when not brewing.
        return t > 0 ? 1.0 - t / 400.0 : -1;
    }

    /** potion tint scaled so its brightest channel is 1; blue when the stack has no potion contents */
    static float[] color(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.item.alchemy.PotionContents pc =
                stack.get(net.minecraft.core.component.DataComponents.POTION_CONTENTS);
        // Stacks without a potion contents component fall back to this fixed blue.
        int rgb = pc == null ? 0x3F76E4 : pc.getColor();
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // The 0.1 floor keeps a black tint from dividing by zero. For example, (64, 32, 0) becomes
        // (1.0, 0.5, 0.0).
        float max = Math.max(0.1F, Math.max(r, Math.max(g, b)));
        return new float[]{r / max, g / max, b / max};
    }

    @Override
    public void tick() {
        int ticks = ticks();
        // brew finished: every filled bottle flares
        if (lastTicks > 0 && ticks == 0) {
            for (int i = 0; i < BOTTLES; ++i) if (!slot(i).isEmpty()) {
                flaredAt[i] = Scene.clock();
                float[] c = color(slot(i));
                Fx.motes(handle(i), 0.06, 14, c[0], c[1], c[2], 0.3);
            }
        }
        lastTicks = ticks;
    }

    @Override
    void frame() {
        super.frame();
        double p = progress();
        double dt = Scene.frameDt;
        // Not brewing (progress -1): no sparks, droplets or steam.
        if (p < 0) return;
        // while brewing: tinted sparks rise from each bottle, and droplets arc from the bowl up to them
        Vec3 bowl = restPoint(INGREDIENT).add(0.0, 0.03, 0.0); // boiling liquid, just above the ingredient
        for (int i = 0; i < BOTTLES; ++i) {
            net.minecraft.world.item.ItemStack bottle = slot(i);
            if (bottle.isEmpty()) continue;
            float[] c = color(bottle);
            // Chance per frame scaled by frame time, about six sparks per second per bottle while
            // frames are short.
            if (Fx.RANDOM.nextDouble() < dt * 6.0) {
                Fx.spark(handle(i).add(Fx.RANDOM.nextGaussian() * 0.015, -0.05,
                                Fx.RANDOM.nextGaussian() * 0.015),
                        new Vec3(0.0, 0.08 + Fx.RANDOM.nextDouble() * 0.05, 0.0), 0.6,
                        0.006F, c[0] * 0.8F, c[1] * 0.8F, c[2] * 0.8F, -0.05, 0.0);
            }
            if (Fx.RANDOM.nextDouble() < dt * 3.5) {
                double flight = 0.45;
                Vec3 to = handle(i).add(0.0, 0.10, 0.0);
                double g = 1.2;
                // Launch velocity that reaches `to` after `flight` under gravity g: displacement /
                // flight plus g * flight / 2 upward, which is 0.27 extra lift here.
                Vec3 v = to.subtract(bowl).scale(1.0 / flight).add(0.0, 0.5 * g * flight, 0.0);
                Fx.spark(bowl, v, flight, 0.008F, 0.85F, 0.6F, 1.0F, g, 0.03);
            }
        }
        // a little steam off the bowl
        if (Fx.RANDOM.nextDouble() < dt * 4.0) Fx.steam(bowl.add(0.0, 0.02, 0.0), 0.03, 1);
    }

    @Override
    public void renderScene(com.mojang.blaze3d.vertex.PoseStack pose, MultiBufferSource buffers,
                            net.minecraft.client.Camera camera, int light) {
        if (outro()) return;
        double p = progress();
        List<ItemStack> cols = new ArrayList<>(5);
        for (int i = 0; i < 5; ++i) cols.add(slot(i));
        draw(pose, buffers, camera, pos, side, cols, hoverSlot, p, light);

        // bottles glow in their potion's tint, pulsing while brewing and flaring when a brew finishes;
        // the fuel glows like a flame in proportion to what is left
        double now = Scene.clock();
        for (int i = 0; i < BOTTLES; ++i) {
            net.minecraft.world.item.ItemStack bottle = slot(i);
            // 1 at the moment a brew finishes, decaying as exp(-2.5 t). One clock unit later it is
            // about 0.08.
            double flare = Math.exp(-Math.max(0.0, now - flaredAt[i]) * 2.5);
            // A sine-pulsing base while brewing, a faint 0.05 when idle, plus the flare, plus 0.10
            // on the hovered bottle.
            double glow = (p >= 0 ? 0.14 + 0.07 * Math.sin(now * 4.0 + i) : 0.05) + 0.5 * flare
                    + (i == hoverSlot ? 0.10 : 0.0);
            if (!bottle.isEmpty() && glow > 0.01) {
                float[] c = color(bottle);
                float gl = (float) glow;
                EnchantFx.billboard(pose, buffers, camera, handle(i).add(0.0, -0.04, 0.0),
                        0.09 + 0.05 * flare, 0.0, EnchantFx.GLOW,
                        c[0] * gl, c[1] * gl, c[2] * gl);
            }
        }
        BrewingStandMenu menu = menu();
        int fuel = menu == null ? 0 : menu.getFuel();
        if (fuel > 0) {
            // Brightness grows with remaining fuel: 20 gives 0.30 and 10 gives 0.21, with a ±15%
            // flicker on top.
            float fg = (float) (0.12 + 0.18 * fuel / 20.0) * (float) (0.85 + 0.15 * Math.sin(now * 9.0));
            EnchantFx.billboard(pose, buffers, camera, restPoint(FUEL).add(0.0, 0.05, 0.0),
                    0.07, 0.0, EnchantFx.GLOW, fg, fg * 0.55F, fg * 0.15F);
        }
    }

    /**
     * Draws the ingredient and fuel of {@code cols} at their slot points; the bottles are drawn by
     * {@link BrewingBottles}. The hovered slot swells, and the ingredient shrinks as the brew
     * progresses; pass -1 for no hover and a negative progress when not brewing.
     */
    static void draw(PoseStack pose, MultiBufferSource buffers, net.minecraft.client.Camera camera,
                     BlockPos pos, Direction side, List<ItemStack> cols, int hover, double progress, int light) {
        Vec3 cam = camera.position();
        // Shorter lists are allowed. Missing slots are simply not drawn.
        for (int i = 0; i < Math.min(5, cols.size()); ++i) {
            ItemStack s = cols.get(i);
            if (s.isEmpty()) continue;
            Vec3 at = slotPoint(pos, side, i);
            float grow = i == hover ? 1.08F : 1.0F;
            if (i < BOTTLES) {
                continue; // the three bottles are drawn by BrewingBottles
            } else if (i == INGREDIENT) {
                // the ingredient lies flat, turned from the stand's facing
                float melt = progress >= 0 ? (float) (1.0 - 0.65 * progress) : 1.0F;
                boolean blk = ItemPlacer.isBlock(s);
                float size = (blk ? 0.10F : 0.17F) * melt * grow * itemScale(i);
                // A block item is lifted by half its size so it rests on the point. A flat item
                // sits just 0.004 above it.
                ItemPlacer.drawOriented(pose, buffers, cam, s,
                        at.add(0.0, blk ? size / 2.0F : 0.004, 0.0),
                        ItemPlacer.lying(ItemPlacer.awayYaw(side) + 20.0F + itemRotation(INGREDIENT), 0.0F), size, light);
            } else {
                float size = 0.17F * grow * itemScale(i);
                // the fuel stands up, turned to face the camera
                Vec3 toEye = new Vec3(cam.x - at.x, 0.0, cam.z - at.z);
                float yaw = (float) (180.0 - Math.toDegrees(Math.atan2(-toEye.x, toEye.z)));
                ItemPlacer.drawOriented(pose, buffers, cam, s, at,
                        ItemPlacer.lying(yaw + itemRotation(FUEL), 90.0F), size, light);
            }
        }
    }

    @Override public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        gridEditor.renderWorld(pose, buffers, camera, light);
        // a glow at the place target: warm when the slot accepts the carried item, dim red when not
        if (target == Target.PLACE && aim != null) {
            float pulse = (float) (0.2 + 0.07 * Math.sin(Scene.clock() * 5.0));
            boolean accepts = placeSlot >= 0;
            Minecraft mc = Minecraft.getInstance();
            EnchantFx.billboard(pose, buffers, mc.gameRenderer.mainCamera(), aim, 0.07, 0.0, EnchantFx.GLOW,
                    pulse, accepts ? pulse * 0.8F : pulse * 0.2F, accepts ? pulse * 0.6F : pulse * 0.2F);
        }
    }

    /** the stand's items without hover or brewing progress */
    static void drawContents(PoseStack pose, MultiBufferSource buffers, Camera camera, BlockPos pos, Direction side,
                             List<ItemStack> cols, int light) {
        draw(pose, buffers, camera, pos, side, cols, -1, -1.0, light);
    }

    /** ingredient and fuel at their slot points, without hover or brewing progress */
    static void drawLoose(PoseStack pose, MultiBufferSource buffers, Vec3 cam, BlockPos pos, Direction side,
                          ItemStack ingredient, ItemStack fuel, int light) {
        if (!ingredient.isEmpty()) {
            Vec3 at = slotPoint(pos, side, INGREDIENT);
            boolean blk = ItemPlacer.isBlock(ingredient);
            float size = (blk ? 0.10F : 0.17F) * itemScale(INGREDIENT);
            ItemPlacer.drawOriented(pose, buffers, cam, ingredient, at.add(0.0, blk ? size / 2.0F : 0.004, 0.0),
                    ItemPlacer.lying(ItemPlacer.awayYaw(side) + 20.0F + itemRotation(INGREDIENT), 0.0F), size, light);
        }
        if (!fuel.isEmpty()) {
            Vec3 at = slotPoint(pos, side, FUEL);
            Vec3 toEye = new Vec3(cam.x - at.x, 0.0, cam.z - at.z);
            float yaw = (float) (180.0 - Math.toDegrees(Math.atan2(-toEye.x, toEye.z)));
            ItemPlacer.drawOriented(pose, buffers, cam, fuel, at, ItemPlacer.lying(yaw + itemRotation(FUEL), 90.0F),
                    0.17F * itemScale(FUEL), light);
        }
    }

    @Override
    @Nullable
    public List<Component> tooltip(ItemStack carried) {
        double[] m = Picking.mouseGui();
        List<Component> editorTip = gridEditor.tooltip(m[0], m[1]);
        // The editor's tooltip wins. While editing, even a null result is returned so no slot
        // tooltip shows.
        if (editorTip != null || gridEditor.editing()) return editorTip;
        Minecraft mc = Minecraft.getInstance();
        if (target == Target.PLACE) {
            return placeSlot < 0
                    ? List.of(Component.translatable("selvitec.cinematic.brewing.refuse").withStyle(ChatFormatting.RED))
                    : List.of(Component.translatable("selvitec.cinematic.brewing.slot." + SLOT_KEYS[placeSlot])
                            .withStyle(ChatFormatting.GRAY));
        }
        if (target != Target.ITEM) return null;
        // hoverSlot is valid here because updateCursor sets it together with Target.ITEM.
        List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(mc, slot(hoverSlot)));
        double p = progress();
        // Progress is shown on the bottles and the ingredient; the fuel shows its remaining charge
        // instead.
        if (p >= 0 && hoverSlot != FUEL) {
            lines.add(Component.translatable("selvitec.cinematic.brewing.progress", (int) Math.round(p * 100.0))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        if (hoverSlot == FUEL) {
            BrewingStandMenu menu = menu();
            lines.add(Component.translatable("selvitec.cinematic.brewing.fuel", menu == null ? 0 : menu.getFuel())
                    .withStyle(ChatFormatting.GOLD));
        }
        lines.add(Component.translatable("selvitec.cinematic.brewing.take").withStyle(ChatFormatting.GRAY));
        return lines;
    }

    @Override public Component hint() { return Component.translatable("selvitec.cinematic.hint.brewing"); }
}
