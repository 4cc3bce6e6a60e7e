/*
 * Edits the fog projector block entity at a given position. init lays out edit boxes and
 * checkboxes in two columns, fills them from the block entity when one is there, and registers
 * every widget and its label with a scroll layout. Every typed character, key press, mouse click
 * and checkbox change calls updateTE. updateTE rereads all widgets, clamps each number to its
 * range and sends the whole set of values to the server in one packet. The widget fields and the
 * three lists are rebuilt on each init, and the input handlers depend on them being filled.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.networking.FogProjectorUpdatePacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.tile.FogProjectorTileEntity;

import java.util.ArrayList;
import java.util.Arrays;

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

public class FogProjectorScreen extends Screen {
    //Particle Settings
    private ArcanaEditBox particle_fog_size_widget;
    private ArcanaEditBox particle_fog_color_r_widget;
    private ArcanaEditBox particle_fog_color_g_widget;
    private ArcanaEditBox particle_fog_color_b_widget;
    private ArcanaEditBox particle_fog_color_a_widget;
    private ArcanaEditBox particle_fog_thickness_widget;
    private ArcanaEditBox particle_fog_speed_widget;
    private Checkbox particle_fog_random_x_widget;
    private Checkbox particle_fog_random_y_widget;
    private Checkbox particle_fog_random_z_widget;
    private ArcanaEditBox particle_fog_direction_x_widget;
    private ArcanaEditBox particle_fog_direction_y_widget;
    private ArcanaEditBox particle_fog_direction_z_widget;
    private ArcanaEditBox particle_fog_frequency_num_widget;
    private ArcanaEditBox particle_fog_frequency_ticks_widget;

    //Camera Settings
    private ArcanaEditBox camera_fog_radius_widget;
    private ArcanaEditBox camera_fog_color_r_widget;
    private ArcanaEditBox camera_fog_color_g_widget;
    private ArcanaEditBox camera_fog_color_b_widget;
    private ArcanaEditBox camera_fog_strength_widget;
    private Checkbox camera_fog_toggle_widget;

    /**
     * Holds the edit boxes in a fixed order. charTyped and keyPressed forward input only to
     * widgets in these lists, and the labels are made from boxes, so a new field must be added
     * here and in updateTE to be editable and sent.
     */
    private final ArrayList<ArcanaEditBox> boxes = new ArrayList<>();
    private final ArrayList<Checkbox> toggles = new ArrayList<>();
    private final ArrayList<StringWidget> labels = new ArrayList<>();
    /**
     * Owns the scroll offset; each widget is registered with its Y from the layout, before any
     * scrolling, so apply can move them all together.
     */
    private final ProjectorScreenScrollLayout scrollLayout = new ProjectorScreenScrollLayout();

    /**
     * Upper bound used by updateTE when clamping the camera fog strength; being public static, it
     * applies to every open screen of this type.
     */
    public static int camera_fog_strength_max = 60;
    /**
     * The block entity is looked up in world at pos during init, and pos is also sent with every
     * update packet.
     */
    Level world;
    BlockPos pos;

    public FogProjectorScreen(Level w, BlockPos p){
        super(Component.literal("fogprojector.screen"));
        world = w; pos = p;
    }

    @Override
    public void init(){
        // One listener is shared by all four checkboxes, so toggling any of them sends a full
        // update at once.
        Checkbox.OnValueChange onCheckboxChanged = (checkbox, value) -> updateTE();
        // init can run again on the same screen, for example after a window resize, so the lists
        // and layout are emptied first; otherwise widgets and labels would be registered twice.
        boxes.clear();
        toggles.clear();
        labels.clear();
        scrollLayout.reset();

        // Stays null when no fog projector is at pos; the boxes then start empty and the
        // checkboxes keep their builder defaults.
        FogProjectorTileEntity projector = null;

        int sw = Minecraft.getInstance().getWindow().getGuiScaledWidth();

        //Widget Specifications
        int x1 = 70, x2 = 280, startery = 4, distance = 5, h = 20, w = 137, guiwidth = 420;
        // The 420-wide layout is centred only when it fits. For a scaled width of 500, x1 =
        // (500-420)/2+60 = 100 and x2 = 250+90 = 340; narrower windows keep the fixed columns at
        // 70 and 280.
        if(guiwidth <= sw){
            x1 = (sw - guiwidth)/2+60;
            x2 = sw/2+90;
        }

        // The instanceof check guarantees the cast on the next line cannot fail.
        if (world.getBlockEntity(pos) instanceof FogProjectorTileEntity) {
            projector = (FogProjectorTileEntity) world.getBlockEntity(pos);
        }

        // Row n sits at y = 4 + 25*n, so row 0 is at 4 and row 7 at 179; x1 is the left column and
        // x2 the right. Row 8 is left empty, separating particle rows 0 to 7 from camera rows 9 to
        // 11 (y 229 to 279).
        particle_fog_size_widget = new ArcanaEditBox(font, x1, startery + (distance+h)*0, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_size_widget"));
        particle_fog_color_r_widget = new ArcanaEditBox(font, x2, startery + (distance+h)*0, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_color_r_widget"));
        particle_fog_color_g_widget = new ArcanaEditBox(font, x2, startery + (distance+h)*1, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_color_g_widget"));
        particle_fog_color_b_widget = new ArcanaEditBox(font, x2, startery + (distance+h)*2, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_color_b_widget"));
        particle_fog_color_a_widget = new ArcanaEditBox(font, x2, startery + (distance+h)*3, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_color_a_widget"));
        particle_fog_thickness_widget = new ArcanaEditBox(font, x1, startery + (distance+h)*1, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_thickness_widget"));
        particle_fog_speed_widget = new ArcanaEditBox(font, x1, startery + (distance+h)*2, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_speed_widget"));
        // The random checkboxes start selected and the camera toggle starts clear; these are the
        // states sent when no projector was found.
        particle_fog_random_x_widget = Checkbox.builder(Component.translatable("selvitec.arcana.fog_projector.particle_fog_random_x_widget"), this.font)
                .pos(x1, startery + (distance+h)*4)
                .maxWidth(w)
                .selected(true)
                .onValueChange(onCheckboxChanged)
                .build()
        ;
        particle_fog_random_y_widget = Checkbox.builder(Component.translatable("selvitec.arcana.fog_projector.particle_fog_random_y_widget"), this.font)
                .pos(x1, startery + (distance+h)*5)
                .maxWidth(w)
                .selected(true)
                .onValueChange(onCheckboxChanged)
                .build()
        ;
        particle_fog_random_z_widget = Checkbox.builder(Component.translatable("selvitec.arcana.fog_projector.particle_fog_random_z_widget"), this.font)
                .pos(x1, startery + (distance+h)*6)
                .maxWidth(w)
                .selected(true)
                .onValueChange(onCheckboxChanged)
                .build()
        ;

        particle_fog_direction_x_widget = new ArcanaEditBox(font, x2, startery + (distance+h)*4, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_direction_x_widget"));
        particle_fog_direction_y_widget = new ArcanaEditBox(font, x2, startery + (distance+h)*5, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_direction_y_widget"));
        particle_fog_direction_z_widget = new ArcanaEditBox(font, x2, startery + (distance+h)*6, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_direction_z_widget"));

        particle_fog_frequency_num_widget = new ArcanaEditBox(font, x1, startery + (distance+h)*7, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_frequency_num_widget"));
        particle_fog_frequency_ticks_widget = new ArcanaEditBox(font, x2, startery + (distance+h)*7, w, h, Component.translatable("selvitec.arcana.fog_projector.particle_fog_frequency_ticks_widget"));

        camera_fog_radius_widget = new ArcanaEditBox(font, x1, startery + (distance+h)*9, w, h, Component.translatable("selvitec.arcana.fog_projector.camera_fog_radius_widget"));
        camera_fog_color_r_widget = new ArcanaEditBox(font, x2, startery + (distance+h)*9, w, h, Component.translatable("selvitec.arcana.fog_projector.camera_fog_color_r_widget"));
        camera_fog_color_g_widget = new ArcanaEditBox(font, x2, startery + (distance+h)*10, w, h, Component.translatable("selvitec.arcana.fog_projector.camera_fog_color_g_widget"));
        camera_fog_color_b_widget = new ArcanaEditBox(font, x2, startery + (distance+h)*11, w, h, Component.translatable("selvitec.arcana.fog_projector.camera_fog_color_b_widget"));
        camera_fog_strength_widget = new ArcanaEditBox(font, x1, startery + (distance+h)*10, w, h, Component.translatable("selvitec.arcana.fog_projector.camera_fog_strength_widget"));
        camera_fog_toggle_widget = Checkbox.builder(Component.translatable("selvitec.arcana.fog_projector.camera_fog_toggle_widget"), this.font)
                .pos(x1, startery + (distance+h)*11)
                .maxWidth(w)
                .selected(false)
                .onValueChange(onCheckboxChanged)
                .build()
        ;

        // Text values are copied into the boxes as strings, while the four checkboxes are built
        // again with the stored state. The default instances made above are simply replaced, since
        // only the field values are added to the lists below.
        if(projector != null){
            //Updates box values with existing values (if they exist)
            particle_fog_size_widget.setValue("" + projector.get_particle_fog_size());
            particle_fog_color_r_widget.setValue("" + projector.get_particle_fog_color_r());
            particle_fog_color_g_widget.setValue("" + projector.get_particle_fog_color_g());
            particle_fog_color_b_widget.setValue("" + projector.get_particle_fog_color_b());
            particle_fog_color_a_widget.setValue("" + projector.get_particle_fog_color_a());
            particle_fog_thickness_widget.setValue("" + projector.get_particle_fog_thickness());
            particle_fog_speed_widget.setValue("" + projector.get_particle_fog_speed());
            particle_fog_direction_x_widget.setValue("" + projector.get_particle_fog_direction_x());
            particle_fog_direction_y_widget.setValue("" + projector.get_particle_fog_direction_y());
            particle_fog_direction_z_widget.setValue("" + projector.get_particle_fog_direction_z());
            particle_fog_frequency_num_widget.setValue("" + projector.get_particle_fog_frequency_num());
            particle_fog_frequency_ticks_widget.setValue("" + projector.get_particle_fog_frequency_ticks());
            camera_fog_radius_widget.setValue("" + projector.get_camera_fog_radius());
            camera_fog_color_r_widget.setValue("" + projector.get_camera_fog_color_r());
            camera_fog_color_g_widget.setValue("" + projector.get_camera_fog_color_g());
            camera_fog_color_b_widget.setValue("" + projector.get_camera_fog_color_b());
            camera_fog_strength_widget.setValue("" + projector.get_camera_fog_strength());

            particle_fog_random_x_widget = Checkbox.builder(Component.translatable("selvitec.arcana.fog_projector.particle_fog_random_x_widget"), this.font)
                    .pos(x1, startery + (distance+h)*4)
                    .maxWidth(w)
                    .selected(projector.get_particle_fog_random_x())
                    .onValueChange(onCheckboxChanged)
                    .build()
            ;
            particle_fog_random_y_widget = Checkbox.builder(Component.translatable("selvitec.arcana.fog_projector.particle_fog_random_y_widget"), this.font)
                    .pos(x1, startery + (distance+h)*5)
                    .maxWidth(w)
                    .selected(projector.get_particle_fog_random_y())
                    .onValueChange(onCheckboxChanged)
                    .build()
            ;
            particle_fog_random_z_widget = Checkbox.builder(Component.translatable("selvitec.arcana.fog_projector.particle_fog_random_z_widget"), this.font)
                    .pos(x1, startery + (distance+h)*6)
                    .maxWidth(w)
                    .selected(projector.get_particle_fog_random_z())
                    .onValueChange(onCheckboxChanged)
                    .build()
            ;
            camera_fog_toggle_widget = Checkbox.builder(Component.translatable("selvitec.arcana.fog_projector.camera_fog_toggle_widget"), this.font)
                    .pos(x1, startery + (distance+h)*11)
                    .maxWidth(w)
                    .selected(projector.get_camera_fog_toggle())
                    .onValueChange(onCheckboxChanged)
                    .build()
            ;
        }

        // The order here sets the order in which boxes receive input and are passed to
        // createLabels.
        boxes.addAll(Arrays.asList(new ArcanaEditBox[]{
                particle_fog_size_widget,
                particle_fog_color_r_widget,
                particle_fog_color_g_widget,
                particle_fog_color_b_widget,
                particle_fog_color_a_widget,
                particle_fog_thickness_widget,
                particle_fog_speed_widget,
                particle_fog_direction_x_widget,
                particle_fog_direction_y_widget,
                particle_fog_direction_z_widget,
                particle_fog_frequency_num_widget,
                particle_fog_frequency_ticks_widget,
                camera_fog_radius_widget,
                camera_fog_color_r_widget,
                camera_fog_color_g_widget,
                camera_fog_color_b_widget,
                camera_fog_strength_widget}));

        toggles.addAll(Arrays.asList(new Checkbox[]{
                particle_fog_random_x_widget,
                particle_fog_random_y_widget,
                particle_fog_random_z_widget,
                camera_fog_toggle_widget}));

        // Each widget is added to the screen and registered with its Y from the layout above,
        // before any scrolling is applied.
        for (ArcanaEditBox box : boxes) {
            this.addRenderableWidget(box);
            scrollLayout.register(box, box.getY());
        }
        for (Checkbox toggle : toggles) {
            this.addRenderableWidget(toggle);
            scrollLayout.register(toggle, toggle.getY());
        }

        // Labels are added as render-only, so they draw and scroll with the widgets but take no
        // input.
        labels.addAll(ProjectorScreenLabels.createLabels(font, boxes));
        for(StringWidget label : labels){
            this.addRenderableOnly(label);
            scrollLayout.register(label, label.getY());
        }

        // The viewport runs from 4, the Y of the first row, to 4 pixels above the bottom; apply
        // then places every registered widget for the current scroll.
        scrollLayout.setViewport(4, height - 4);
        scrollLayout.apply();

        super.init();
    }
    /**
     * Every edit box is offered the character and the results are ORed, so the event counts as
     * handled if any box took it. updateTE runs after each character either way, sending one
     * packet per keystroke, and super is consulted only when no box used the event.
     */
    @Override
    public boolean charTyped(CharacterEvent event){
        boolean ret = false;
        for(EditBox box : boxes){
            ret |= box.charTyped(event);
        }
        updateTE();
        return ret || super.charTyped(event);
    }

    @Override
    public void tick(){
        super.tick();
    }

    /**
     * Keys go to every edit box, but to a checkbox only while it has focus. updateTE runs before
     * super, so the latest values are sent even when the key then closes the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        boolean ret = false;
        for(EditBox box : boxes){
            ret |= box.keyPressed(event);
        }
        for(Checkbox toggle : toggles){
            if(toggle.isFocused()){
                ret |= toggle.keyPressed(event);
            }
        }
        updateTE();
        return ret || super.keyPressed(event);
    }
    /**
     * super delivers the click to the widgets first, so a checkbox flip is already visible to
     * updateTE; such a click sends one packet from the checkbox listener and another here.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        boolean ret = super.mouseClicked(event, doubleClick);
        updateTE();
        return ret;
    }

    /**
     * When scrollBy accepts the wheel delta, the widgets are repositioned and the event is
     * consumed; otherwise the default handling runs.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (scrollLayout.scrollBy(deltaY)) {
            scrollLayout.apply();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    /**
     * The scrollbar is drawn after super so it lies over the widgets, placed using the screen
     * width.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        scrollLayout.drawScrollbar(graphics, width);
    }

    /**
     * Builds the packet from scratch on each call, so the server gets every setting, not just the
     * one that changed. Each text field is parsed and clamped: with colour limits 0 to 255, "300"
     * becomes 255, "-5" becomes 0, and empty or non-numeric text becomes 0.
     */
    public void updateTE(){
        float particle_fog_size_value = parseFloatLimit(particle_fog_size_widget.getValue(), 0, 30);
        int particle_fog_color_r_value = parseIntLimit(particle_fog_color_r_widget.getValue(), 0, 255);
        int particle_fog_color_g_value = parseIntLimit(particle_fog_color_g_widget.getValue(), 0, 255);
        int particle_fog_color_b_value = parseIntLimit(particle_fog_color_b_widget.getValue(), 0, 255);
        int particle_fog_color_a_value = parseIntLimit(particle_fog_color_a_widget.getValue(), 0, 255);
        float particle_fog_thickness_value = parseFloatLimit(particle_fog_thickness_widget.getValue(), 0, 1);
        float particle_fog_speed_value = parseFloatLimit(particle_fog_speed_widget.getValue(), 0, 255);
        // Checkbox states are sent as they are, with no clamping.
        boolean particle_fog_random_x_value = particle_fog_random_x_widget.selected();
        boolean particle_fog_random_y_value = particle_fog_random_y_widget.selected();
        boolean particle_fog_random_z_value = particle_fog_random_z_widget.selected();
        // Direction components are clamped to -2..2, so "3.5" is sent as 2.
        float particle_fog_direction_x_value = parseFloatLimit(particle_fog_direction_x_widget.getValue(), -2, 2);
        float particle_fog_direction_y_value = parseFloatLimit(particle_fog_direction_y_widget.getValue(), -2, 2);
        float particle_fog_direction_z_value = parseFloatLimit(particle_fog_direction_z_widget.getValue(), -2, 2);
        int particle_fog_frequency_num_value = parseIntLimit(particle_fog_frequency_num_widget.getValue(), 0, 100);
        int particle_fog_frequency_ticks_value = parseIntLimit(particle_fog_frequency_ticks_widget.getValue(), 0, 1000000);
        // The radius cap comes from the config value, read on each call, so a changed config
        // applies from the next update.
        float camera_fog_radius_value = parseFloatLimit(camera_fog_radius_widget.getValue(), 0, (float) MTConfig.FOG_PROJECTOR_MAX_RADIUS);
        int camera_fog_color_r_value = parseIntLimit(camera_fog_color_r_widget.getValue(), 0, 255);
        int camera_fog_color_g_value = parseIntLimit(camera_fog_color_g_widget.getValue(), 0, 255);
        int camera_fog_color_b_value = parseIntLimit(camera_fog_color_b_widget.getValue(), 0, 255);
        // Strength is capped by the static limit, 60 unless changed elsewhere.
        float camera_fog_strength_value = parseFloatLimit(camera_fog_strength_widget.getValue(), 0, camera_fog_strength_max);
        boolean camera_fog_toggle_value = camera_fog_toggle_widget.selected();


        // All values go in one packet along with pos; the literal true after the direction z value
        // is sent unchanged with every update.
        PacketHandler.sendToServer(
                new FogProjectorUpdatePacket(pos, particle_fog_size_value, particle_fog_color_r_value, particle_fog_color_g_value, particle_fog_color_b_value, particle_fog_color_a_value,
                        particle_fog_thickness_value, particle_fog_speed_value, particle_fog_random_x_value, particle_fog_random_y_value, particle_fog_random_z_value,
                        particle_fog_direction_x_value, particle_fog_direction_y_value, particle_fog_direction_z_value, true,
                        particle_fog_frequency_num_value, particle_fog_frequency_ticks_value,
                        camera_fog_radius_value, camera_fog_color_r_value, camera_fog_color_g_value, camera_fog_color_b_value, camera_fog_strength_value,
                        camera_fog_toggle_value)
        );
    }

    /**
     * Clamps the parsed value into bottom..top, so ("999", 0, 255) gives 255. Any parse failure,
     * including null or empty text, returns 0 rather than bottom; 0 lies inside every range this
     * screen uses.
     */
    public int parseIntLimit(String s, int bottom, int top ){
        try{
            return Math.min(top, Math.max(Integer.parseInt(s), bottom));
        } catch (Exception e){
            return 0;
        }
    }
    /**
     * Same clamping for decimals: ("0.5", 0, 1) stays 0.5 and ("1.5", 0, 1) gives 1. Unparseable
     * text also falls back to 0.
     */
    public float parseFloatLimit(String s, float bottom, float top){
        try{
            return Math.min(top, Math.max(Float.parseFloat(s), bottom));
        } catch (Exception e){
            return 0;
        }
    }

}
