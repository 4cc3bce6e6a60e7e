/*
 * Spawns a familiar for the caster and handles its owner's right-clicks. familiarMap is keyed by
 * caster UUID and holds one familiar per caster; the garden and recall effects read it. Summoning
 * discards a still-living previous familiar and overwrites the entry. An owner's main-hand
 * right-click with a block item sets the familiar's search block to that block's registry name;
 * any other item toggles holiday and clears the search block.
 */
package com.selvitec.arcana.effects.familiar;

import com.selvitec.arcana.entity.FamiliarEntity;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.util.Utils;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.Vec3;

public class SummonFamiliarSpellEffect {
    /**
     * Entries are overwritten, never removed, here. Readers check for null and isAlive before use.
     */
    public static HashMap<UUID, FamiliarEntity> familiarMap = new HashMap<>();
    public static void summonFamiliar(Player caster) {
        if(!caster.level().isClientSide()) {
            FamiliarEntity familiar = new FamiliarEntity(caster.level());

            Vec3 casterPos = new Vec3(caster.getX(), caster.getY(), caster.getZ());
            casterPos = casterPos.add(0, caster.getEyeHeight(), 0);
            // Spawns one block ahead of the caster's eyes along the look direction. A caster at y
            // 64 with eye height 1.62, looking level, puts the familiar at y 65.62, one block
            // forward.
            Vec3 familiarPos = casterPos.add(caster.getLookAngle().normalize().scale(1));
            familiar.setPos(familiarPos.x, familiarPos.y, familiarPos.z);

            // Each summon gets a fresh random id, so a replacement familiar never shares its
            // predecessor's.
            familiar.setFamiliarId(UUID.randomUUID());
            familiar.tame(caster);

            if(familiarMap.containsKey(caster.getUUID())) {
                FamiliarEntity old = familiarMap.get(caster.getUUID());
                if(old != null && old.isAlive()) {
                    // Only a living old familiar is discarded; a dead one is left as it is.
                    old.discard();
                }
            }
            familiarMap.put(caster.getUUID(), familiar);
            caster.level().addFreshEntity(familiar);
        }
    }
    public static void familiarRightClick(PlayerInteractEvent.EntityInteract event) {
        if(event.getTarget() instanceof FamiliarEntity && !event.getTarget().level().isClientSide() &&
                event.getHand() == InteractionHand.MAIN_HAND) {
            FamiliarEntity fe = (FamiliarEntity) event.getTarget();
            if (fe.isOwnedBy(event.getEntity())) {
                // Any non-block item, including an empty hand, takes the else branch.
                if(event.getEntity().getMainHandItem().getItem() instanceof BlockItem blockItem) {
                    fe.setSearchBlock(Utils.getRegistryName(blockItem.getBlock(),event.getLevel()));
                } else {
                    fe.toggleHoliday();
                    fe.setSearchBlock(null);
                }
            }
        }
    }
}
