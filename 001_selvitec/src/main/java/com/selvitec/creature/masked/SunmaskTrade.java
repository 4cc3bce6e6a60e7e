package com.selvitec.creature.masked;

import com.selvitec.SelvitecMaxMod;

import java.util.EnumSet;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

/**
 * The sunmask's trading: its menu type, and the goals that hold it still and facing its customer
 * while a trade is open.
 */
public final class SunmaskTrade {
    public static final MenuType<SunmaskTradeMenu> TRADE_MENU = Registry.register(
            BuiltInRegistries.MENU, SelvitecMaxMod.id("sunmask_trade"),
            new MenuType<>(SunmaskTradeMenu::new, FeatureFlags.VANILLA_SET));

    private SunmaskTrade() {}

    /** Calling it loads the class, which registers the menu type. */
    public static void init() {}

    /** Stands still while trading, and ends the trade once the customer has gone away. */
    public static final class TradeGoal extends Goal {
        private final SunmaskEntity sunmask;

        public TradeGoal(SunmaskEntity sunmask) {
            this.sunmask = sunmask;
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            Player customer = sunmask.getCustomer();
            if (customer == null || !sunmask.isAlive() || sunmask.isInWater()) return false;
            if (!customer.isAlive() || sunmask.distanceToSqr(customer) > 16 * 16) {
                sunmask.setCustomer(null);
                return false;
            }
            return true;
        }

        @Override
        public void start() {
            sunmask.getNavigation().stop();
        }
    }

    /** Looks at the customer while trading. */
    public static final class TradeLookGoal extends Goal {
        private final SunmaskEntity sunmask;

        public TradeLookGoal(SunmaskEntity sunmask) {
            this.sunmask = sunmask;
            setFlags(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return sunmask.getCustomer() != null;
        }

        @Override
        public void tick() {
            Player customer = sunmask.getCustomer();
            if (customer != null) sunmask.getLookControl().setLookAt(customer, 30F, 30F);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }
}
