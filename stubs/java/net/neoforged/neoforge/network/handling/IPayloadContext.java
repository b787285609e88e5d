// Stand-in for NeoForge's IPayloadContext: who sent a payload and which way it travelled.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server, the local player on the client. */
    Player player();

    PacketFlow flow();
}
