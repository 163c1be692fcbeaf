/*
 * On each player move event, checks whether the player's helmet has the display name
 * "§4ColorHelmet" (case ignored). If it does, it plays coloured dust and potion swirl effects
 * about 2.1 blocks above the player's feet, plus a firework-spark burst at the feet from
 * ParticleEffect.
 */
package me.Pelledor.boots;

import me.Pelledor.particles.ParticleEffect;

import org.bukkit.Effect;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class Boot_Color implements Listener{

	@EventHandler
	public void OnMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
 try {
			// A missing helmet, item meta or display name makes this chain throw
			// NullPointerException; the empty catch absorbs it, so such a move plays nothing.
			if(p.getInventory().getHelmet().getItemMeta().getDisplayName().equalsIgnoreCase("§4ColorHelmet")) { 
		        
		        // Five dust calls and three swirl calls follow, each on a new location from
		        // getLocation(), so eight effects play at the same point per move event.
		        p.getWorld().playEffect(p.getLocation().add(0, 2.1,0), Effect.COLOURED_DUST, 1);
		        p.getWorld().playEffect(p.getLocation().add(0, 2.1,0), Effect.COLOURED_DUST, 1);
		        p.getWorld().playEffect(p.getLocation().add(0, 2.1,0), Effect.COLOURED_DUST, 1);
		        p.getWorld().playEffect(p.getLocation().add(0, 2.1,0), Effect.COLOURED_DUST, 1);
		        p.getWorld().playEffect(p.getLocation().add(0, 2.1,0), Effect.COLOURED_DUST, 1);
		        p.getWorld().playEffect(p.getLocation().add(0, 2.1,0), Effect.POTION_SWIRL, 1);
		        p.getWorld().playEffect(p.getLocation().add(0, 2.1,0), Effect.POTION_SWIRL, 1);
		        p.getWorld().playEffect(p.getLocation().add(0, 2.1,0), Effect.POTION_SWIRL, 1);
		        ParticleEffect.FIREWORKS_SPARK.display(0.12F, 0.12F, 0.12F, 0.12F, 10, p.getLocation(),10);
				} 
					 }catch(NullPointerException e1) {
			}


	}
}
