/*
 * Declares every client setting of the station scenes in one ClientConfig spec, which a static
 * initializer builds section by section: scenes with a nested blocks group, then interface, camera
 * and developer. Each entry gets a config comment, a translation key, a default and, for integers,
 * a range. The public getters read the live value once SPEC has been loaded and fall back to the
 * declared default before that, so they can be called at any time. SettingsScreen, in the same
 * package, edits the package-private fields directly.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/** Client-side settings for the station scenes and their camera. */
public final class Settings {

    /**
     * Assigned last in the static block, after every value has been defined; the getters ask it
     * whether the file has been loaded.
     */
    public static final ClientConfig SPEC;

    static final ClientConfig.BooleanValue HEIGHT_LOGIC;
    /**
     * Filled in the static block with one switch per StationKind, so scene(kind) finds an entry
     * for every enum constant.
     */
    static final Map<StationKind, ClientConfig.BooleanValue> SCENES = new EnumMap<>(StationKind.class);
    static final ClientConfig.BooleanValue CONTROL_HINTS;
    static final ClientConfig.BooleanValue CAMPFIRE_INVITE;
    static final ClientConfig.IntValue APPROACH_SPEED;
    static final ClientConfig.IntValue LEAVE_SPEED;
    static final ClientConfig.IntValue LEAN_STRENGTH;
    static final ClientConfig.IntValue SCENE_ZOOM;
    static final ClientConfig.BooleanValue QUICK_RETURN;
    static final ClientConfig.IntValue QUICK_WINDOW;
    static final ClientConfig.BooleanValue LOOK_TOGGLES;
    static final ClientConfig.BooleanValue LETTERBOX;
    static final ClientConfig.BooleanValue LIVING_CAMERA;
    static final ClientConfig.BooleanValue CAMERA_SHAKE;
    static final ClientConfig.BooleanValue SCREEN_FLASH;
    static final ClientConfig.BooleanValue DEVELOPER_MODE;

    private Settings() {
    }

    static {
        // Each push opens a nested section named by the translation key given just before it, and
        // each pop closes it; the pushes and pops have to stay balanced before build().
        var b = new ClientConfig.Builder();
        b.translation("selvitec.cinematic.configuration.scenes").push("scenes");
        HEIGHT_LOGIC = b.comment(
                "When a block's work cannot be reached from where the player stands (too high, too far, covered),",
                "true opens the block's own window instead of the scene; false only says why, over the crosshair.")
                .translation("selvitec.cinematic.configuration.heightLogic").define("heightLogic", true);
        // The blocks group sits inside scenes, so its entries live under scenes.blocks.
        b.translation("selvitec.cinematic.configuration.blocks").push("blocks");
        for (StationKind kind : StationKind.values()) {
            String key = key(kind);
            // The same lowercase key serves as the config entry name and the translation suffix,
            // and SettingsScreen uses it as its option key.
            SCENES.put(kind, b.comment("Whether " + key + " plays its scene (false: the block keeps its usual window).")
                    .translation("selvitec.cinematic.configuration." + key).define(key, true));
        }
        // Two pops: the first closes blocks and the second closes scenes.
        b.pop();
        b.pop();
        b.translation("selvitec.cinematic.configuration.interface").push("interface");
        CONTROL_HINTS = b.comment("The line of controls at the bottom of the screen during a scene.")
                .translation("selvitec.cinematic.configuration.controlHints").define("controlHints", true);
        CAMPFIRE_INVITE = b.comment(
                "The \"[H] Sit by the fire\" invitation under the crosshair when looking at a campfire (the key works either way).")
                .translation("selvitec.cinematic.configuration.campfireInvite").define("campfireInvite", true);
        b.pop();
        b.translation("selvitec.cinematic.configuration.camera").push("camera");
        // Stored as a whole percentage from 50 to 200; approachSpeed() turns it into a factor, for
        // example 150 into 1.5.
        APPROACH_SPEED = b.comment("How fast the camera leans in to the block once the player has stepped up to it, in percent (100: 1.2 s).")
                .translation("selvitec.cinematic.configuration.approachSpeed").defineInRange("approachSpeed", 100, 50, 200);
        LEAVE_SPEED = b.comment("How fast the player steps away and the camera comes back to the eyes, in percent (100: about a second).")
                .translation("selvitec.cinematic.configuration.leaveSpeed").defineInRange("leaveSpeed", 100, 50, 200);
        LEAN_STRENGTH = b.comment("How far the camera leans in from the eyes towards the block, in percent (0: it stays at the eyes, looking at the work).")
                .translation("selvitec.cinematic.configuration.leanStrength").defineInRange("leanStrength", 100, 0, 100);
        SCENE_ZOOM = b.comment("How much the view narrows on the work in a scene, in percent (0: the field of view stays your own).")
                .translation("selvitec.cinematic.configuration.sceneZoom").defineInRange("sceneZoom", 100, 0, 100);
        QUICK_RETURN = b.comment("Coming back to the same station soon after stepping away, the way in is short: a quick lean, no bars.")
                .translation("selvitec.cinematic.configuration.quickReturn").define("quickReturn", true);
        // Kept in seconds rather than percent, so quickWindow() returns it unscaled.
        QUICK_WINDOW = b.comment("For how many seconds after stepping away coming back to the same station is quick.")
                .translation("selvitec.cinematic.configuration.quickWindow").defineInRange("quickWindow", 12, 5, 30);
        LOOK_TOGGLES = b.comment("Looking round from behind while at work (Left Alt, rebindable): false while the key is held, true pressed on and off.")
                .translation("selvitec.cinematic.configuration.lookToggles").define("lookToggles", false);
        LETTERBOX = b.comment("Black bars at the top and bottom while the camera moves in and out.")
                .translation("selvitec.cinematic.configuration.letterbox").define("letterbox", true);
        LIVING_CAMERA = b.comment("The camera breathes slightly and drifts a little towards the cursor while working.")
                .translation("selvitec.cinematic.configuration.livingCamera").define("livingCamera", true);
        CAMERA_SHAKE = b.comment("The camera trembles at big moments (a hammer blow, a spell, the beacon lighting up).")
                .translation("selvitec.cinematic.configuration.cameraShake").define("cameraShake", true);
        SCREEN_FLASH = b.comment("The screen flashes at big moments (the light of a spell, white-hot metal).")
                .translation("selvitec.cinematic.configuration.screenFlash").define("screenFlash", true);
        b.pop();
        b.translation("selvitec.cinematic.configuration.developer").push("developer");
        DEVELOPER_MODE = b.comment("Show the local station layout editors and enable their G shortcut. Saved layouts apply even when this is false.")
                .translation("selvitec.cinematic.configuration.developerMode").define("developerMode", false);
        b.pop();
        // Freezes the spec only after every section has been closed.
        SPEC = b.build();
    }

    static String key(StationKind kind) {
        // Locale.ROOT keeps the lowercasing the same whatever the user's locale, so config and
        // translation keys do not change from one machine to another.
        return kind.name().toLowerCase(Locale.ROOT);
    }

    private static boolean get(ClientConfig.BooleanValue value) {
        // Before the spec is loaded this returns the declared default instead of reading a value
        // that is not there yet.
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    private static double percent(ClientConfig.IntValue value) {
        // Same loaded-or-default rule as get, then the percentage becomes a fraction: 100 gives
        // 1.0, 0 gives 0.0, 200 gives 2.0.
        int v = SPEC.isLoaded() ? value.get() : value.getDefault();
        return v / 100.0;
    }

    public static double approachSpeed() { return percent(APPROACH_SPEED); }

    public static double leaveSpeed() { return percent(LEAVE_SPEED); }

    public static double leanStrength() { return percent(LEAN_STRENGTH); }

    public static double sceneZoom() { return percent(SCENE_ZOOM); }

    public static boolean heightLogic() { return get(HEIGHT_LOGIC); }

    /**
     * Looks up the kind's switch in SCENES, which the static block filled for each kind.
     */
    public static boolean scene(StationKind kind) { return get(SCENES.get(kind)); }

    public static boolean controlHints() { return get(CONTROL_HINTS); }

    public static boolean developerMode() { return get(DEVELOPER_MODE); }

    public static boolean campfireInvite() { return get(CAMPFIRE_INVITE); }

    public static boolean quickReturn() { return get(QUICK_RETURN); }

    /**
     * Unlike the percentage getters, this returns the raw number of seconds, between 5 and 30.
     */
    public static int quickWindow() { return SPEC.isLoaded() ? QUICK_WINDOW.get() : QUICK_WINDOW.getDefault(); }

    public static boolean lookToggles() { return get(LOOK_TOGGLES); }

    public static boolean letterbox() { return get(LETTERBOX); }

    public static boolean livingCamera() { return get(LIVING_CAMERA); }

    public static boolean cameraShake() { return get(CAMERA_SHAKE); }

    public static boolean screenFlash() { return get(SCREEN_FLASH); }
}
