// Stand-in for Minecraft's Mirror: reflections applied to placed templates and block states.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/**
 * Minecraft's Mirror also mirrors rotation values given as parts of a circle; this stub has no
 * such method.
 */
public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction direction) {
        if (this == FRONT_BACK && direction.getAxis() == Direction.Axis.X) return direction.getOpposite();
        if (this == LEFT_RIGHT && direction.getAxis() == Direction.Axis.Z) return direction.getOpposite();
        return direction;
    }

    public Rotation getRotation(Direction direction) {
        Direction.Axis axis = direction.getAxis();
        return (this == LEFT_RIGHT && axis == Direction.Axis.Z) || (this == FRONT_BACK && axis == Direction.Axis.X)
                ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
