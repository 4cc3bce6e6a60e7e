// Stand-in for Minecraft's Options: the game settings that code reads, chiefly the key bindings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.List;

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
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 81, GAMEPLAY);
    public final KeyMapping[] keyHotbarSlots = {new KeyMapping("key.hotbar.1", 49, GAMEPLAY), new KeyMapping("key.hotbar.2", 50, GAMEPLAY),
            new KeyMapping("key.hotbar.3", 51, GAMEPLAY), new KeyMapping("key.hotbar.4", 52, GAMEPLAY), new KeyMapping("key.hotbar.5", 53, GAMEPLAY),
            new KeyMapping("key.hotbar.6", 54, GAMEPLAY), new KeyMapping("key.hotbar.7", 55, GAMEPLAY), new KeyMapping("key.hotbar.8", 56, GAMEPLAY),
            new KeyMapping("key.hotbar.9", 57, GAMEPLAY)};
}
