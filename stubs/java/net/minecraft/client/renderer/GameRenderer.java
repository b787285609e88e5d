// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: only the shader lookup this mod uses.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance();

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR_SHADER;
    }
}
