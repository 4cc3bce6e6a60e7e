// Stand-in for Minecraft's ResourceArgument: a registry entry named by its id, such as an entity type.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;

public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final HolderLookup.RegistryLookup<T> registry;

    public ResourceArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
        this.registry = context.lookupOrThrow(registryKey);
    }

    public static <T> ResourceArgument<T> resource(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceArgument<>(context, registryKey);
    }

    @SuppressWarnings("unchecked")
    public static <T> Holder.Reference<T> getResource(CommandContext<CommandSourceStack> context, String name,
            ResourceKey<Registry<T>> registryKey) throws CommandSyntaxException {
        Holder.Reference<T> ref = context.getArgument(name, Holder.Reference.class);
        ResourceKey<?> key = ref.key();
        if (!key.isFor(registryKey)) {
            throw CommandSyntaxException.error("Invalid " + registryKey.identifier() + ": " + key.identifier(), new StringReader(""));
        }
        return ref;
    }

    public static Holder.Reference<EntityType<?>> getEntityType(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return getResource(context, name, Registries.ENTITY_TYPE);
    }

    /** An entity type that may be summoned (not a player). */
    public static Holder.Reference<EntityType<?>> getSummonableEntityType(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Holder.Reference<EntityType<?>> ref = getEntityType(context, name);
        if (!ref.value().canSummon()) {
            throw CommandSyntaxException.error("This entity cannot be summoned", new StringReader(""));
        }
        return ref;
    }

    @Override
    public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // This stub reads the id up to the next space. Minecraft reads only the characters allowed
        // in an id, so text such as a trailing bracket ends up in the id here and is not left for
        // the next argument.
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(text);
        if (id == null) {
            reader.setCursor(start);
            throw CommandSyntaxException.error("Invalid ID", reader);
        }
        ResourceKey<T> key = ResourceKey.create(registryKey, id);
        return registry.get(key).orElseThrow(() -> {
            reader.setCursor(start);
            return CommandSyntaxException.error("Can't find element '" + id + "' of type '" + registryKey.identifier() + "'", reader);
        });
    }
}
