// Stand-in for Minecraft's KeyboardInput: the local player's movement input read from the keyboard's movement keys.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends ClientInput {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    /** Reads the movement keys of the options it was made with. */
    public void tick() {
        tick(options);
    }
}
