// Stand-in for Minecraft's Vec3Argument: a position as three numbers, each absolute or ~relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    private final boolean centerCorrect;

    public Vec3Argument(boolean centerCorrect) {
        this.centerCorrect = centerCorrect;
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument(true);
    }

    public static Vec3Argument vec3(boolean centerCorrect) {
        return new Vec3Argument(centerCorrect);
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        Part x = part(reader, true);
        expectSpace(reader);
        Part y = part(reader, false);
        expectSpace(reader);
        Part z = part(reader, true);
        return new Coordinates(x, y, z);
    }

    private static void expectSpace(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            throw CommandSyntaxException.error("Incomplete (expected 3 coordinates)", reader);
        }
        reader.skip();
    }

    private Part part(StringReader reader, boolean horizontal) throws CommandSyntaxException {
        // Only ~ relative parts are understood. This stub has no ^ local coordinates, which
        // Minecraft's Vec3Argument resolves along the source's facing, so a ^ here falls through
        // to Double.parseDouble and is rejected as an invalid coordinate.
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) {
            reader.skip();
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        double value;
        if (text.isEmpty()) {
            if (!relative) {
                throw CommandSyntaxException.error("Expected a coordinate", reader);
            }
            value = 0;
        } else {
            try {
                value = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                reader.setCursor(start);
                throw CommandSyntaxException.error("Invalid coordinate '" + text + "'", reader);
            }
            // Whole block coordinates point at the block's centre horizontally.
            if (!relative && centerCorrect && horizontal && !text.contains(".")) {
                value += 0.5;
            }
        }
        return new Part(relative, value);
    }

    /** One axis: an absolute value or an offset from the source. */
    public record Part(boolean relative, double value) {
        double resolve(double base) {
            return relative ? base + value : value;
        }
    }

    /** The three axes of a parsed position. */
    public record Coordinates(Part x, Part y, Part z) {
        public Vec3 getPosition(CommandSourceStack source) {
            Vec3 base = source.getPosition();
            return new Vec3(x.resolve(base.x), y.resolve(base.y), z.resolve(base.z));
        }
    }
}
