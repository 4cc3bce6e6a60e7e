/*
 * A sword that works against entities judged unholy. Holding and then releasing use pulls the user
 * and the best-aimed special target toward each other, and a server-side ability smites every
 * special target nearby, splitting the sword's attack damage among them. specialTarget and
 * containsKeyword decide which entities count, using config blacklists and word lists. simulateHit
 * measures a stack's damage by having a fake player strike a fake target, and both it and
 * upgradeDamageCap raise the attack damage attribute's maximum to at least the configured cap.
 */
package com.selvitec.arcana.item.kingsbrand;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.config.MandatoryFun;
import com.selvitec.arcana.datacomponents.sword.SwordArcana;
import com.selvitec.arcana.entity.arcane_circle.SmiteEntity;
import com.selvitec.arcana.entity.butterfly.SafeFakePlayer;
import com.selvitec.arcana.item.GrowSwordItem;
import com.selvitec.arcana.item.ModeItem;
import com.selvitec.arcana.item.mistmother.Mistmother;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.networking.ItemAbilityPacket;
import com.selvitec.arcana.platform.common.ConfigDurability;
import com.selvitec.arcana.platform.event.AttackEntityEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.FakeSkeleton;
import com.selvitec.arcana.util.PlayerHelp;
import com.selvitec.arcana.util.Utils;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Kingsbrand extends GrowSwordItem implements ConfigDurability, ModeItem {

	
	
	public Kingsbrand() {
		super(ToolMaterial.IRON,-2.4f, 3,MTConfig.POWER_CONSOLIDATION_DURABILITY);
	
		
	}

	
	@Override
	public Class<KingsbrandMode> getModes() {
		return KingsbrandMode.class;
	}
	
	@Override
	public boolean canSwitch(ItemStack s) {
		return false;
	}

	/**
	 * This returns KINGSBRAND for every stack, so releaseUsing and handleAbilityKingsbrand take
	 * their Kingsbrand branches.
	 */
	@Override
	public KingsbrandMode getMode(ItemStack s) {
		
		return  KingsbrandMode.KINGSBRAND;
	}

	
	public enum KingsbrandMode {
		KINGSBRAND,
		RADIANT_BRAND;
	}
	

	/**
	 * Returns the damage that one full-strength hit with a copy of the stack deals, or 3.0 when
	 * the stack is null. The level is cast to ServerLevel for the fake player, so it must be a
	 * server level.
	 */
	public static float simulateHit(ItemStack s ,Level world) {
		
		
	 	float ret = 3.0f;
		int health = 5000000;
		// Raising the attribute's maximum keeps damage above the stock ceiling from being clamped
		// during the test hit.
		if(Attributes.ATTACK_DAMAGE.value() instanceof RangedAttribute){
			((RangedAttribute) Attributes.ATTACK_DAMAGE.value()).maxValue = Math.max(((RangedAttribute) Attributes.ATTACK_DAMAGE.value()).maxValue , MTConfig.POWER_CONSOLIDATION_ATTACK_CAP);
		}
		
		if(s!=null  ){
			// The attack uses a copy, so the caller's stack is not changed by it.
			ItemStack s1 = s.copy();;
			FakeSkeleton fake_target = new FakeSkeleton(world);
			fake_target.h = 5000000;
			Player fake_player = SafeFakePlayer.createFakePlayerIfNull((ServerLevel) world);
			fake_player.setItemInHand(InteractionHand.MAIN_HAND, s1);
			// The stack's modifiers are applied by hand so that the fake player's attack damage
			// reflects the stack.
			updateAttr(s1,fake_player,EquipmentSlot.MAINHAND);
			// A large ticker value makes the swing count as fully charged rather than as a weak
			// uncharged hit.
			fake_player.attackStrengthTicker = 1000;
			fake_player.attack(fake_target);
		
			// Damage is how far the target's h fell from the 5,000,000 it was set to; an h of
			// 4,999,988 gives 12.
			ret = health - fake_target.h;
		}
		
		return ret;

	}

	/**
	 * Re-adds each of the stack's modifiers for the slot as a transient modifier, removing any
	 * modifier with the same id first so that repeated calls do not stack. On server levels it
	 * also runs the enchantments' location-changed effects.
	 */
	public static void updateAttr(ItemStack s1, Player fake_player, EquipmentSlot hand) {
		s1.forEachModifier(hand,(attribute, modifier) -> {
			AttributeInstance attributeinstance = fake_player.getAttributes().getInstance(attribute);
	   		if (attributeinstance != null) {
	   		   attributeinstance.removeModifier(modifier.id());
	   		   attributeinstance.addTransientModifier(modifier);
	   		}
		
	   		Level currentLevel = fake_player.level();
	   		if (currentLevel instanceof ServerLevel serverlevel) {
	   		 EnchantmentHelper.runLocationChangedEffects(serverlevel, s1, fake_player, hand);
	   		}
		 });
	}
	
	/**
	 * Blacklisted entities never qualify. Any other entity qualifies if heal and harm are inverted
	 * for it, if it holds a Mistmother in either hand, or if its lowercased name or display name
	 * contains a keyword.
	 */
	public static boolean specialTarget(LivingEntity entity){

		return EffectUtil.inEntityBlacklist(entity,MTConfig.POWER_CONSOLIDATION_FEAR_BLACKLIST) ? false : (entity.isInvertedHealAndHarm() || entity.getMainHandItem().getItem() instanceof Mistmother || entity.getOffhandItem().getItem() instanceof Mistmother
			|| containsKeyword(entity.getName().getString().toLowerCase(Locale.ENGLISH)) 
			||  containsKeyword(entity.getDisplayName().getString().toLowerCase(Locale.ENGLISH))
			)
		;
	}

	

	/**
	 * Checks the configured words first, then translation keys numbered from 1 to the size of that
	 * list, so three config words also test kingsbrandkeyword1 through kingsbrandkeyword3.
	 */
	public static boolean containsKeyword(String name ){
		List<String> arr = (List<String>) MTConfig.UNHOLY_WORDS;
		for(int i=0;i < arr.size();i++){
			if(name.contains(arr.get(i))){
				return true;
			}
		}
		int numKeys = arr.size();
		
		for(int i=1;i < numKeys+1;i++){
			if(name.contains(Component.translatable("selvitec.arcana.kingsbrandkeyword" + i).getString())){
				return true;
			}
		}
		
		return false;
	}
	@Override
	public InteractionResult use(Level worldIn, Player player, InteractionHand handIn) {
		player.startUsingItem  (  handIn  );
		return InteractionResult.CONSUME;
	}
	
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		// The long use duration lets the item be held until the player releases it.
		return 72000;
	}
	
	@Override
	public boolean releaseUsing(ItemStack stack, Level worldIn, LivingEntity player, int timeLeft) {
		
		if(!worldIn.isClientSide()){
			KingsbrandMode mode = getMode(stack);
			if(player.isShiftKeyDown()){
				switchMode(stack);
			}
			else if(mode==KingsbrandMode.KINGSBRAND){
				// pull the user and the chosen target towards each other

				int radius = MTConfig.POWER_CONSOLIDATION_PULL_RADIUS;

				// The box reaches radius blocks each way horizontally and 4 blocks vertically,
				// measured between block centres around the user.
				AABB aabb = new AABB(Vec3.atCenterOf(player.blockPosition().offset(-radius,-4,-radius)),Vec3.atCenterOf(player.blockPosition().offset(radius,4,radius)));
				List<LivingEntity> lst =  worldIn.getEntitiesOfClass(LivingEntity.class, aabb);
				//find closest special living entity in aabb, preferring a looked at one.
				//make sure its looked at first.
				double score = -1;
				double chosendist = 0.0;
				LivingEntity chosen = null;

				for(LivingEntity target: lst){
					if ((!target.getUUID().equals(player.getUUID()) && (EffectUtil.isLookingAtMe(target, player,45)) && specialTarget(target))){
						double d = Math.abs(EffectUtil.pointToLineDistance(target.position(),player.getEyePosition(1),player.getLookAngle().add(player.getEyePosition(1))));
						double e = target.position().distanceTo(player.position());
						// The lowest score of squared distance from the look line plus distance
						// wins, so aim counts more than range. A target 1 off the line at 6 blocks
						// scores 7 and beats one 3 off the line at 2 blocks, which scores 11.
						if(score == -1 || score > d*d + e ){
							score = d*d + e;
							chosen = target;
							chosendist = e;
						} 
					}
				}
				
				// Each entity is pushed toward the other with a strength of one eighth of their
				// distance, so entities 8 blocks apart are pushed with strength 1.0.
				if(chosen!=null){
					Vec3 chosenDirection = chosen.position().subtract(player.position());
					boop(player, (float) (chosendist/8.0),-chosenDirection.x,-chosenDirection.y,-chosenDirection.z);
					boop(chosen, (float) (chosendist/8.0),chosenDirection.x,chosenDirection.y,chosenDirection.z);
				}
			}
			else if(mode==KingsbrandMode.RADIANT_BRAND){
			}
		
		}
			super.releaseUsing(stack, worldIn, player, timeLeft);
		
		return true;
	}


	/**
	 * Replaces the entity's velocity with one of the given strength pointing opposite to (x, y,
	 * z). On the ground the vertical part is halved, raised by 0.3 and capped at 0.6, so 0.4
	 * becomes 0.5.
	 */
	public static void boop(Entity entity ,float strength,double x,double y,double z) {
		float f = Mth.sqrt((float) (x * x + z * z + y * y));
		double motionX = 0;
        double motionY = 0;
        double motionZ = 0;
		motionX -= x / f * strength;
		motionZ -= z / f * strength;
		motionY -= y / f * strength;
		if (entity.onGround()) {
			motionY /= 2;
			motionY += 0.3;
		if (motionY > 0.6) {
			motionY = 0.6;
			}
		}
		entity.setDeltaMovement(new Vec3(motionX,motionY,motionZ));;
		entity.needsSync = true;
	}

	@Override
	public int getMaxDamage(ItemStack stack) {
		// Durability is read from config on each call instead of coming from the tool material.
		return MTConfig.POWER_CONSOLIDATION_DURABILITY;
	}
	

	public boolean isCombineRepairable(ItemStack stack) {
		return false;
	};
	/**
	 * Applies the same ceiling raise as simulateHit, but on an attack event, so real hits are not
	 * clamped either.
	 */
	public static void upgradeDamageCap(AttackEntityEvent event){
		if(Attributes.ATTACK_DAMAGE.value() instanceof RangedAttribute){
			((RangedAttribute) Attributes.ATTACK_DAMAGE.value()).maxValue = Math.max(((RangedAttribute) Attributes.ATTACK_DAMAGE.value()).maxValue , MTConfig.POWER_CONSOLIDATION_ATTACK_CAP);
		}

	};

	/**
	 * Acts only when a Kingsbrand is in the main hand and all fun requirements are met. Without
	 * the cooldown effect, it runs the smite for the current mode and starts the cooldown only if
	 * something was hit; with the effect, it tells the player the remaining duration.
	 */
	public static void handleAbilityKingsbrand(ServerPlayer player){
		ItemStack stack = player.getMainHandItem();

		if(stack.getItem() instanceof Kingsbrand item){
			if(!MandatoryFun.meetsAllFunReqs(player)){
				PlayerHelp.sendHelpMessage(player, PlayerHelp.Message.NOT_ENOUGH_FUN);
				return;
			}
			SwordArcana arcana = Utils.getSwordArcana(stack);
			Utils.setSwordArcana(stack, arcana);
			if(!EffectUtil.hasBuff(player, ModEffects.CM_COOLDOWN.getDelegate())){
				boolean hit = false;
				if(item.getMode(stack) == KingsbrandMode.KINGSBRAND ){
					hit = kingsbrandSmites(player, arcana);
				} else {
					hit = radiantBrandSmite(player, arcana);
				}
				
				if(hit){
						EffectUtil.buff(player, ModEffects.CM_COOLDOWN.getDelegate(), false, MTConfig.MISTMOTHER_KINGSBRAND_POWER_COOLDOWN);
				}
			}else {
				ItemAbilityPacket.cooldownMessage(player, player.getEffect(ModEffects.CM_COOLDOWN.getDelegate()).getDuration());
			}
		}

		
	}

	/**
	 * Special targets other than the user are counted first, because mana is drained only when at
	 * least one exists and the count divides the damage. Each smite is then spawned only if the
	 * drain returns the full cost, so 12 attack over 3 targets gives each smite 4.
	 */
	public static boolean kingsbrandSmites(ServerPlayer player, SwordArcana arcana) {
		int radius = MTConfig.POWER_CONSOLIDATION_SMITE_RADIUS;
		// The vertical reach is half the radius by integer division, so a radius of 5 gives 2.
		AABB aabb = new AABB(player.position().add(-radius,-radius/2,-radius),player.position().add(radius,radius/2,radius));
		boolean hit = false;
		
		int targets = 0;
		List<LivingEntity> lst =  player.level().getEntitiesOfClass(LivingEntity.class, aabb);
		for(LivingEntity target: lst){
			if (!target.getUUID().equals(player.getUUID()) && specialTarget(target)){
				targets++;
			}
		}
		if(targets > 0 && PlayerManaManager.drainMana(player, MTConfig.KINGSBRAND_MISTMOTHER_ABILITY_MANA_COST,false,false) ==
		MTConfig.KINGSBRAND_MISTMOTHER_ABILITY_MANA_COST){
			// split the sword's damage among all targets
			for(LivingEntity target: lst){
					if (!target.getUUID().equals(player.getUUID()) && specialTarget(target)){
						SmiteEntity smite = new SmiteEntity(target.level(), target,0.9019608f,0.9019608f,0.16470589f, 1, 0.1f,arcana.getAttackDamage()/targets);
						smite.setPos(target.getX(), target.getY(), target.getZ());
						hit = true;
						target.level().addFreshEntity(smite);
					}
			}	
		}
		return hit;	
		
	}

	/**
	 * Attempts the same mana drain as the Kingsbrand smite and returns true, which makes
	 * handleAbilityKingsbrand start the cooldown.
	 */
	public static boolean radiantBrandSmite(ServerPlayer player,SwordArcana arcana){
		int radius = MTConfig.POWER_CONSOLIDATION_SMITE_RADIUS;
		AABB aabb = new AABB(player.position().add(-radius,-radius/2,-radius),player.position().add(radius,radius/2,radius));
		if(PlayerManaManager.drainMana(player, MTConfig.KINGSBRAND_MISTMOTHER_ABILITY_MANA_COST,false,false) ==
		MTConfig.KINGSBRAND_MISTMOTHER_ABILITY_MANA_COST){

		}
		return true;
	}
}
