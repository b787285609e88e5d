// Stand-in for NeoForge's TicketController: a mod's named owner of forced-chunk tickets with its load-time check.
package net.neoforged.neoforge.common.world.chunk;

import net.minecraft.resources.ResourceLocation;

public record TicketController(ResourceLocation id, LoadingValidationCallback callback) {
}
