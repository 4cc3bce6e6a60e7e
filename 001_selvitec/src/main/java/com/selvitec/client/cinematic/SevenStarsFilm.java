package com.selvitec.client.cinematic;

import net.minecraft.world.phys.Vec3;

/** The live numbers Seven Stars' cutscene frames: where each of the seven stars comes down. */
public interface SevenStarsFilm {
    /** Star i's landing point on the ground, 0..6 in the figure's order. */
    Vec3 node(int i);
}
