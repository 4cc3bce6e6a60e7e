// Stand-in for Minecraft's Options: the game settings that code reads, chiefly the key bindings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing here is read from or written to options.txt, whereas Minecraft's Options loads its
 * settings from that file when built and saves them back there.
 */
public class Options {
    private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.withDefaultNamespace("gameplay"));
    private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.withDefaultNamespace("movement"));

    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 341, MOVEMENT);
    /**
     * Only the nine bindings above go into this list. keyInventory, keyPickItem, keyDrop, the
     * hotbar slots and the other bindings declared further down are left out, whereas Minecraft's
     * own Options keeps every binding in its keyMappings array.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyAttack, keyUse, keyUp, keyDown, keyLeft, keyRight,
            keyJump, keyShift, keySprint));

    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5);
    private final OptionInstance<net.minecraft.server.level.ParticleStatus> particles = new OptionInstance<>(net.minecraft.server.level.ParticleStatus.ALL);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Double> sensitivity() {
        return sensitivity;
    }

    public OptionInstance<net.minecraft.server.level.ParticleStatus> particles() {
        return particles;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /** Adds a mod's key binding. */
    public void addKeyMapping(KeyMapping mapping) {
        keyMappings.add(mapping);
    }
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, GAMEPLAY);
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, GAMEPLAY);
    public final KeyMapping keySaveHotbarActivator = new KeyMapping("key.saveToolbarActivator", 67, GAMEPLAY);
    private final java.util.Map<net.minecraft.sounds.SoundSource, Double> soundVolumes = new java.util.EnumMap<>(net.minecraft.sounds.SoundSource.class);

    /** The volume (0..1) of a sound category; full unless set. */
    public float getSoundSourceVolume(net.minecraft.sounds.SoundSource source) {
        return soundVolumes.getOrDefault(source, 1.0).floatValue();
    }

    public void setSoundSourceVolume(net.minecraft.sounds.SoundSource source, double volume) {
        soundVolumes.put(source, volume);
    }
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 81, GAMEPLAY);
    public final KeyMapping[] keyHotbarSlots = {new KeyMapping("key.hotbar.1", 49, GAMEPLAY), new KeyMapping("key.hotbar.2", 50, GAMEPLAY),
            new KeyMapping("key.hotbar.3", 51, GAMEPLAY), new KeyMapping("key.hotbar.4", 52, GAMEPLAY), new KeyMapping("key.hotbar.5", 53, GAMEPLAY),
            new KeyMapping("key.hotbar.6", 54, GAMEPLAY), new KeyMapping("key.hotbar.7", 55, GAMEPLAY), new KeyMapping("key.hotbar.8", 56, GAMEPLAY),
            new KeyMapping("key.hotbar.9", 57, GAMEPLAY)};

    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<net.minecraft.world.entity.HumanoidArm> mainHand =
            new OptionInstance<>(net.minecraft.world.entity.HumanoidArm.RIGHT);
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);

    /** Field of view in degrees. */
    public OptionInstance<Integer> fov() {
        return fov;
    }

    /** View distance in chunks, as set. */
    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    /** The view distance actually used, in chunks (the stand-in has no server cap). */
    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }

    public OptionInstance<net.minecraft.world.entity.HumanoidArm> mainHand() {
        return mainHand;
    }

    public OptionInstance<AttackIndicatorStatus> attackIndicator() {
        return attackIndicator;
    }
}
