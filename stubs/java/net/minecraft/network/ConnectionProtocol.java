// Stand-in for Minecraft's net.minecraft.network.ConnectionProtocol: the protocol phases a payload can be registered for.
package net.minecraft.network;

public enum ConnectionProtocol {
    HANDSHAKING,
    PLAY,
    STATUS,
    LOGIN,
    CONFIGURATION
}
