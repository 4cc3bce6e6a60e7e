/*
 * Registers /arcanasummon with an entity type and an optional position, which defaults to where
 * the command source stands. Each run creates the entity in the source's level and places it. If
 * it is an arcane circle, the sending entity becomes its caster, and only then is it added to the
 * world. The run returns 1, or 0 with a failure message when the type yields no entity.
 */
package com.selvitec.arcana.commands;

import com.selvitec.arcana.entity.arcane_circle.IArcaneCircleEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Operator command that summons an entity, like /summon, but casts it as the sender: an arcane
 * circle entity summoned this way has the sender as its caster, which the circles need to act.
 */
public class ArcanaSummon {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        dispatcher.register(Commands.literal("arcanasummon")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.argument("entity", ResourceArgument.resource(context, Registries.ENTITY_TYPE))
                        .executes(ctx -> run(ctx, ctx.getSource().getPosition()))
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(ctx -> run(ctx, Vec3Argument.getVec3(ctx, "pos")))
                        )
                )
        );
    }

    public static int run(CommandContext<CommandSourceStack> context, Vec3 pos) throws CommandSyntaxException {
        // This is the lookup /summon uses; it throws a syntax exception for entity types that may
        // not be summoned.
        Holder.Reference<EntityType<?>> type = ResourceArgument.getSummonableEntityType(context, "entity");
        ServerLevel level = context.getSource().getLevel();
        Entity entity = type.value().create(level, EntitySpawnReason.COMMAND);
        if (entity == null) {
            context.getSource().sendFailure(Component.literal("Unable to summon " + type.key().identifier()));
            return 0;
        }
        // Only the position comes from the command; the rotation passed is the one the new entity
        // already has.
        entity.snapTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        // When the command comes from the console or from a command block, the source entity is
        // null, so the circle is summoned without a caster.
        if (entity instanceof IArcaneCircleEntity circle && context.getSource().getEntity() != null) {
            circle.setCasterUUID(context.getSource().getEntity().getUUID());
        }
        level.addFreshEntity(entity);
        context.getSource().sendSuccess(() -> Component.literal("Summoned " + type.key().identifier()), true);
        return 1;
    }
}
