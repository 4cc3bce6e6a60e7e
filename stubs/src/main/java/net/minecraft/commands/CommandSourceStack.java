// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which rights; feedback goes to them.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final Consumer<Component> feedback;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel,
                              String textName, Consumer<Component> feedback) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.feedback = feedback;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public String getTextName() {
        return textName;
    }

    public PermissionSet permissions() {
        return PermissionSet.forLevel(permissionLevel);
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, this.level, position, entity, level, textName, feedback);
    }

    public CommandSourceStack withEntity(Entity newEntity) {
        return new CommandSourceStack(server, level, position, newEntity, permissionLevel,
                newEntity == null ? textName : newEntity.getName().getString(), feedback);
    }

    public CommandSourceStack withPosition(Vec3 pos) {
        return new CommandSourceStack(server, level, pos, entity, permissionLevel, textName, feedback);
    }

    /**
     * This stub ignores the flag and always hands the message to the feedback consumer, while
     * Minecraft skips silent sources and can also tell operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        feedback.accept(message.get());
    }

    public void sendFailure(Component message) {
        feedback.accept(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        feedback.accept(message);
    }
}
