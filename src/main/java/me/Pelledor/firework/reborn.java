/*
 * Serves as the plugin's main class. On enable, it fills in config defaults and registers its own
 * handlers plus the four helmet particle listeners. It broadcasts config-driven join and quit
 * messages, teleports a player to the landing point of an arrow shot while holding a
 * "TeleportBow", and gives donators a FireHat helmet and a firework one second after they join.
 * The do-* commands equip named helmets or armour; a helmet's display name is what selects which
 * particle listener reacts.
 */
package me.Pelledor.firework;

import me.Pelledor.boots.Boot_Color;
import me.Pelledor.boots.Boot_Enchanted;
import me.Pelledor.boots.Boot_Love;
import me.Pelledor.boots.Boot_Note;
import me.Pelledor.particles.ParticleEffect;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class reborn extends JavaPlugin implements Listener{
	
	
	private static Main m;
	@Override
	public void onEnable() {
		// copyDefaults(true) followed by saveConfig writes any missing default keys into the
		// config file, so the getString lookups below can find their keys.
		getConfig().options().copyDefaults(true);
		saveConfig();
		Bukkit.getServer().getLogger().info("[DonatorAddons]Has been enabled!");
		// This registers this class's own projectile, join and quit handlers; each of the next
		// four registrations reacts to a different helmet name.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		//adding the effects:
		Bukkit.getPluginManager().registerEvents(new Boot_Note(), this);
		Bukkit.getPluginManager().registerEvents(new Boot_Love(), this);
		Bukkit.getPluginManager().registerEvents(new Boot_Color(), this);
		Bukkit.getPluginManager().registerEvents(new Boot_Enchanted(), this);

	}
	@EventHandler
	public void onProjectileHitEvent(ProjectileHitEvent event) {
	    // The shooter is checked first so that arrows from non-player shooters return before the
	    // Player cast below.
	    if (!(event.getEntity().getShooter() instanceof Player)) {
	        return;
	    }

	    if (event.getEntityType() == EntityType.ARROW) {
	        Player player = (Player) event.getEntity().getShooter();

	        // hasItemMeta guards the getItemMeta call, and putting the literal first lets a null
	        // display name compare as false. The item is read when the arrow lands, not when it is
	        // shot.
	        if (player.getItemInHand().hasItemMeta() && "TeleportBow".equalsIgnoreCase(player.getItemInHand().getItemMeta().getDisplayName())) {
	            player.teleport(event.getEntity().getLocation());
	        }
	    }
	}
	
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		// Every leaving player gets the PlayerLeft line. Each "&" becomes "§", then %player% is
		// filled in; for example, "&e%player% left" with the display name Bob becomes "§eBob
		// left". The leading RED applies only until the first § code.
		Bukkit.broadcastMessage(ChatColor.RED +getConfig().getString("PlayerLeft").replaceAll("&","§").replace("%player%", p.getDisplayName()));
		// Donators get the DonatorLeft line in addition to PlayerLeft, not instead of it.
		if (p.hasPermission("donator.leave")) {
			Bukkit.broadcastMessage(ChatColor.RED +getConfig().getString("DonatorLeft").replaceAll("&","§").replace("%player%", p.getDisplayName()));
		}
	}
	
	public static Main getInstace() {
		return m;
	}
	
	//ONPLAYERJOINEVENT
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		// An empty join message hides the default join line; the configured broadcast below takes
		// its place.
		e.setJoinMessage("");
		final Player p = e.getPlayer();
		// playSound is sent only to the joining player, at their position.
		p.playSound(p.getLocation(), Sound.ANVIL_BREAK, 1, 0);
		Bukkit.broadcastMessage(ChatColor.RED + getConfig().getString("PlayerJoin").replaceAll("&","§").replace("%player%", p.getDisplayName()));
		if (p.hasPermission("donator.join")) {e.setJoinMessage("");
			p.playSound(p.getLocation(), Sound.ENDERDRAGON_GROWL, 1, 0);
			Bukkit.broadcastMessage(ChatColor.RED + getConfig().getString("Donatorjoin").replaceAll("&","§").replace("%player%", p.getDisplayName()));
			     // The 20-tick delay (about one second at normal tick rate) runs the task on the
			     // main thread. p is final so the anonymous Runnable can capture it.
			     Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this,new Runnable(){
		             public void run(){
		                 // The location is read when the task runs, so the hearts appear where the
		                 // player is after the delay.
		                 ParticleEffect.HEART.display(0.5F, 0.2F, 0.5F, 0.2F, 30, p.getLocation(),10);
		                 ItemStack note = new ItemStack(Material.LEATHER_HELMET);
				        	LeatherArmorMeta notemeta = (LeatherArmorMeta)note.getItemMeta();
				        	notemeta.setColor(Color.fromRGB(128,255,0));
				        	// This name must match the FireHat test in Boot_Note (case ignored)
				        	// for the flame effects to follow the player. Setting the helmet
				        	// replaces whatever they were wearing.
				        	notemeta.setDisplayName("§4FireHat");
				        	note.setItemMeta(notemeta);
				        	p.getInventory().setHelmet(note);
		                 Firework f = e.getPlayer().getWorld().spawn(e.getPlayer().getLocation(), Firework.class);
		             	FireworkMeta fm = f.getFireworkMeta();
		             	// A single large-ball effect carries ten colours and two fade colours,
		             	// with flicker and trail enabled.
		             	fm.addEffect(FireworkEffect.builder().flicker(true).trail(true).with(FireworkEffect.Type.BALL_LARGE).withColor(Color.RED).withColor(Color.BLUE).withColor(Color.AQUA).withColor(Color.PURPLE).withColor(Color.GRAY).withColor(Color.GREEN).withColor(Color.SILVER).withColor(Color.FUCHSIA).withColor(Color.MAROON).withColor(Color.LIME).withFade(Color.YELLOW).withFade(Color.BLACK).build());
		             	// Power 1 sets how high the firework flies before bursting.
		             	fm.setPower(1);
		             	f.setFireworkMeta(fm);
		             	  }}, 20L);
			
	}	
	}
	
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		// Each command block checks both the command name and that the sender is a Player. A
		// console sender matches none of them and reaches the final return true with no output.
		if (cmd.getName().equalsIgnoreCase("do-love") && sender instanceof Player) {
        Player p = (Player) sender;
       
           if (p.hasPermission("donator.love")) {
      	        ItemStack love = new ItemStack(Material.LEATHER_HELMET);
  	        LeatherArmorMeta lovemeta = (LeatherArmorMeta)love.getItemMeta();
  	        // The love, color and enchant helmets all use the same red dye; only the display name
  	        // decides which listener plays effects.
  	        lovemeta.setColor(Color.fromRGB(255,0,0));
  	        lovemeta.setDisplayName("§4LoveHelmet");
  	        love.setItemMeta(lovemeta);
  	        p.getInventory().setHelmet(love);
  	        p.updateInventory();
  	        p.sendMessage(getConfig().getString("LoveMessage").replace("&", "§").replace("%player%", p.getDisplayName()));
  	        } else {
               
                p.sendMessage(getConfig().getString("NoPermMessage").replace("&", "§").replace("%player%", p.getDisplayName()));
                // Returning false makes Bukkit also show the command's usage text after the
                // no-permission message.
                return false;
                }
		}
		
		
		if (cmd.getName().equalsIgnoreCase("do-color") && sender instanceof Player) {
	        Player p = (Player) sender;
	       
	       if (p.hasPermission("donator.color")) {
	        ItemStack color = new ItemStack(Material.LEATHER_HELMET);
	        LeatherArmorMeta colormeta = (LeatherArmorMeta)color.getItemMeta();
	        colormeta.setColor(Color.fromRGB(255,0,0));
	        colormeta.setDisplayName("§4ColorHelmet");
	        color.setItemMeta(colormeta);
	        p.getInventory().setHelmet(color);
	        p.updateInventory();
	        // The message key differs per command (LoveMessage, ColorMessage, EnchantMessage),
	        // with the same "&" and %player% substitution in each.
	        p.sendMessage(getConfig().getString("ColorMessage").replace("&", "§").replace("%player%", p.getDisplayName()));
	       } else {
              
               p.sendMessage(getConfig().getString("NoPermMessage").replace("&", "§").replace("%player%", p.getDisplayName()));
               return false;
               }
			}
		
		if (cmd.getName().equalsIgnoreCase("do-enchant") && sender instanceof Player) {
	        Player p = (Player) sender;
	       
	       if (p.hasPermission("donator.enchant")) {
	        ItemStack enchant = new ItemStack(Material.LEATHER_HELMET);
	        LeatherArmorMeta enchantmeta = (LeatherArmorMeta)enchant.getItemMeta();
	        enchantmeta.setColor(Color.fromRGB(255,0,0));
	        enchantmeta.setDisplayName("§4EnchantedHelmet");
	        enchant.setItemMeta(enchantmeta);
	        p.getInventory().setHelmet(enchant);
	        p.updateInventory();

	        p.sendMessage(getConfig().getString("EnchantMessage").replace("&", "§").replace("%player%", p.getDisplayName()));
	       } else {
              
               p.sendMessage(getConfig().getString("NoPermMessage").replace("&", "§").replace("%player%", p.getDisplayName()));
               return false;
               }
			}
		
			if (cmd.getName().equalsIgnoreCase("do-reload")&& sender instanceof Player)  {
				Player p = (Player) sender;
				if (p.hasPermission("donator.reload")) {
	            // The plugin is looked up by the name "DonatorAddons" and its config reloaded from
	            // disk; getString calls made afterwards on that plugin's config read the new
	            // values.
	            Bukkit.getPluginManager().getPlugin("DonatorAddons").reloadConfig();
			    sender.sendMessage("§c§l§nConfig has been succesfully reloaded§c§l.");
			    return true;
	        } else {
            p.sendMessage(getConfig().getString("NoPermMessage").replace("&", "§").replace("%player%", p.getDisplayName()));
            return false;
            }
			}
			
			if (cmd.getName().equalsIgnoreCase("do-wardrobe")&& sender instanceof Player)  {
				Player p = (Player) sender;
				if (p.hasPermission("donator.wardrobe")) {
	            // The wardrobe command only prints a menu naming the chainmail subcommand and
	            // changes no items.
	            p.sendMessage("§7§l§m---------------------------------------------");
	            p.sendMessage("§c§lNOTE ALL ARMOR THAT GOES AWAY IS NOT MY VOULT.");
	            p.sendMessage("§7/do-wardrobe-chainmail");
	            p.sendMessage("§7§l§m---------------------------------------------");
	      
	        } else {
            p.sendMessage(getConfig().getString("NoPermMessage").replace("&", "§").replace("%player%", p.getDisplayName()));
            return false;
            }
			}
			
			if(cmd.getName().equalsIgnoreCase("do-wardrobe-chainmail")&& sender instanceof Player)  {
				Player p = (Player) sender;
				if (p.hasPermission("donator.wardrobe.chainmail")) {
					ItemStack boots = new ItemStack(Material.CHAINMAIL_BOOTS);
	                ItemStack leggings = new ItemStack(Material.CHAINMAIL_LEGGINGS);
	                ItemStack chest = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
	                // Damage value 3 selects the player-head variant, which the SkullMeta cast and
	                // setOwner below rely on.
	                ItemStack skull = new ItemStack(Material.SKULL_ITEM,1,(short)3);
	                SkullMeta meta = (SkullMeta) skull.getItemMeta();
	                meta.setOwner("ExampleAuthor");
	                meta.setDisplayName("§cPuginMaker");
	                skull.setItemMeta(meta);
	                // One meta object, taken from the boots, is renamed and applied to each armour
	                // piece in turn, so each setDisplayName must come right before its
	                // setItemMeta.
	                ItemMeta armormeta = boots.getItemMeta();
	                armormeta.setDisplayName("§7ChainmailBoots");
	                boots.setItemMeta(armormeta);
	                p.getInventory().setBoots(boots);
	                armormeta.setDisplayName("§7ChainmailLeggins");
	                leggings.setItemMeta(armormeta);
	                p.getInventory().setLeggings(leggings);
	                armormeta.setDisplayName("§7ChainmailChestplate");
	                chest.setItemMeta(armormeta);
	                p.getInventory().setChestplate(chest);
	                // The skull takes the helmet slot and replaces any particle helmet, so none of
	                // the move listeners match after this command.
	                p.getInventory().setHelmet(skull);
	                p.updateInventory();
				} else {
            p.sendMessage(getConfig().getString("NoPermMessage").replace("&", "§").replace("%player%", p.getDisplayName()));
            return false;
            }
	        }
			// The help command has no permission check; any player sender gets these lines.
			if(cmd.getName().equalsIgnoreCase("do-help")&& sender instanceof Player)  {
				Player p = (Player) sender;
					p.sendMessage("§7§l§m---------------------------------------------");
					p.sendMessage(getConfig().getString("DonationLink_on_help_page").replace("&", "§").replace("%player%", p.getDisplayName()));
					p.sendMessage("§9Author:§2ExampleAuthor");
					p.sendMessage("§9His §4You§fTube§9 Channel§f:§chttps://channel.example/");
					p.sendMessage("§9Enjoy and if you have bugs report it on spigot§f:");
					p.sendMessage("§chttps://plugins.example/donatoraddons/");
					p.sendMessage("§7§l§m---------------------------------------------");
				
			}
		// Permitted commands and unmatched senders end here; true tells Bukkit not to print usage
		// text.
		return true;
}
}
