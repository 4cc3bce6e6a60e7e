package com.selvitec.magic;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * An item that carries a {@link SkillSet}. Using it is handled on the client, which picks or casts the selected
 * skill and sends the cast to the server; the hooks keep this common class free of client code.
 */
public class MagicItem extends Item {
    /** Set by the client entrypoint: select or cast on use. A dedicated server keeps the no-op. */
    public static BiConsumer<Player, MagicItem> clientUseHook = (player, item) -> {};
    /** Set by the client entrypoint: the short label of a skill's key, empty when unbound. */
    public static Function<Skill, String> skillKeyName = skill -> "";

    public final SkillSet skills;

    public MagicItem(SkillSet skills, Item.Properties properties) {
        super(properties);
        this.skills = skills;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The cast itself travels as a payload from the client; the server's use does nothing.
        if (level.isClientSide() && !player.isSpectator()) clientUseHook.accept(player, this);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> out, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, out, flag);
        // One line per skill in its own colour, with its key where one is bound.
        for (final Skill skill : this.skills.skills) {
            final String key = skillKeyName.apply(skill);
            out.accept(Component.literal(key.isEmpty() ? skill.title() : skill.title() + " [" + key + "]")
                    .withStyle((UnaryOperator<Style>) style -> style.withColor(skill.color())));
        }
    }

    /** Whether either hand holds an item of this set. */
    public static boolean holds(Player player, SkillSet set) {
        final MagicItem item = held(player);
        return item != null && item.skills == set;
    }

    /** The magic item in the main hand, else the off hand, else null (also for no player). */
    public static MagicItem held(Player player) {
        if (player == null) return null;
        if (player.getMainHandItem().getItem() instanceof MagicItem item) return item;
        return player.getOffhandItem().getItem() instanceof MagicItem item ? item : null;
    }
}
