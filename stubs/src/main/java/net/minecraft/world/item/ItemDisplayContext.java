// Stand-in for Minecraft's ItemDisplayContext: where an item is being shown (hand, GUI, ground...).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

import java.util.Arrays;

public enum ItemDisplayContext implements StringRepresentable {
    NONE("none"), THIRD_PERSON_LEFT_HAND("thirdperson_lefthand"), THIRD_PERSON_RIGHT_HAND("thirdperson_righthand"),
    FIRST_PERSON_LEFT_HAND("firstperson_lefthand"), FIRST_PERSON_RIGHT_HAND("firstperson_righthand"), HEAD("head"), GUI("gui"),
    GROUND("ground"), FIXED("fixed"), ON_SHELF("on_shelf");

    /** The name item model files give the view by. */
    private final String name;

    /**
     * Only the serialized name is kept here, while the game's contexts also carry a numeric id
     * used to look them up.
     */
    ItemDisplayContext(String name) {
        this.name = name;
    }

    public static final Codec<ItemDisplayContext> CODEC = Codec.STRING.comapFlatMap(
            name -> Arrays.stream(values()).filter(c -> c.getSerializedName().equals(name)).findFirst()
                    .map(com.mojang.serialization.DataResult::success)
                    .orElseGet(() -> com.mojang.serialization.DataResult.error(() -> "Unknown display context " + name)),
            ItemDisplayContext::getSerializedName);

    @Override
    public String getSerializedName() {
        return name;
    }

    public boolean firstPerson() {
        return this == FIRST_PERSON_LEFT_HAND || this == FIRST_PERSON_RIGHT_HAND;
    }

    public boolean leftHand() {
        return this == FIRST_PERSON_LEFT_HAND || this == THIRD_PERSON_LEFT_HAND;
    }
}
