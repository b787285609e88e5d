// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance: an empty placeholder for a GPU shader.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
