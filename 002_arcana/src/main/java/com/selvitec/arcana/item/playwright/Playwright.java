package com.selvitec.arcana.item.playwright;

import com.selvitec.arcana.dataattachments.worldsave.ArcanaSavedData;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.entity.arcane_circle.PlaywrightEntity;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.util.Utils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The playwright's quill. A blank quill, used with a written book in the other hand, turns that
 * book into a fiction: the text is judged (WrittenEvaluation), paid for in mana and recorded in
 * the world's save (ArcanaSavedData.addPlayerFictionIfDifferent); the quill then becomes the
 * fiction, carrying its style, fame and author (FictionArcana). A fiction used on a block sets up
 * its theater there: a PlaywrightEntity that wanders, feeds its author's batteries and casts the
 * people around it as actors (or drags them into the abyss, for an abyssal fiction).
 */
public class Playwright extends ItemBase {

    /** Size of the theater circle a fiction sets up. */
    public static final float THEATER_SIZE = 1.0f;

    public Playwright() {
        // Blank quills stack, so several can be turned into copies of one fiction at once.
        super(new Item.Properties().stacksTo(16));
    }

    /** Whether the stack holds a fiction (a blank quill does not). */
    public static boolean isFiction(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.has(DataComponents.FICTION_COMPONENT.get());
    }

    /** An abyssal fiction is one whose style came out negative. */
    public static boolean isAbyssal(ItemStack stack) {
        return isFiction(stack) && Utils.getFictionArcana(stack).getStyle() < 0;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack quill = player.getItemInHand(hand);
        if (isFiction(quill)) {
            return InteractionResult.PASS;
        }
        ItemStack book = player.getItemInHand(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        WrittenBookContent content = book.get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT);
        if (content == null) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        ArcanaSavedData data = Utils.getWorldArcana(level);
        if (data == null) {
            return InteractionResult.FAIL;
        }
        String text = WrittenEvaluation.getBookText(book);
        ItemStack fiction = data.addPlayerFictionIfDifferent(text, player.getUUID(), content, player);
        if (fiction.isEmpty()) {
            return InteractionResult.FAIL;
        }
        if (!player.getAbilities().instabuild) {
            quill.shrink(1);
        }
        if (quill.isEmpty()) {
            player.setItemInHand(hand, fiction);
        } else {
            Utils.giveOrDrop(player, fiction);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        if (!isFiction(stack)) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            BlockPos at = context.getClickedPos().relative(context.getClickedFace());
            PlaywrightEntity theater = new PlaywrightEntity(level, player, THEATER_SIZE, stack);
            theater.setPos(Vec3.atBottomCenterOf(at).add(0, 0.5, 0));
            level.addFreshEntity(theater);
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** A fiction keeps a faint shine, so it is told apart from a blank quill. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return isFiction(stack);
    }
}
