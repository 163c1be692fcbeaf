/*
 * On each player move event, a helmet with the display name "§4LoveHelmet" (case ignored) triggers
 * hearts and snow-shovel particles around the feet and a coloured-dust puff above the head.
 */
package me.Pelledor.boots;

import me.Pelledor.particles.ParticleEffect;

import org.bukkit.Effect;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class Boot_Love implements Listener{

	
	@EventHandler
	public void OnMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
    try {
		// If the helmet, meta or name is null, the NullPointerException is caught and dropped, so
		// the move plays no effect.
		if(p.getInventory().getHelmet().getItemMeta().getDisplayName().equalsIgnoreCase("§4LoveHelmet")) { 
		               
		        ParticleEffect.HEART.display(0.3F, 0.2F, 0.3F, 0.0F, 10, p.getLocation(),10);
		        p.getWorld().playEffect(p.getLocation().add(0, 2.1,0), Effect.COLOURED_DUST, 1);
		        ParticleEffect.SNOW_SHOVEL.display(0.12F, 0.12F, 0.12F, 0.12F, 10, p.getLocation(),10);
		        
	}
	} catch(NullPointerException e1) {
		}
}

}
