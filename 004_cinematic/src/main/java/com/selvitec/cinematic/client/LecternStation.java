/*
 * Drives an OpenBook lying on the lectern's tilted plane and keeps its open spread in step with
 * the LecternMenu's page. Each frame, beforeFrame reads the menu's book, opens it at the menu's
 * page, re-places it from layout point 0 and settles the hovered side chosen by updateCursor.
 * Clicks, scrolling and arrow or page keys all go through turn, which asks the book to turn and
 * sends the new page as a menu button, while tick follows page changes arriving from the menu. A
 * shift-click starts a timeline from takeAt: the book folds during the first 0.5 s, button 3 is
 * sent at 0.5 s, it lifts until 1.05 s and then stops drawing.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The lectern. An open book lies on the stand's slope; clicking a page side or
 * scrolling turns the pages and sends the lectern's page button, and
 * shift-click folds the book shut and takes it.
 *
 * <p>The book mechanics live in {@link OpenBook}; only the stand's placement and
 * slope are lectern facts.
 */
public final class LecternStation extends MenuStation<LecternMenu> implements SpatialTarget {

    /**
     * While this editor is visible, page turns and cursor targeting are suppressed.
     */
    final SpatialEditor gridEditor = new SpatialEditor(this);

    private final Vec3 facing;
    private final Vec3 across;
    private final Vec3 slope;
    private final Vec3 normal;
    private final Vec3 origin;
    private final OpenBook book = new OpenBook();
    /**
     * Set by updateCursor from the page side under the cursor and cleared by clearCursor; act and
     * beforeFrame read it.
     */
    public Target target = Target.NONE;
    /**
     * Last page known to match the menu, whether sent by sendPage or taken from the menu; -1 means
     * none yet, so the first comparison always differs.
     */
    private int sentPage = -1;
    /**
     * Clock time the take began; taking() treats any value at or below zero as idle, and -10 is
     * the idle value used here.
     */
    private double takeAt = -10.0;
    /**
     * Keeps button 3 from being sent more than once per take.
     */
    private boolean takeSent;
    /**
     * Set when the book opens during the intro and consumed once the scene has arrived, so the
     * riffle plays at most once per opening.
     */
    private boolean riffleDue;

    public LecternStation(BlockPos pos, Direction facing) {
        super(pos, facing, LecternMenu.class, 0);
        this.facing = side();
        across = right();
        // The book lies on the stand's slope, tilted 22.5 degrees.
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // With c ≈ 0.924 and s ≈ 0.383, slope climbs 0.383 up for every 0.924 against facing, and
        // normal leans 0.383 toward facing from straight up.
        double c = Math.cos(Math.toRadians(22.5));
        double sn = Math.sin(Math.toRadians(22.5));
        slope = up.scale(sn).subtract(this.facing.scale(c));
        normal = up.scale(c).add(this.facing.scale(sn));
        origin = Vec3.atBottomCenterOf(pos).add(0.0, 0.9975, 0).add(this.facing.scale(0.104375)).add(normal.scale(0.012));
        // Only the initial placement; beforeFrame re-places the book every frame from the layout.
        book.place(origin, across, slope, normal);
    }

    @Override
    public Vec3 center() {
        return origin;
    }

    @Override
    protected Vec3 restPoint(int slot) {
        return origin;
    }

    @Override
    public StationKind kind() {
        return StationKind.LECTERN;
    }

    @Override
    public SoundEvent touchSound() {
        return SoundEvents.BOOK_PAGE_TURN;
    }

    @Override
    public boolean showsInventory() {
        return false;
    }

    /** Whether this station draws the book for the lectern at the given position. */
    public static boolean drawsBookAt(BlockPos pos) {
        // Only the current lectern station at this exact position counts, and only while its book
        // is open or being taken.
        LecternStation station = Scene.station(LecternStation.class);
        return station != null && station.pos.equals(pos)
                && (station.book.spread >= 0 || station.taking());
    }

    private ItemStack book() {
        LecternMenu menu = menu();
        return menu == null ? ItemStack.EMPTY : menu.getBook();
    }

    /**
     * Maps a spread to the page sent to the menu: spread 0 gives page 0, spread 1 page 1, spread 2
     * page 3; (page + 1) / 2 elsewhere maps back, so pages 3 and 4 both give spread 2.
     */
    private static int pageOf(int spread) {
        return Math.max(0, 2 * spread - 1);
    }

    private void sendPage() {
        Minecraft mc = Minecraft.getInstance();
        LecternMenu menu = menu();
        int page = pageOf(book.spread);
        // The bound max(1, pageCount) still allows page 0 when the count is zero.
        if (menu != null && mc.gameMode != null && page != sentPage && page < Math.max(1, book.pageCount())) {
            sentPage = page;
            // Button ids from 100 up jump to a page.
            mc.gameMode.handleInventoryButtonClick(menu.containerId, 100 + page);
            // Writes the page into the menu's data slot 0 locally, so getPage already matches
            // sentPage before any reply.
            menu.setData(0, page);
        }
    }

    @Override
    protected void deny() {
        denyAt = Scene.clock();
        Scene.sound(SoundEvents.BOOK_PAGE_TURN, 0.35f, 0.55f);
    }

    private boolean taking() {
        return takeAt > 0;
    }

    private void turn(int dir) {
        // Ignored while the editor is shown, during a take, with no open book, or outside the
        // active phase.
        if (gridEditor.visible() || taking() || book.spread < 0 || Scene.phase != Scene.Phase.ACTIVE) {
            return;
        }
        // NO_PAGE plays the deny sound, YES syncs the page and plays a turn at pitch 0.9 to 1.15,
        // and any other result does nothing.
        switch (book.turn(dir)) {
            case NO_PAGE -> deny();
            case YES -> {
                sendPage();
                Scene.sound(SoundEvents.BOOK_PAGE_TURN, 0.9f, 0.9f + Fx.RANDOM.nextFloat() * 0.25f);
            }
            default -> {
            }
        }
    }

    private void take() {
        // Ignored while a take is running, mid-turn, or with no book in the menu; the take button
        // itself is sent later by frame.
        if (taking() || book.turning() || book().isEmpty()) {
            return;
        }
        takeAt = Scene.clock();
        takeSent = false;

        Scene.sound(SoundEvents.BOOK_PAGE_TURN, 1.0f, 0.6f);
    }

    // 0 -> 1 while the book folds shut during the first half second of the take.
    private double fold() {
        return taking() ? Anim.inOutCubic(Anim.window(Scene.clock() - takeAt, 0.0, 0.50)) : 0.0;
    }

    // 0 -> 1 while the closed book lifts away afterwards.
    private double lift() {
        return taking() ? Anim.inOutSine(Anim.window(Scene.clock() - takeAt, 0.50, 1.05)) : 0.0;
    }

    @Override
    public void beforeFrame() {
        gridEditor.frame();
        // Opens at the menu's page only when no spread is open yet; adopting that page as sentPage
        // keeps sendPage from echoing it back.
        book.read(book());
        LecternMenu menu = menu();
        if (book.spread < 0 && menu != null && !book().isEmpty()) {
            book.openAt((menu.getPage() + 1) / 2);
            sentPage = menu.getPage();
            riffleDue = Scene.phase == Scene.Phase.INTRO;
        }
        book.closing = taking();
        book.fold = fold();

        // While lifting, the book moves up and down the slope and shrinks to a quarter.
        double k = lift();
        // Layout point 0 and its axes place the book, so layout edits move it; at k = 0 it sits
        // there at full layout scale, and at k = 0.5 the scale factor is 1 − 0.375 = 0.625.
        Vec3 shelfOrigin = layoutPoint(0);
        Vec3 shelfAcross = layoutAxis(0, true);
        Vec3 shelfSlope = layoutAxis(0, false);
        Vec3 shelfSpine = shelfOrigin.add(normal.scale(0.10)).add(shelfSlope.scale(-0.750));
        double scale = (1.0 - 0.75 * k) * geometry().scale(0);
        book.place(Anim.lerp(shelfOrigin, shelfSpine, k),
                shelfAcross.scale(scale), shelfSlope.scale(scale), normal.scale(scale));

        if (book.spread >= 0) {
            // The riffle waits for the scene to arrive and is dropped if the intro has already
            // ended by then.
            if (riffleDue && Scene.arrived()) {
                riffleDue = false;
                if (Scene.phase == Scene.Phase.INTRO) {
                    book.riffle(Scene.clock() + Scene.introSecondsUntil(0.42));
                }
            }
            // The cursor target picks the hovered page side.
            OpenBook.Side hover = target == Target.LEFT ? OpenBook.Side.LEFT : target == Target.RIGHT ? OpenBook.Side.RIGHT : OpenBook.Side.NONE;
            // Pages react to hover only in the active phase.
            book.settle(hover, Scene.phase == Scene.Phase.ACTIVE, Scene.frameDt);
            book.preparePages();
        }
    }

    @Override
    void frame() {
        super.frame();
        if (taking()) {
            double t = Scene.clock() - takeAt;
            LecternMenu menu = menu();
            Minecraft mc = Minecraft.getInstance();
            // Once the book has folded shut, button 3 takes it from the lectern.
            if (!takeSent && t >= 0.50 && menu != null && mc.gameMode != null) {
                takeSent = true;
                mc.gameMode.handleInventoryButtonClick(menu.containerId, 3);
                Scene.sound(SoundEvents.BOOK_PUT, 0.9f, 1.1f);
            }
            // If the book is still there well after the take, show it again.
            if (t > 2.20 && !book().isEmpty() && Scene.phase == Scene.Phase.ACTIVE) {
                // Resetting takeAt ends the take, so the book draws and takes input again.
                takeAt = -10.0;
            }
        }
    }

    @Override
    public void tick() {
        LecternMenu menu = menu();
        // Follows pages changed through the menu only while the book is open, idle and not being
        // taken; negative pages are ignored.
        if (menu != null && book.spread >= 0 && !book.turning() && !taking()) {
            int page = menu.getPage();
            if (page != sentPage && page >= 0) {
                sentPage = page;
                book.follow((page + 1) / 2);
            }
        }
    }

    public int spread() {
        return book.spread;
    }

    public Vec3 pageCenter(boolean left) {
        return book.pageCenter(left);
    }

    @Override
    public List<Vec3> approach(LocalPlayer player) {
        Vec3 c = Vec3.atBottomCenterOf(pos);
        // The stand point is 0.98 in front of the block centre along facing, at the player's own
        // height; within 0.06 horizontally no walk is needed and the list is empty.
        Vec3 stand = new Vec3(c.x + facing.x * 0.98, player.getY(),
                c.z + facing.z * 0.98);
        boolean walk = Math.hypot(stand.x - player.getX(), stand.z - player.getZ()) > 0.06;
        return walk ? List.of(stand) : List.of();
    }

    /** Above the book, aimed at it. */
    @Override
    public CameraRig.Pose lean() {
        Vec3 eye = origin.add(normal.scale(0.66)).add(facing.scale(0.07)).add(slope.scale(-0.02));
        Vec3 look = origin.add(slope.scale(-0.012)).subtract(eye);
        // Yaw is atan2(-x, z) of the look vector and pitch the negated elevation, so looking down
        // at the book gives a positive pitch.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.hypot(look.x, look.z)));
        return new CameraRig.Pose(eye, yaw, pitch, 0f);
    }

    @Override
    public double leanFov() {
        return 52.0;
    }

    @Override
    public float bodyPitch() {
        return 42.0f;
    }

    /** Resting hand points on either side of the spine. */
    @Override
    public Vec3 rest(boolean right) {
        double x = 0.36700000000000005;
        // Offsets run across and down the layout's slope and scale with the layout, so the hands
        // follow an edited layout; the last term lifts them 0.035 off the page plane.
        return layoutPoint(0).add(layoutAxis(0, true).scale((right ? x : -x) * geometry().scale(0))).add(layoutAxis(0, false).scale(-0.268381679389313 * geometry().scale(0))).add(normal.scale(0.035));
    }

    @Override
    public void updateCursor(boolean overPanel) {
        // Cleared first so an early return leaves no target or aim.
        clearCursor();
        if (overPanel || gridEditor.visible() || book.spread < 0 || taking()) {
            return;
        }
        OpenBook.Side side = book.under();
        // Any layout other than VANILLA picks by ray against the plane through layout point 0:
        // nothing when the ray misses or another layout element is picked, otherwise the sign of
        // the hit's offset along the across axis chooses the side, negative meaning left.
        if (!geometry().equals(SpatialAppearance.VANILLA)) {
            Vec3 hit = Picking.cursorOnPlane(layoutPoint(0), normal);
            side = hit == null || layoutPick() != 0
                    ? OpenBook.Side.NONE
                    : hit.subtract(layoutPoint(0)).dot(layoutAxis(0, true)) < 0 ? OpenBook.Side.LEFT : OpenBook.Side.RIGHT;
        }
        if (side != OpenBook.Side.NONE) {
            boolean left = side == OpenBook.Side.LEFT;
            target = left ? Target.LEFT : Target.RIGHT;
            aim = book.corner(left);
        }
    }

    @Override
    public void clearCursor() {
        super.clearCursor();
        target = Target.NONE;
    }

    @Override
    public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double tap) {
        // Hovers 0.03 above the aim along the normal and dips to 0.01 at full tap.
        return aim.add(normal.scale(0.03 - 0.020 * tap));
    }

    @Override
    public Vec3 heldItemPoint(Vec3 hand, Vec3 shoulder) {
        return hand;
    }

    @Override
    @Nullable
    public Vec3[] handsOverride() {
        if (Scene.phase != Scene.Phase.ACTIVE) {
            return null;
        }
        // During a take the left hand starts at the fold corner and the right at its rest point,
        // and between 0.35 s and 0.60 s both gather to 0.20 layout units either side of the closed
        // book; the array is right hand first.
        if (taking()) {
            double t = Scene.clock() - takeAt;
            // Both hands gather to either side of the closed book.
            Vec3 closed = book.at(0.20700000000000002, -0.270381679389313, 0.05);
            double gather = Anim.smoother(Anim.window(t, 0.35, 0.60));
            Vec3 grip = layoutAxis(0, true).scale(0.20 * geometry().scale(0));
            Vec3 l = Anim.lerp(book.foldCorner(), closed.subtract(grip), gather);
            Vec3 r = Anim.lerp(rest(true), closed.add(grip), gather);
            return new Vec3[]{r, l};
        }
        return book.turningHands();
    }

    @Override
    public double handsStiffness() {
        return 34.0;
    }

    @Override
    protected void act(int button, boolean shift) {
        // Shift-click takes the book whatever side is hovered; otherwise the left side turns back
        // and the right side forward.
        if (shift) {
            take();
        } else {
            switch (target) {
                case LEFT -> turn(-1);
                case RIGHT -> turn(1);
                default -> {
                }
            }
        }
    }

    @Override
    public void scroll(double delta) {
        // Negative scroll turns forward.
        turn(delta < 0 ? 1 : -1);
    }

    @Override
    public boolean keyPressed(int key) {
        // Only the four page keys are consumed; every other key returns false.
        switch (key) {
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_PAGE_DOWN -> turn(1);
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_PAGE_UP -> turn(-1);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void renderScene(PoseStack pose, MultiBufferSource buffer, Camera camera, int light) {
        // Nothing is drawn with no open book outside a take, or once the lift ends at 1.05 s.
        if (book.spread < 0 && !taking() || taking() && Scene.clock() - takeAt > 1.05) {
            return;
        }
        // Keep the book lit to at least block light 11.
        light = LightCoordsUtil.pack(Math.max(LightCoordsUtil.block(light), 11), LightCoordsUtil.sky(light));
        book.render(pose, buffer, camera.position(), light);
    }

    @Override
    public void renderWorld(PoseStack pose, MultiBufferSource buffer, Vec3 camera, int light) {
        gridEditor.renderWorld(pose, buffer, camera, light);
    }

    @Override
    public Component hint() {
        return Component.translatable("selvitec.cinematic.hint.lectern");
    }

    @Override
    public void onEnd() {
        // The editor is cancelled before the base class ends the station.
        gridEditor.cancel();
        super.onEnd();
    }

    @Override
    public boolean busy() {
        // Editing, a running take or a page turn all keep the station busy.
        return super.busy() || gridEditor.editing() || taking() || book.turning();
    }

    @Override
    public void renderScreen(GuiGraphicsExtractor g, Font font, float alpha) {
        gridEditor.render(g, font, alpha);
    }

    @Override
    public List<Component> tooltip(ItemStack carried) {
        double[] mouse = Picking.mouseGui();
        return gridEditor.tooltip(mouse[0], mouse[1]);
    }

    @Override
    public List<Vec3> workSamples() {
        return RemainingLayouts.samples(this, super.workSamples());
    }

    @Override
    public SpatialEditor layoutEditor() {
        return gridEditor;
    }

    public enum Target {
        NONE,
        LEFT,
        RIGHT
    }
}
