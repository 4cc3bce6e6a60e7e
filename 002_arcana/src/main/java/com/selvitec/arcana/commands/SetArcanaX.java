/*
 * Builds the gamemaster-only arcanaset command tree. Its subcommands write one integer either into
 * a target player's arcana data or into the data on the weapon in that player's main hand. Each
 * weapon setter checks the held item's class, reads that item's arcana component through Utils,
 * changes one field, writes the component back onto the stack and then calls Utils.updateHeldItem.
 * If the player holds the wrong item, nothing happens, and every handler returns 1, so the command
 * result does not show whether a change was made.
 */
package com.selvitec.arcana.commands;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.datacomponents.lance.LanceArcana;
import com.selvitec.arcana.datacomponents.sword.SwordArcana;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.item.lance.IsleSpire;
import com.selvitec.arcana.item.mistmother.Mistmother;
import com.selvitec.arcana.item.pactbreaker.Pactbreaker;
import com.selvitec.arcana.item.usurpers_edge.UsurpersEdge;
import com.selvitec.arcana.util.Utils;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;

public class SetArcanaX {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so it covers every subcommand below it.
        // Each branch is a literal, then a player selector, then an unbounded integer. The literal
        // chooses both the setter and its flag: mistmother, kingsbrand, usurpers_edge and
        // isle_spire pass false; mistmothercap, kingsbrandcap and isle_spireweight pass true;
        // pactbreakerd passes true and pactbreakerm passes false.
        dispatcher.register(Commands.literal("arcanaset")
                .requires((source) -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("souls")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("count", IntegerArgumentType.integer() )
                                        .executes(ctx -> setSouls(EntityArgument.getPlayer(ctx,"player"),
                                                IntegerArgumentType.getInteger(ctx,"count"))
                                        )
                                )
                        )
                )
                .then(Commands.literal("mistmother")
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("damage", IntegerArgumentType.integer() )
                                .executes(ctx -> setMistmother(EntityArgument.getPlayer(ctx,"player"),
                                        IntegerArgumentType.getInteger(ctx,"damage"),false)
                                )
                        )
                        )
                )
                .then(Commands.literal("kingsbrand")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("damage", IntegerArgumentType.integer() )
                                        .executes(ctx -> setKingsbrand(EntityArgument.getPlayer(ctx,"player"),
                                                IntegerArgumentType.getInteger(ctx,"damage"),false))
                                )
                        )
                )
                .then(Commands.literal("usurpers_edge")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("damage", IntegerArgumentType.integer() )
                                        .executes(ctx -> setUsurpersEdge(EntityArgument.getPlayer(ctx,"player"),
                                                IntegerArgumentType.getInteger(ctx,"damage"),false))
                                )
                        )
                )
                .then(Commands.literal("mistmothercap")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("damage_limit", IntegerArgumentType.integer() )
                                        .executes(ctx -> setMistmother(EntityArgument.getPlayer(ctx,"player"),
                                                IntegerArgumentType.getInteger(ctx,"damage_limit"),true))
                                )
                        )
                )
                .then(Commands.literal("kingsbrandcap")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("damage_limit", IntegerArgumentType.integer() )
                                        .executes(ctx -> setKingsbrand(EntityArgument.getPlayer(ctx,"player"),
                                                IntegerArgumentType.getInteger(ctx,"damage_limit"),true)))
                        )
                )
                .then(Commands.literal("pactbreakerd")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("d", IntegerArgumentType.integer() )
                                        .executes(ctx -> setPactbreaker(EntityArgument.getPlayer(ctx,"player"),
                                                IntegerArgumentType.getInteger(ctx,"d"),true))
                                )
                        )
                )
                .then(Commands.literal("pactbreakerm")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("m", IntegerArgumentType.integer() )
                                        .executes(ctx -> setPactbreaker(EntityArgument.getPlayer(ctx,"player"),
                                                IntegerArgumentType.getInteger(ctx,"m"),false))
                                )
                        )
                )
                .then(Commands.literal("isle_spire")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("damage", IntegerArgumentType.integer() )
                                        .executes(ctx -> setIsleSpire(EntityArgument.getPlayer(ctx,"player"),
                                                IntegerArgumentType.getInteger(ctx,"damage"),false))
                                )
                        )
                )
                .then(Commands.literal("isle_spireweight")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("weight", IntegerArgumentType.integer() )
                                        .executes(ctx -> setIsleSpire(EntityArgument.getPlayer(ctx,"player"),
                                                IntegerArgumentType.getInteger(ctx,"weight"),true))
                                )
                        )
                )
        );
    }

    /**
     * With cap false, x becomes the attack damage, clamped to the sword's current innate cap. For
     * example, with a cap of 12, x of 20 stores 12.0 and x of 5 stores 5.0. With cap true, x
     * replaces the cap itself and the stored damage is left as it is, so lowering the cap does not
     * lower damage that is already stored.
     */
    public static int setMistmother(Player player, int x, boolean cap) throws CommandSyntaxException {
        if(player.getMainHandItem().getItem() instanceof Mistmother){
            SwordArcana arcana = Utils.getSwordArcana(player.getMainHandItem());
            if(!cap){
                arcana.setAttackDamage((float) Math.min(arcana.getInnateCap(), x));
            }else{
                arcana.setInnateCap(x);
            }
            // The changed component is written back onto the stack before updateHeldItem runs, so
            // that refresh works from the new values.
            Utils.setSwordArcana(player.getMainHandItem(), arcana);
            Utils.updateHeldItem(player);
        }
        // The result is 1 whether or not the held item was a Mistmother.
        return 1;
    }

    /**
     * Uses the same clamp against the innate cap as setMistmother, but a Kingsbrand whose sword
     * component is null is skipped rather than edited.
     */
    public static int setKingsbrand(Player player, int x, boolean cap) throws CommandSyntaxException {
        if(player.getMainHandItem().getItem() instanceof Kingsbrand){
            SwordArcana arcana = Utils.getSwordArcana(player.getMainHandItem());
            if(arcana!=null) {
                if (!cap) {
                    arcana.setAttackDamage((float) Math.min(arcana.getInnateCap(), x));
                } else {
                    arcana.setInnateCap(x);
                }
                Utils.setSwordArcana(player.getMainHandItem(), arcana);
                Utils.updateHeldItem(player);
            }
        }
        return 1;
    }
    /**
     * The damage limit here is the config value MTConfig.USURPERS_EDGE_ATTACK_CAP, not the blade's
     * own innate cap. Changing the innate cap through this method therefore does not bound later
     * damage writes; with a config cap of 30, for instance, x of 50 stores 30.
     */
    public static int setUsurpersEdge(Player player, int x, boolean cap) throws CommandSyntaxException {
        if(player.getMainHandItem().getItem() instanceof UsurpersEdge){
            SwordArcana arcana = Utils.getSwordArcana(player.getMainHandItem());
            if(arcana!=null) {
                if (!cap) {
                    arcana.setAttackDamage(Math.min(MTConfig.USURPERS_EDGE_ATTACK_CAP, x));
                } else {
                    arcana.setInnateCap(x);
                }
                Utils.setSwordArcana(player.getMainHandItem(), arcana);
                Utils.updateHeldItem(player);
            }
        }
        return 1;
    }
    /**
     * The flag chooses which Pactbreaker value receives x: true goes to setDesignation and false
     * to setModulus. Both are static helpers that take the stack directly, so no component is read
     * or written back here, and the value is stored without clamping.
     */
    public static int setPactbreaker(Player player, int x, boolean d) throws CommandSyntaxException {
        if(player.getMainHandItem().getItem() instanceof Pactbreaker){
                if(d){
                    Pactbreaker.setDesignation(player.getMainHandItem(), x);
            }else{
                    Pactbreaker.setModulus(player.getMainHandItem(),x);
                }

                // The held-item refresh runs after either branch.
                Utils.updateHeldItem(player);

        }
        return 1;
    }
    /**
     * Sets either the lance's attack damage or its weight, with neither clamped.
     */
    public static int setIsleSpire(Player player, int x, boolean weight) throws CommandSyntaxException {
        if(player.getMainHandItem().getItem() instanceof IsleSpire){
            LanceArcana lanceArcana = Utils.getLanceArcana(player.getMainHandItem());
            // An IsleSpire with no lance component gets a new LanceArcana, so this command can
            // give the item data it lacked. Apart from the one field set below, the new object
            // keeps whatever its constructor sets.
            if(lanceArcana==null){
                lanceArcana = new LanceArcana();
            }
            if(!weight){
                lanceArcana.setAttackDamage(x);
            }else{
                lanceArcana.setWeight(x);
            }
            // The component, including a newly created one, is stored on the stack before the
            // refresh.
            Utils.setLanceArcana(player.getMainHandItem(), lanceArcana);
            Utils.updateHeldItem(player);

        }
        return 1;
    }
    /**
     * Writes x as the number of death-collection uses left on the player's arcana. Any integer
     * from the command, including a negative one, is stored as given.
     */
    public static int setSouls(Player player, int x) throws CommandSyntaxException {
        IArcana arc = Utils.getPlayerArcana(player);
        // A player without arcana data is left unchanged, and the command still returns 1.
        if(arc!=null){
            arc.setDeathCollectionUsesLeft(x);
        }
        return 1;
    }
}
