// Stand-in for Minecraft's Model: a tree of model parts, posed from a render state, with the render type its texture is drawn in.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import java.util.function.Function;

public abstract class Model<S> {
    protected final ModelPart root;
    protected final Function<Identifier, RenderType> renderType;

    public Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public final RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }

    public final ModelPart root() {
        return root;
    }

    /** Resets every part to its built pose before the subclass poses it for this state. */
    public void setupAnim(S state) {
        root.resetPose();
    }

    /** A model with no state of its own: just its part tree and render type. */
    public static class Simple extends Model<net.minecraft.util.Unit> {
        public Simple(ModelPart root, Function<Identifier, RenderType> renderType) {
            super(root, renderType);
        }
    }
}
