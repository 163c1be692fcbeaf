package me.Pelledor.particles;

import org.bukkit.Effect;
import org.bukkit.Location;

public enum ParticleEffect {

	FIREWORKS_SPARK(Effect.FIREWORKS_SPARK),
	/**
	 * The Bukkit effect here is FLYING_GLYPH, so that name is what playEffect receives.
	 */
	ENCHANTMENT_TABLE(Effect.FLYING_GLYPH),
	HEART(Effect.HEART),
	SNOW_SHOVEL(Effect.SNOW_SHOVEL),
	FLAME(Effect.FLAME);

	private final Effect effect;

	ParticleEffect(Effect effect) {
		this.effect = effect;
	}

	// shows amount particles at center, spread by the offsets, to the players within range
	public void display(float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
		// The cast drops any fraction of range, so 16.9 is passed as 16.
		center.getWorld().spigot().playEffect(center, effect, 0, 0, offsetX, offsetY, offsetZ, speed, amount, (int) range);
	}
}
