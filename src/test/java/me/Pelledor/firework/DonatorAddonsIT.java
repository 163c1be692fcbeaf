/*
 * Integration test that loads the built plugin jar through a real SimplePluginManager and
 * SimpleCommandMap over a mocked Server, World and World.Spigot, then fires events and dispatches
 * commands at it. Tests check broadcasts, sounds, scheduled tasks, inventory calls and particles
 * recorded on the mocks. enable runs once per class and must set the Bukkit server before loading
 * the jar. Before each test, clear wipes recorded calls but keeps the stubs. After each test,
 * nothingFailed fails the test if the plugin logged any SEVERE record.
 */
package me.Pelledor.firework;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Snowball;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitScheduler;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.invocation.Invocation;

// Loads target/DonatorAddons.jar as the server does, over a mocked org.bukkit.Server.
public class DonatorAddonsIT {

	static final Server server = mock(Server.class);
	static final World world = mock(World.class);
	static final World.Spigot spigot = mock(World.Spigot.class);
	/**
	 * Receives every record from the logger handed to the plugin; SEVERE entries are drained after
	 * each test, the rest stay for the whole run.
	 */
	static final List<LogRecord> log = new ArrayList<>();
	static SimpleCommandMap commands;
	static SimplePluginManager manager;
	static Plugin plugin;

	@BeforeClass
	public static void enable() throws Exception {
		Logger logger = Logger.getLogger("DonatorAddonsIT");
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) { log.add(record); }
			public void flush() {}
			public void close() {}
		});
		commands = new SimpleCommandMap(server);
		manager = new SimplePluginManager(server, commands);
		// Without a registered loader the manager has nothing that accepts a .jar file.
		manager.registerInterface(JavaPluginLoader.class);
		when(server.getLogger()).thenReturn(logger);
		when(server.getPluginManager()).thenReturn(manager);
		when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
		when(server.getScheduler()).thenReturn(mock(BukkitScheduler.class));
		// ParticleEffect.display reaches playEffect through world.spigot(), so every particle call
		// is recorded on this mock.
		when(world.spigot()).thenReturn(spigot);
		// Must happen before loadPlugin, because plugin code reaches the server through Bukkit's
		// static accessors; the server can be set only once per JVM.
		Bukkit.setServer(server);
		// The copy sits in a fresh temp directory because the loader places the plugin's data
		// folder beside the jar, so config.yml is written there and not under target.
		File jar = new File(Files.createTempDirectory("plugins").toFile(), "DonatorAddons.jar");
		Files.copy(Paths.get("target/DonatorAddons.jar"), jar.toPath());
		plugin = manager.loadPlugin(jar);
		manager.enablePlugin(plugin);
	}

	@Before
	public void clear() {
		// server.getScheduler() returns the same stubbed mock every time, so this resets the
		// scheduler the plugin actually used.
		clearInvocations(server, server.getScheduler(), world, spigot);
	}

	@After
	public void nothingFailed() {
		List<String> errors = new ArrayList<>();
		// Because of the short-circuit &&, only SEVERE records are collected and removed; other
		// records stay, so the enable message remains findable whatever order the tests run in.
		log.removeIf(record -> record.getLevel() == Level.SEVERE && errors.add(record.getMessage()));
		// Comparing against an empty list puts the logged messages into the failure output.
		assertEquals(Collections.emptyList(), errors);
	}

	/**
	 * Permissions not listed fall back to Mockito's default of false.
	 */
	static Player player(String... permissions) {
		Player p = mock(Player.class);
		when(p.getDisplayName()).thenReturn("Steve");
		when(p.getWorld()).thenReturn(world);
		// thenAnswer returns a new Location on each call, so a location the plugin changes does
		// not leak into later calls.
		when(p.getLocation()).thenAnswer(i -> new Location(world, 1, 64, 1));
		// The same inventory mock comes back on every call, which lets tests verify on
		// p.getInventory().
		when(p.getInventory()).thenReturn(mock(PlayerInventory.class));
		for (String permission : permissions) {
			when(p.hasPermission(permission)).thenReturn(true);
		}
		return p;
	}

	static ItemStack named(Material material, String name) {
		// Building the meta needs the CraftItemFactory stubbed into the server in enable.
		ItemStack item = new ItemStack(material);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		item.setItemMeta(meta);
		return item;
	}

	static LeatherArmorMeta helmet(Player p) {
		ArgumentCaptor<ItemStack> helmet = ArgumentCaptor.forClass(ItemStack.class);
		// verify defaults to times(1), so this fails if the plugin set the helmet twice or never.
		verify(p.getInventory()).setHelmet(helmet.capture());
		return (LeatherArmorMeta) helmet.getValue().getItemMeta();
	}

	@Test
	public void enableLogsAndWritesTheDefaultConfig() {
		assertTrue(log.stream().anyMatch(r -> r.getMessage().equals("[DonatorAddons]Has been enabled!")));
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
		assertTrue(config.getKeys(false).containsAll(Arrays.asList("PlayerJoin", "Donatorjoin", "PlayerLeft", "DonatorLeft",
				"LoveMessage", "ColorMessage", "EnchantMessage", "NoPermMessage", "DonationLink_on_help_page")));
	}

	@Test
	public void joinAnnouncesEveryoneAndCrownsDonators() {
		Player plain = player();
		PlayerJoinEvent join = new PlayerJoinEvent(plain, "joined");
		manager.callEvent(join);
		// The plugin blanks the default join message and broadcasts its own instead.
		assertEquals("", join.getJoinMessage());
		verify(plain).playSound(any(), eq(Sound.ANVIL_BREAK), eq(1F), eq(0F));
		verify(server).broadcastMessage("§c§7Steve joined the server.");
		// Exactly one broadcast for a plain player, and no delayed task follows.
		verify(server, times(1)).broadcastMessage(anyString());
		verifyNoInteractions(server.getScheduler());

		Player donator = player("donator.join");
		manager.callEvent(new PlayerJoinEvent(donator, "joined"));
		verify(donator).playSound(any(), eq(Sound.ENDERDRAGON_GROWL), eq(1F), eq(0F));
		verify(server).broadcastMessage("§c§6Donator Steve has arrived!");
		ArgumentCaptor<Runnable> task = ArgumentCaptor.forClass(Runnable.class);
		// The donator path schedules a task 20 ticks later; since the scheduler is a mock, the
		// test captures the task and runs it itself.
		verify(server.getScheduler()).scheduleSyncDelayedTask(eq(plugin), task.capture(), eq(20L));
		Firework firework = mock(Firework.class);
		// The spawned firework returns real firework meta, so the task can add effects and hand
		// the meta back.
		when(firework.getFireworkMeta()).thenReturn((FireworkMeta) CraftItemFactory.instance().getItemMeta(Material.FIREWORK));
		when(world.spawn(any(Location.class), eq(Firework.class))).thenReturn(firework);
		task.getValue().run();
		// Running the task plays a single HEART effect with amount 30.
		assertEquals(Collections.singletonList("HEARTx30"), particles());
		LeatherArmorMeta fireHat = helmet(donator);
		assertEquals("§4FireHat", fireHat.getDisplayName());
		assertEquals(Color.fromRGB(128, 255, 0), fireHat.getColor());
		ArgumentCaptor<FireworkMeta> launched = ArgumentCaptor.forClass(FireworkMeta.class);
		verify(firework).setFireworkMeta(launched.capture());
		assertTrue(launched.getValue().hasEffects());
	}

	@Test
	public void leaveAnnouncesEveryoneAndDonators() {
		manager.callEvent(new PlayerQuitEvent(player(), "left"));
		verify(server).broadcastMessage("§c§7Steve left the server.");
		// Counted before the donator quits, so only the plain player's message is included.
		verify(server, times(1)).broadcastMessage(anyString());
		manager.callEvent(new PlayerQuitEvent(player("donator.leave"), "left"));
		verify(server).broadcastMessage("§c§6Donator Steve has left.");
	}

	static <T extends Projectile> T projectile(Class<T> kind, EntityType type, ProjectileSource shooter, Location at) {
		T projectile = mock(kind);
		when(projectile.getType()).thenReturn(type);
		when(projectile.getShooter()).thenReturn(shooter);
		when(projectile.getLocation()).thenReturn(at);
		return projectile;
	}

	@Test
	public void teleportBowArrowTakesItsShooterWhereItLands() {
		Player shooter = player();
		ItemStack bow = named(Material.BOW, "TeleportBow");
		when(shooter.getItemInHand()).thenReturn(bow);
		Location landing = new Location(world, 5, 70, 5);
		// Only this first hit qualifies: an arrow from a player holding a bow named TeleportBow.
		manager.callEvent(new ProjectileHitEvent(projectile(Arrow.class, EntityType.ARROW, shooter, landing)));
		verify(shooter).teleport(landing);
		manager.callEvent(new ProjectileHitEvent(projectile(Snowball.class, EntityType.SNOWBALL, shooter, landing)));
		manager.callEvent(new ProjectileHitEvent(projectile(Arrow.class, EntityType.ARROW, mock(Skeleton.class), landing)));
		for (ItemStack hand : new ItemStack[] {new ItemStack(Material.BOW), new ItemStack(Material.AIR)}) {
			when(shooter.getItemInHand()).thenReturn(hand);
			manager.callEvent(new ProjectileHitEvent(projectile(Arrow.class, EntityType.ARROW, shooter, landing)));
		}
		// The count covers every hit above, so a snowball, a skeleton shooter, an unnamed bow and
		// an empty hand all skip the teleport.
		verify(shooter, times(1)).teleport(any(Location.class));
	}

	@Test
	public void hatCommandsNeedTheirPermissionAndAPlayer() {
		// Each row: command, permission, expected helmet name, confirmation message.
		String[][] hats = {
				{"do-love", "donator.love", "§4LoveHelmet", "§dYou now wear the LoveHelmet, Steve."},
				{"do-color", "donator.color", "§4ColorHelmet", "§bYou now wear the ColorHelmet, Steve."},
				{"do-enchant", "donator.enchant", "§4EnchantedHelmet", "§5You now wear the EnchantedHelmet, Steve."}};
		for (String[] hat : hats) {
			Player donator = player(hat[1]);
			commands.dispatch(donator, hat[0]);
			LeatherArmorMeta helmet = helmet(donator);
			assertEquals(hat[2], helmet.getDisplayName());
			// All three hats are plain red, unlike the FireHat colour.
			assertEquals(Color.fromRGB(255, 0, 0), helmet.getColor());
			verify(donator).sendMessage(hat[3]);

			Player plain = player();
			commands.dispatch(plain, hat[0]);
			verify(plain).sendMessage("§cSorry Steve, you do not have permission.");
			verify(plain.getInventory(), never()).setHelmet(any());

			CommandSender console = mock(CommandSender.class);
			commands.dispatch(console, hat[0]);
			// A console sender gets no reply at all, not even the no-permission message.
			verifyNoInteractions(console);
		}
	}

	@Test
	public void reloadReadsTheConfigFromDisk() throws Exception {
		File file = new File(plugin.getDataFolder(), "config.yml");
		// The original bytes are restored in finally and reloaded, so later tests see the default
		// messages again.
		byte[] original = Files.readAllBytes(file.toPath());
		try {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
			// The & colour code should come back translated to § and %player% replaced by the
			// display name.
			config.set("LoveMessage", "&aReloaded %player%");
			config.save(file);
			Player p = player("donator.reload", "donator.love");
			commands.dispatch(p, "do-reload");
			verify(p).sendMessage("§c§l§nConfig has been succesfully reloaded§c§l.");
			commands.dispatch(p, "do-love");
			verify(p).sendMessage("§aReloaded Steve");
		} finally {
			Files.write(file.toPath(), original);
			plugin.reloadConfig();
		}
	}

	@Test
	public void wardrobeSendsItsMenu() {
		Player p = player("donator.wardrobe");
		commands.dispatch(p, "do-wardrobe");
		verify(p).sendMessage("§7/do-wardrobe-chainmail");
		// The menu is four messages, one of them the chainmail line.
		verify(p, times(4)).sendMessage(anyString());
	}

	@Test
	public void chainmailWardrobeDressesThePlayer() {
		Player p = player("donator.wardrobe.chainmail");
		commands.dispatch(p, "do-wardrobe-chainmail");
		PlayerInventory inventory = p.getInventory();
		// Passing built stacks to verify relies on ItemStack equality comparing type and meta,
		// display name included.
		verify(inventory).setBoots(named(Material.CHAINMAIL_BOOTS, "§7ChainmailBoots"));
		verify(inventory).setLeggings(named(Material.CHAINMAIL_LEGGINGS, "§7ChainmailLeggins"));
		verify(inventory).setChestplate(named(Material.CHAINMAIL_CHESTPLATE, "§7ChainmailChestplate"));
		ArgumentCaptor<ItemStack> skull = ArgumentCaptor.forClass(ItemStack.class);
		verify(inventory).setHelmet(skull.capture());
		assertEquals(Material.SKULL_ITEM, skull.getValue().getType());
		// The helmet is a skull item with durability 3.
		assertEquals(3, skull.getValue().getDurability());
	}

	@Test
	public void helpPageShowsTheDonationLink() {
		Player p = player();
		commands.dispatch(p, "do-help");
		verify(p).sendMessage("§9Donate at§f: §chttps://donate.example/");
	}

	// the ParticleEffect particles shown since the last clear, as effect x amount
	static List<String> particles() {
		List<String> shown = new ArrayList<>();
		for (Invocation i : mockingDetails(spigot).getInvocations()) {
			// By display's argument order, index 1 is the Effect and index 8 the amount; the
			// Effect prints its own constant name, so ENCHANTMENT_TABLE appears as FLYING_GLYPH.
			shown.add(i.getArgument(1) + "x" + i.getArgument(8));
		}
		// Clearing here means each call returns only the particles played since the previous one.
		clearInvocations(spigot);
		return shown;
	}

	static List<String> trail(ItemStack helmet) {
		Player p = player();
		PlayerInventory inventory = p.getInventory();
		when(inventory.getHelmet()).thenReturn(helmet);
		// From and to are equal, so the trail must not depend on the player actually changing
		// position.
		manager.callEvent(new PlayerMoveEvent(p, p.getLocation(), p.getLocation()));
		return particles();
	}

	@Test
	public void hatsLeaveTheirTrails() {
		// Order matters: the FireHat plays FLAME x25 before SNOW_SHOVEL x10.
		assertEquals(Arrays.asList("FLAMEx25", "SNOW_SHOVELx10"), trail(named(Material.LEATHER_HELMET, "§4FireHat")));
		assertEquals(Arrays.asList("HEARTx10", "SNOW_SHOVELx10"), trail(named(Material.LEATHER_HELMET, "§4LoveHelmet")));
		assertEquals(Arrays.asList("FIREWORKS_SPARKx10"), trail(named(Material.LEATHER_HELMET, "§4ColorHelmet")));
		assertEquals(Arrays.asList("FLYING_GLYPHx25"), trail(named(Material.LEATHER_HELMET, "§4EnchantedHelmet")));
		// Both a missing helmet and an unnamed leather helmet leave no trail.
		assertEquals(Collections.emptyList(), trail(null));
		assertEquals(Collections.emptyList(), trail(new ItemStack(Material.LEATHER_HELMET)));
	}
}
