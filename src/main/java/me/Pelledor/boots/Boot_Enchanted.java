/*
 * On each player move event, a helmet with the display name "§4EnchantedHelmet" (case ignored)
 * triggers a cloud and magic-crit effect above the head and an enchantment-table particle spread
 * at the feet.
 */
package me.Pelledor.boots;

import me.Pelledor.particles.ParticleEffect;

import org.bukkit.Effect;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class Boot_Enchanted implements Listener{


	@EventHandler
	public void OnMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
		
     try{
			// No helmet, meta or name throws NullPointerException here, which the catch below
			// swallows so nothing plays.
			if(p.getInventory().getHelmet().getItemMeta().getDisplayName().equalsIgnoreCase("§4EnchantedHelmet")) {
			        
			        p.getWorld().playEffect(p.getLocation().add(0, 2.1,0), Effect.CLOUD, 1);
			        p.getWorld().playEffect(p.getLocation().add(0, 2.1,0), Effect.MAGIC_CRIT, 1);
			        ParticleEffect.ENCHANTMENT_TABLE.display(0.3F, 0.0F, 0.3F, 0.0F, 25, p.getLocation(),10);
			    
	}
     }catch(NullPointerException e1) {
}
}
}
