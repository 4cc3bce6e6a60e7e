// Stand-in for Minecraft's Rotation: quarter turns about Y applied to placed templates and block states.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Rotation getRotated(Rotation other) {
        return values()[(ordinal() + other.ordinal()) % 4];
    }

    /** Turns a horizontal direction; vertical ones stay. */
    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        Direction d = direction;
        for (int i = 0; i < ordinal(); i++) d = d.getClockWise();
        return d;
    }

    public int rotate(int rotation, int parts) {
        return switch (this) {
            case NONE -> rotation;
            case CLOCKWISE_90 -> (rotation + parts / 4) % parts;
            case CLOCKWISE_180 -> (rotation + parts / 2) % parts;
            case COUNTERCLOCKWISE_90 -> (rotation + parts * 3 / 4) % parts;
        };
    }

    public static Rotation getRandom(RandomSource random) {
        return values()[random.nextInt(4)];
    }

    public static List<Rotation> getShuffled(RandomSource random) {
        List<Rotation> list = new ArrayList<>(List.of(values()));
        for (int i = list.size() - 1; i > 0; i--) Collections.swap(list, i, random.nextInt(i + 1));
        return list;
    }
}
