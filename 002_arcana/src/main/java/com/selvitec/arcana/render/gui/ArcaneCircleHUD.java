/*
 * Draws a hint beside the crosshair for repeating the player's last arcane circle recipe. If the
 * player carries enough of each of its three catalysts, plus spell cloth when the recipe needs it,
 * their icons are stacked to the right of the centre. A plus sign is drawn whenever the recipe has
 * three catalysts, even if items are missing. Catalysts and cloth are counted both in the main
 * inventory slots and one level deep inside items that expose an inventory.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.block.spells.ArcaneCircleRecipeRegistrar;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.item.catalysts.PowderedCatalyst;
import com.selvitec.arcana.platform.transfer.ResourceHandler;
import com.selvitec.arcana.platform.transfer.item.ItemResource;
import com.selvitec.arcana.platform.transfer.item.ItemUtil;
import com.selvitec.arcana.util.UnorderedList;
import com.selvitec.arcana.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ArcaneCircleHUD
{
    public static void renderHUD(GuiGraphicsExtractor guiGraphics, Minecraft mc)
	{
		int xc = (mc.getWindow().getGuiScaledWidth()/2);
		int yc = (mc.getWindow().getGuiScaledHeight()/2);
		int radius = 24;
		
		Player player = mc.player;
		IArcana arcana = Utils.getPlayerArcana(player);
		if (arcana != null)
		{
			UnorderedList ul = arcana.getLastRecipe();
			if (ul != null)
			{
				List<String> catalysts = ul.getOrder();
				// Only recipes with exactly three catalyst types and three ordered entries are
				// shown; anything else draws nothing, not even the plus sign.
				if (ul.size() == 3 && catalysts.size() == 3)
				{
					boolean clothRequired = arcana.getLastRecipeCloth();
					boolean hasClothInInventory = false;

					boolean hasAllCatalysts = true;


					Set<String> hs = ul.getKeys();

					HashMap<String, Integer> counts = new HashMap<>();

					// Counts are summed per catalyst name across every matching stack, and only
					// names that appear in the recipe are tracked.
					for (int i = 0; i < player.getInventory().getNonEquipmentItems().size(); i++)
					{
						ItemStack stack = player.getInventory().getNonEquipmentItems().get(i);
						if (stack.getItem() instanceof PowderedCatalyst)
						{
							PowderedCatalyst c = (PowderedCatalyst)stack.getItem();
							for (String s : hs)
							{
								if (c.getCatalystName().equals(s))
								{
									if (counts.containsKey(s))
									{
										counts.put(s, counts.get(s)+stack.getCount());
									}
									else
									{
										counts.put(s, stack.getCount());
									}
								}
							}
						}
						else if (Utils.getInventory(stack) != null)
						{
							// does this inventory contain catalysts?
							ResourceHandler<ItemResource> inv = Utils.getInventory(stack);
							if (inv != null)
							{
								for (int j = 0; j < inv.size(); j++)
								{
									ItemStack innerStack = ItemUtil.getStack(inv, j);
									if (innerStack.getItem() instanceof PowderedCatalyst)
									{
										PowderedCatalyst c = (PowderedCatalyst)innerStack.getItem();
										for (String s : hs)
										{
											if (c.getCatalystName().equals(s))
											{
												if (counts.containsKey(s))
												{
													counts.put(s, counts.get(s)+innerStack.getCount());
												}
												else
												{
													counts.put(s, innerStack.getCount());
												}
											}
										}
									}
									if (innerStack.getItem() == Item.byBlock(ModBlocks.spellClothBlock.get()))
									{
										hasClothInInventory = true;
									}
								}
							}
						}

						if (stack.getItem() == Item.byBlock(ModBlocks.spellClothBlock.get()))
						{
							hasClothInInventory = true;
						}
					}

					// A catalyst fails if it was never found or its total is below what the recipe
					// asks for; needing 4 with stacks of 2 and 1 fails.
					for (String s : hs)
					{
						if (counts.containsKey(s))
						{
							if (ul.get(s) > counts.get(s))
							{
								hasAllCatalysts = false;
							}
						}
						else
						{
							hasAllCatalysts = false;
						}
					}

					if (hasAllCatalysts && (hasClothInInventory || !clothRequired))
					{
						// Icons go up the screen from the centre in 11-pixel steps in recipe
						// order, with the cloth icon above them; with yc at 120 they sit at y 112,
						// 101 and 90 and the cloth at 79.
						for (String s : catalysts)
						{
							ItemStack stack = new ItemStack(ArcaneCircleRecipeRegistrar.ingredients.get(s));
							guiGraphics.item(stack, xc+radius+32, yc-8);
							yc -= 11;
						}
						if (clothRequired)
						{
							ItemStack stack = new ItemStack(Item.byBlock(ModBlocks.spellClothBlock.get()));
							guiGraphics.item(stack, xc+radius+32, yc-8);
							yc -= 8;
						}
					}
					// yc has moved with each icon, so the plus follows the last one drawn: at 89
					// after the cloth in the example above, 97 without cloth, and at the centre
					// plus 10 when no icons are shown.
					guiGraphics.text(mc.font, "+", xc+radius+14, yc+10, 0xffffffff, true);
				}
			}
		}
	}
}
