/*
 * Defines a harmless seedling that counts its own server ticks and turns itself into a full
 * snaremaw once the count reaches GROW_TICKS (6000). The count is written and read with the
 * entity's save data under "age", so growth carries on across reloads instead of starting over.
 */
package com.selvitec.creature.snaremaw;

import com.selvitec.creature.AnimatedSelvitecCreature;
import com.selvitec.creature.SelvitecCreatures;

import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A snaremaw sprout: a harmless shoot that grows into a snaremaw after {@link #GROW_TICKS}.
 */
public class SnaremawSproutEntity extends AnimatedSelvitecCreature {
    /** Five minutes. */
    public static final int GROW_TICKS = 6000;

    /**
     * Server ticks lived so far. It only grows, and it is reset to 0 when a conversion fails.
     */
    private int age;

    public SnaremawSproutEntity(EntityType<? extends SnaremawSproutEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCreatureAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0);
    }

    @Override
    protected int deathDuration() {
        return 10;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server counts, and a dead sprout stops growing.
        if (level().isClientSide() || !isAlive()) return;
        // The pre-increment means the 6000th tick is the one that triggers the conversion.
        if (++age >= GROW_TICKS) {
            SnaremawEntity grown = convertTo(SelvitecCreatures.SNAREMAW,
                    ConversionParams.single(this, false, false), m -> {});
            // A failed conversion restarts the count, so the next attempt comes 6000 ticks later
            // instead of on every tick.
            if (grown == null) age = 0;
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("age", age);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // When the key is absent the age is 0, so such a sprout starts its growth from the
        // beginning.
        age = input.getIntOr("age", 0);
    }

}
