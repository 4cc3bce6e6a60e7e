// Stand-in for Fabric's QuadEmitter: where a block model puts its quads for the mesh being built, one quad at a time.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.minecraft.client.resources.model.geometry.BakedQuad;

public interface QuadEmitter {
    /** Takes the baked quad as the quad being emitted. */
    QuadEmitter fromBakedQuad(BakedQuad quad);

    /** Puts the quad being emitted into the mesh. */
    QuadEmitter emit();
}
