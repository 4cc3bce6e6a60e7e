/*
 * Carries a key binding name from client to server. STREAM_CODEC sends it as one UTF-8 string.
 * handle hands the work to Utils.schedule on the sender's level, and only the name
 * "key.drawArcaneCircle" does anything. drawArcaneCircle needs a player with arcana data and the
 * Bleeding effect. It looks for a standable block one horizontal step ahead and one level down,
 * dropping one more level over air. It then places an arcane circle block above that block, either
 * in empty space or replacing spell cloth. Finally it sets up the circle's tile entity, marks the
 * player as having magic, fires an advancement, syncs arcana to the client and removes Bleeding.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class KeyPressPacket implements CustomPacketPayload {
    String keyD;

    public KeyPressPacket(String k) {
        this.keyD = k;
    }

    public static void handle(KeyPressPacket message, IPayloadContext context) {
        // The cast throws ClassCastException if the context's player is not a ServerPlayer.
        ServerPlayer sender = (ServerPlayer) context.player();
        Utils.schedule(sender.level(), () ->{
            if(message.keyD.equals("key.drawArcaneCircle"))
                drawArcaneCircle(context);
        });
    }

    public static void drawArcaneCircle(IPayloadContext context){
        Player player = context.player();
        Level world = player.level();
        IArcana playerArcana = Utils.getPlayerArcana(player);
        if (playerArcana != null) {
            if(EffectUtil.hasBuff(player, ModEffects.BLEEDING.getDelegate())) {
                Vec3 pp = player.position();
                // The view vector is flattened to the horizontal plane and normalised, so the step
                // ahead is one block regardless of pitch. For example, a view of (0.7, -0.7, 0)
                // becomes (1, 0, 0), giving a goal of (x+1, y-1, z).
                Vec3 pv = player.getViewVector(1F);
                pv = new Vec3(pv.x, 0, pv.z).normalize();
                Vec3 pgoal = new Vec3(pv.x + pp.x, pp.y - 1, pv.z + pp.z);
                BlockPos posInFront = Utils.toBlockPos(pgoal);
                BlockState blockInFrontState = world.getBlockState(posInFront);
                // If the spot below the goal is air, the search drops one block lower, which
                // allows placement at the bottom of a one-block step down.
                if (Utils.isBlockAir(world, posInFront)) {
                    posInFront = posInFront.below();
                    blockInFrontState = world.getBlockState(posInFront);
                }
                // The base must be neither air nor liquid. It must also be one of: a block with a
                // standable top face that is not already an arcane circle, a chest, or any block
                // at all when the solid-only config is off.
                if (!Utils.isBlockAir(world, posInFront) && !(blockInFrontState.getBlock() instanceof LiquidBlock) &&
                        (((blockInFrontState.entityCanStandOnFace(world, posInFront, player, Direction.UP)) && blockInFrontState.getBlock() != ModBlocks.arcane_circle.get())
                                || blockInFrontState.getBlock() instanceof ChestBlock || !MTConfig.BLOOD_CIRCLE_SOLID_ONLY)) {
                    boolean clothFlag = false;
                    BlockPos arcaneCirclePos = posInFront.above();
                    // If the space above the base is filled by something other than spell cloth,
                    // both the base and the circle position move up one block, so the filled block
                    // itself becomes the new base.
                    if(!Utils.isBlockAir(world, arcaneCirclePos) && world.getBlockState(arcaneCirclePos).getBlock() != ModBlocks.spellClothBlock.get()){
                        arcaneCirclePos = arcaneCirclePos.above();
                        posInFront = posInFront.above();
                        blockInFrontState = world.getBlockState(posInFront);
                    }
                    // The shifted base is checked again with the same rule, because it may differ
                    // from the block that passed the first test.
                    if ((blockInFrontState.entityCanStandOnFace(world, posInFront, player, Direction.UP) && blockInFrontState.getBlock() != ModBlocks.arcane_circle.get())
                            || blockInFrontState.getBlock() instanceof ChestBlock || !MTConfig.BLOOD_CIRCLE_SOLID_ONLY) {//check the provided block for solidity
                        // clothFlag is read before setBlockAndUpdate overwrites the cloth. The
                        // circle remembers whether it replaced spell cloth.
                        if ((Utils.isBlockAir(world, arcaneCirclePos) || world.getBlockState(arcaneCirclePos).getBlock() == ModBlocks.spellClothBlock.get())) {
                            clothFlag = world.getBlockState(arcaneCirclePos).getBlock() == ModBlocks.spellClothBlock.get();
                            world.setBlockAndUpdate(arcaneCirclePos, ModBlocks.arcane_circle.get().defaultBlockState());
                            // The instanceof guard skips setup if the placed block did not produce
                            // an ArcaneCircleTileEntity.
                            BlockEntity te = world.getBlockEntity(arcaneCirclePos);
                            if (te instanceof ArcaneCircleTileEntity) {
                                ((ArcaneCircleTileEntity) te).setCaster(player);
                                ((ArcaneCircleTileEntity) te).setCloth(clothFlag);
                                ((ArcaneCircleTileEntity) te).setFay(false);
                            }
                            playerArcana.setHasMagic(true);
                            ModTriggers.SelvitecArcana.get().trigger((ServerPlayer) player);
                            // The client is told about the changed arcana state right after
                            // setHasMagic.
                            PlayerManaManager.updateClientArcana((ServerPlayer) player, playerArcana);
                        }
                        // Bleeding is removed whenever the base passes the second check, even if
                        // the circle was not placed because its spot was occupied.
                        EffectUtil.debuff(player, ModEffects.BLEEDING.getDelegate());
                    }
                }
            }
        }
    }

    @Override
    public Type<KeyPressPacket> type() {
        return ArcanaPackets.KEY_PRESS_TYPE;
    }

    /**
     * One UTF-8 string field, rebuilt through the String constructor.
     */
    public static final StreamCodec<ByteBuf, KeyPressPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, p -> p.keyD, KeyPressPacket::new);
}
