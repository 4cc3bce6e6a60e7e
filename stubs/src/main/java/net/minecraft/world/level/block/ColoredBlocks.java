// Stand-in for Minecraft's set of one block in each of the sixteen dye colours, each registered as <colour>_<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

import java.util.function.Function;
import java.util.function.Supplier;

public final class ColoredBlocks {
    private final Block[] blocks = new Block[16];
    private static final String[] COLOURS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    ColoredBlocks(String name, Function<BlockBehaviour.Properties, Block> factory, Supplier<BlockBehaviour.Properties> properties) {
        for (int i = 0; i < 16; i++) {
            ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(COLOURS[i] + "_" + name));
            blocks[i] = Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.get().setId(key)));
        }
    }

    public Block white() { return blocks[0]; }
    public Block orange() { return blocks[1]; }
    public Block magenta() { return blocks[2]; }
    public Block lightBlue() { return blocks[3]; }
    public Block yellow() { return blocks[4]; }
    public Block lime() { return blocks[5]; }
    public Block pink() { return blocks[6]; }
    public Block gray() { return blocks[7]; }
    public Block lightGray() { return blocks[8]; }
    public Block cyan() { return blocks[9]; }
    public Block purple() { return blocks[10]; }
    public Block blue() { return blocks[11]; }
    public Block brown() { return blocks[12]; }
    public Block green() { return blocks[13]; }
    public Block red() { return blocks[14]; }
    public Block black() { return blocks[15]; }
}
