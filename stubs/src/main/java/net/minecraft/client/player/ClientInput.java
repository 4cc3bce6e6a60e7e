// Stand-in for Minecraft's ClientInput: the local player's movement input, from the movement keys.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

public class ClientInput {
    public Input keyPresses = Input.EMPTY;
    public Vec2 moveVector = Vec2.ZERO;

    public Vec2 getMoveVector() {
        return moveVector;
    }

    /** Reads the movement keys. */
    public void tick(Options options) {
        keyPresses = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(), options.keySprint.isDown());
        float forward = (keyPresses.forward() ? 1 : 0) - (keyPresses.backward() ? 1 : 0);
        float strafe = (keyPresses.left() ? 1 : 0) - (keyPresses.right() ? 1 : 0);
        // Unlike the game's keyboard input, which normalizes this vector, a diagonal press stays
        // (1, 1).
        moveVector = new Vec2(strafe, forward);
    }
}
