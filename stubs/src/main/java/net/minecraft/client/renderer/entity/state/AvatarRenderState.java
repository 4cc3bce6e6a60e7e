// Stand-in for Minecraft's AvatarRenderState: a player-shaped entity's state, with the entity's id.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
}
