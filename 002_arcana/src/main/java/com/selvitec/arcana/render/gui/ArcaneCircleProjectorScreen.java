/*
 * Builds an editor screen for one projector block. init lays out twenty-two text fields and three
 * checkboxes in two columns, fills them from the block entity found at pos, and registers every
 * widget and label with a scroll layout. Each typed character, key press, mouse click or checkbox
 * change calls updateTE. updateTE reads every field, clamps each number to its allowed range and
 * sends the whole set, with pos, to the server in one packet. The widgets are the only place the
 * edited values live between events.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.networking.ArcaneCircleProjectorUpdatePacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * GUI for the arcane circle projector: lets the player tweak circle appearance, animation,
 * and transform values, then syncs them back to the block entity via a network packet.
 */
public class ArcaneCircleProjectorScreen extends Screen {
    /**
     * Maps short keys to the translation keys used as checkbox captions; only the three lookups in
     * init read it, so renaming a key here means changing the matching lookup too.
     */
    private static final Map<String, String> PROJECTOR_LABELS = Map.of(
            "Show Circle", "selvitec.arcana.gui.projector.show_circle",
            "Show Ring", "selvitec.arcana.gui.projector.show_ring",
            "Gif Layer", "selvitec.arcana.gui.projector.animated_layer"
    );
    private ArcanaEditBox rvalue;
    private ArcanaEditBox gvalue;
    private ArcanaEditBox bvalue;
    private ArcanaEditBox avalue;
    private ArcanaEditBox xvalue;
    private ArcanaEditBox yvalue;
    private ArcanaEditBox zvalue;
    private ArcanaEditBox sizevalue;
    private ArcanaEditBox yawvalue;
    private ArcanaEditBox speedvalue;
    private ArcanaEditBox yspeedvalue;
    private ArcanaEditBox pspeedvalue;
    private ArcanaEditBox pitchvalue;
    private ArcanaEditBox ringvalue;
    private ArcanaEditBox imagevalue;
    private ArcanaEditBox runesvalue;
    private ArcanaEditBox ringheightvalue;
    private ArcanaEditBox rotationoffsetvalue;
    private ArcanaEditBox prepitchvalue;
    private ArcanaEditBox preyawvalue;
    private ArcanaEditBox orbitspeedvalue;
    private ArcanaEditBox gifspeedvalue;
    private Checkbox showcirclevalue;
    private Checkbox showringvalue;
    private Checkbox giflayervalue;
    /**
     * Holds all twenty-two text fields. charTyped and keyPressed route input through it, and init
     * uses it for adding, scroll registration and label creation.
     */
    private ArrayList<ArcanaEditBox> boxes = new ArrayList<>();
    private ArrayList<Checkbox> toggles = new ArrayList<>();
    // Labels are collected so they can be registered for vertical scroll.
    private ArrayList<StringWidget> labels = new ArrayList<>();
    /**
     * Moves registered widgets vertically; init resets it together with the three lists so each
     * build starts from an empty registry.
     */
    private final ProjectorScreenScrollLayout scrollLayout = new ProjectorScreenScrollLayout();
    /**
     * World and position of the projector block; pos also identifies the target block in every
     * update packet.
     */
    Level world;
    BlockPos pos;


    public ArcaneCircleProjectorScreen(Level w, BlockPos p) {
        super(Component.literal("projector.screen"));
        this.world = w;
        this.pos = p;
    }

    @Override
    public void init() {
        // Toggling any checkbox sends the full state at once, the same as typing in a field.
        Checkbox.OnValueChange onCheckboxChanged = (checkbox, value) -> {
            updateTE();
        };
        // init can run again on the same screen instance, for example after a window resize, so
        // the lists and scroll registrations are emptied first; otherwise every widget would be
        // listed and registered twice.
        boxes.clear();
        toggles.clear();
        labels.clear();
        scrollLayout.reset();
        ArcaneCircleProjectorTileEntity te = null;
        // Only the scaled window width affects placement; the other values are fixed sizes in GUI
        // pixels.
        int sw = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        int x1 = 70;
        int x2 = 280;
        int startery = 4;
        int distance = 5;
        int h = 20;
        int w = 137;
        int guiwidth = 420;
        // Centers the 420-pixel form when it fits. With a scaled width of 640, x1 = (640 - 420) /
        // 2 + 60 = 170 and x2 = 640 / 2 + 60 = 380. Narrower screens keep x1 = 70 and x2 = 280, so
        // the columns stay about 210 pixels apart either way.
        if (guiwidth <= sw) {
            x1 = ((sw - guiwidth) / 2) + 60;
            x2 = (sw / 2) + 60;
        }
        // If the block entity at pos is missing or of another type, te stays null. Every field
        // then starts empty, and the checkboxes keep the defaults set below.
        if (world.getBlockEntity(pos) instanceof ArcaneCircleProjectorTileEntity) {
            te = (ArcaneCircleProjectorTileEntity) world.getBlockEntity(pos);
        }
        // Rows sit at startery + 25 * n (20 high plus a 5 gap): row 0 at y = 4, row 6 at y = 154,
        // row 12 at y = 304. The lowest field therefore ends at 324, and shorter windows rely on
        // scrolling to reach it.
        rvalue = new ArcanaEditBox(font, x1, startery + (distance + h) * 0, w, h, Component.translatable("selvitec.arcana.projector.rvalue"));
        gvalue = new ArcanaEditBox(font, x1, startery + (distance + h) * 1, w, h, Component.translatable("selvitec.arcana.projector.gvalue"));
        bvalue = new ArcanaEditBox(font, x1, startery + (distance + h) * 2, w, h, Component.translatable("selvitec.arcana.projector.bvalue"));
        avalue = new ArcanaEditBox(font, x1, startery + (distance + h) * 3, w, h, Component.translatable("selvitec.arcana.projector.avalue"));
        xvalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 0, w, h, Component.translatable("selvitec.arcana.projector.xvalue"));
        yvalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 1, w, h, Component.translatable("selvitec.arcana.projector.yvalue"));
        zvalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 2, w, h, Component.translatable("selvitec.arcana.projector.zvalue"));
        sizevalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 3, w, h, Component.translatable("selvitec.arcana.projector.sizevalue"));
        yawvalue = new ArcanaEditBox(font, x1, startery + (distance + h) * 4, w, h, Component.translatable("selvitec.arcana.projector.yawvalue"));
        pitchvalue = new ArcanaEditBox(font, x1, startery + (distance + h) * 5, w, h, Component.translatable("selvitec.arcana.projector.pitchvalue"));
        speedvalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 4, w, h, Component.translatable("selvitec.arcana.projector.speedvalue"));
        ringvalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 5, w, h, Component.translatable("selvitec.arcana.projector.ringvalue"));
        ringheightvalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 6, w, h, Component.translatable("selvitec.arcana.projector.ringheightvalue"));
        rotationoffsetvalue = new ArcanaEditBox(font, x1, startery + (distance + h) * 6, w, h, Component.translatable("selvitec.arcana.projector.rotationoffsetvalue"));
        // Checkbox states used when no projector block entity is found.
        boolean showCircle = true;
        boolean showRing = true;
        boolean gifLayer = false;
        // Rows 7 and 8 of the left column hold checkboxes, and these two right-column fields are
        // drawn 2 pixels above their grid rows, at y = 202 and 227.
        imagevalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 8 - 2, w, h, Component.translatable("selvitec.arcana.projector.imagevalue"));
        runesvalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 9 - 2, w, h, Component.translatable("selvitec.arcana.projector.runesvalue"));
        yspeedvalue = new ArcanaEditBox(font, x1, startery + (distance + h) * 10, w, h, Component.translatable("selvitec.arcana.projector.yspeedvalue"));
        pspeedvalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 10, w, h, Component.translatable("selvitec.arcana.projector.pspeedvalue"));
        prepitchvalue = new ArcanaEditBox(font, x1, startery + (distance + h) * 11, w, h, Component.translatable("selvitec.arcana.projector.prepitchvalue"));
        preyawvalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 11, w, h, Component.translatable("selvitec.arcana.projector.preyawvalue"));
        orbitspeedvalue = new ArcanaEditBox(font, x1, startery + (distance + h) * 12, w, h, Component.translatable("selvitec.arcana.projector.orbitspeedvalue"));
        gifspeedvalue = new ArcanaEditBox(font, x2, startery + (distance + h) * 12, w, h, Component.translatable("selvitec.arcana.projector.gifspeedvalue"));
        // Each getter result is shown through Java string concatenation, and updateTE parses that
        // same text back on the next input event.
        if (te != null) {
            rvalue.setValue("" + te.pv.getCr());
            gvalue.setValue("" + te.pv.getCg());
            bvalue.setValue("" + te.pv.getCb());
            avalue.setValue("" + te.pv.getCa());
            xvalue.setValue("" + te.pv.getCx());
            yvalue.setValue("" + te.pv.getCy());
            zvalue.setValue("" + te.pv.getCz());
            sizevalue.setValue("" + te.pv.getCsize());
            yawvalue.setValue("" + te.pv.getCyaw());
            pitchvalue.setValue("" + te.pv.getCpitch());
            speedvalue.setValue("" + te.pv.getCspeed());
            yspeedvalue.setValue("" + te.pv.getCyspeed());
            pspeedvalue.setValue("" + te.pv.getCpspeed());
            ringvalue.setValue("" + te.pv.getCringangle());
            imagevalue.setValue("" + te.pv.getImage());
            runesvalue.setValue("" + te.pv.getRunes());
            ringheightvalue.setValue("" + te.pv.getHeight());
            rotationoffsetvalue.setValue("" + te.pv.getRotationOffset());
            orbitspeedvalue.setValue("" + te.pv.getCorbitspeed());
            preyawvalue.setValue("" + te.pv.getCpreyaw());
            prepitchvalue.setValue("" + te.pv.getCprepitch());
            gifspeedvalue.setValue("" + te.pv.getGifSpeed());
            showCircle = te.pv.getShowCircle();
            showRing = te.pv.getShowRing();
            gifLayer = te.pv.getGifLayer();
        }
        // Captions come from the translation keys in PROJECTOR_LABELS; maxWidth matches the field
        // width so each checkbox stays within its column.
        showcirclevalue = Checkbox.builder(Component.translatable(PROJECTOR_LABELS.get("Show Circle")), font)
                .pos(x1, startery + (distance + h) * 7)
                .maxWidth(w)
                .selected(showCircle)
                .onValueChange(onCheckboxChanged)
                .build();
        showringvalue = Checkbox.builder(Component.translatable(PROJECTOR_LABELS.get("Show Ring")), font)
                .pos(x2, startery + (distance + h) * 7)
                .maxWidth(w)
                .selected(showRing)
                .onValueChange(onCheckboxChanged)
                .build();
        giflayervalue = Checkbox.builder(Component.translatable(PROJECTOR_LABELS.get("Gif Layer")), font)
                .pos(x1, startery + (distance + h) * 8)
                .maxWidth(w)
                .selected(gifLayer)
                .onValueChange(onCheckboxChanged)
                .build();
        // Only widgets in these lists are added to the screen below. A new field must be put in
        // boxes or it will neither render nor receive routed input, and updateTE must read it
        // separately.
        boxes.addAll(Arrays.asList(rvalue, gvalue, bvalue, avalue, xvalue, yvalue, zvalue, sizevalue, yawvalue, pitchvalue, speedvalue, yspeedvalue, pspeedvalue, ringvalue, imagevalue, runesvalue, ringheightvalue, rotationoffsetvalue, orbitspeedvalue, preyawvalue, prepitchvalue, gifspeedvalue));
        // Checkbox is not an EditBox, so the toggles live in their own list.
        toggles.addAll(Arrays.asList(showcirclevalue, showringvalue, giflayervalue));
        // Each widget is registered with its grid Y, taken before any scroll offset is applied.
        for (ArcanaEditBox box : boxes) {
            this.addRenderableWidget(box);
            scrollLayout.register(box, box.getY());
        }
        for (Checkbox toggle : toggles) {
            this.addRenderableWidget(toggle);
            scrollLayout.register(toggle, toggle.getY());
        }
        // Labels are built from the finished boxes list and added as render-only, so they never
        // take focus or clicks.
        labels.addAll(ProjectorScreenLabels.createLabels(font, boxes));
        for (StringWidget label : labels) {
            this.addRenderableOnly(label);
            scrollLayout.register(label, label.getY());
        }
        // The visible band runs from y = 4, the first row, to 4 pixels above the screen bottom;
        // apply then places every registered element for the current scroll position.
        scrollLayout.setViewport(4, this.height - 4);
        scrollLayout.apply();
        super.init();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Every field is offered the character, and ret records whether any of them consumed it;
        // the screen's default handling runs only if none did.
        boolean ret = false;
        for (EditBox box : boxes) {
            ret |= box.charTyped(event);
        }
        // A packet is sent after every character event, whether or not any field changed.
        updateTE();
        return ret || super.charTyped(event);
    }

    @Override
    public void tick() {
        super.tick();

    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        boolean ret = false;
        for (EditBox box : boxes) {
           ret |= box.keyPressed(event);
        }
        // Keys such as backspace or delete change field text without a character event, so the
        // state is also sent here.
        updateTE();
        return ret || super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Default handling focuses fields and toggles checkboxes first, so updateTE reads the
        // values as they are after the click.
        boolean ret = super.mouseClicked(event, doubleClick);
        updateTE();
        return ret;
    }

    // Scroll the field list vertically; registered labels/widgets follow.
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Widgets move and the event counts as handled only when scrollBy returns true; otherwise
        // the default handler gets it.
        if (scrollLayout.scrollBy(deltaY)) {
            scrollLayout.apply();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // Widgets are drawn first so the scrollbar lands over them, placed using the current
        // screen width.
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        scrollLayout.drawScrollbar(graphics, this.width);
    }

    /**
     * Reads all twenty-five inputs and sends them together, so the server always gets a complete
     * state rather than one changed value. Colour and alpha are clamped to 0..255, and x, y, z to
     * plus or minus the configured offset cap. Size runs from 0 to the size cap, and the four
     * speeds, gif speed and rotation offset run from -360 to 360. Yaw, pitch and the pre-rotations
     * run from 0 to 360, ring angle from 0 to 90, image and runes from -1 to 255, and ring height
     * from -200 to 200.
     */
    public void updateTE() {
        float offsetcap = (float) MTConfig.PROJECTOR_OFFSET_CAP;
        float sizecap = (float) MTConfig.PROJECTOR_SIZE_CAP;
        int r = parseIntLimit(rvalue.getValue(), 0, 255);
        int g = parseIntLimit(gvalue.getValue(), 0, 255);
        int b = parseIntLimit(bvalue.getValue(), 0, 255);
        int a = parseIntLimit(avalue.getValue(), 0, 255);
        float x = parseFloatLimit(xvalue.getValue(), -offsetcap, offsetcap);
        float y = parseFloatLimit(yvalue.getValue(), -offsetcap, offsetcap);
        float z = parseFloatLimit(zvalue.getValue(), -offsetcap, offsetcap);
        float size = parseFloatLimit(sizevalue.getValue(), 0, sizecap);
        float speed = parseFloatLimit(speedvalue.getValue(), -360, 360);
        float yspeed = parseFloatLimit(yspeedvalue.getValue(), -360, 360);
        float pspeed = parseFloatLimit(pspeedvalue.getValue(), -360, 360);
        float yaw = parseFloatLimit(yawvalue.getValue(), 0, 360);
        float pitch = parseFloatLimit(pitchvalue.getValue(), 0, 360);
        float ring = parseFloatLimit(ringvalue.getValue(), 0, 90);
        int image = parseIntLimit(imagevalue.getValue(), -1, 255);
        int runes = parseIntLimit(runesvalue.getValue(), -1, 255);
        float height = parseFloatLimit(ringheightvalue.getValue(), -200, 200);
        float roffset = parseFloatLimit(rotationoffsetvalue.getValue(), -360, 360);
        float preyaw = parseFloatLimit(preyawvalue.getValue(), 0, 360);
        float prepitch = parseFloatLimit(prepitchvalue.getValue(), 0, 360);
        float orbitspeed = parseFloatLimit(orbitspeedvalue.getValue(), -360, 360);
        float gifspeed = parseFloatLimit(gifspeedvalue.getValue(), -360, 360);
        boolean sc = showcirclevalue.selected();
        boolean sr = showringvalue.selected();
        boolean gl = giflayervalue.selected();
        // Arguments are positional and many share the float type, so the order must match the
        // packet constructor exactly. Here prepitch comes before preyaw, and pos sits between the
        // ring flags and image.
        PacketHandler.sendToServer(new ArcaneCircleProjectorUpdatePacket(r, g, b, a, x, y, z, size, speed, yaw, pitch, ring, sc, sr, pos, image, runes, height, yspeed, pspeed, roffset, prepitch, preyaw, orbitspeed, gifspeed, gl));
    }

    /**
     * Clamps a parsed integer to [bottom, top]: with 0 and 255, "300" gives 255 and "-5" gives 0.
     * Empty or non-integer text, such as a blank field or "12.5", throws inside the try and yields
     * 0, which lies inside every range updateTE uses.
     */
    public int parseIntLimit(String s, int bottom, int top) {
        try {
            return Math.min(top, Math.max(Integer.parseInt(s), bottom));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same clamping for floats: with -360 and 360, "500" gives 360, and text Float.parseFloat
     * rejects yields 0. Float.parseFloat also accepts forms such as "1e2" (100) or a trailing "f",
     * and "Infinity" clamps to top.
     */
    public float parseFloatLimit(String s, float bottom, float top) {
        try {
            return Math.min(top, Math.max(Float.parseFloat(s), bottom));
        } catch (Exception e) {
            return 0;
        }
    }
}
