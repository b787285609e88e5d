/*
 * Draws army icons so that their visible pixels, not the square texture, sit on a requested point.
 * The first time an icon is drawn, readTextureCenter scans its pixels for a visual center. That
 * center is stored as fractions of the texture size in a shared cache. drawCentered then shifts
 * the blit so that point lands on the caller's coordinates. The cache is emptied on client
 * resource reload, and icons that cannot be read or are fully transparent use the canvas middle.
 */
package net.norrivo.commandgrouping.client.screen;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.norrivo.commandgrouping.army.ArmyIcons;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

@EventBusSubscriber(modid = "commandgrouping", value = Dist.CLIENT)
public final class ArmyIconRenderer {

    /**
     * Fallback center, used when the image cannot be read or has no visible pixel.
     */
    private static final TextureCenter CANVAS_CENTER = new TextureCenter(0.5F, 0.5F);
    private static final Map<ResourceLocation, TextureCenter> CENTERS = new HashMap<>();

    private ArmyIconRenderer() {
    }

    @SubscribeEvent
    public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
        // Clearing rather than recomputing keeps reload cheap; each icon is rescanned from the new
        // resources on its next draw.
        event.registerReloadListener((ResourceManagerReloadListener) resources -> CENTERS.clear());
    }

    static void drawCentered(GuiGraphics graphics, ResourceLocation icon, float centerX, float centerY, int size) {
        // The fallback is cached too, so an unreadable icon is not reopened every frame until the
        // next reload.
        TextureCenter center = CENTERS.computeIfAbsent(icon, ArmyIconRenderer::readTextureCenter);

        graphics.pose().pushPose();
        // Moves the origin so the cached center, scaled to size, lands on (centerX, centerY); e.g.
        // size 20 and center.x 0.3 put the left edge 6 pixels left of centerX.
        graphics.pose().translate(centerX - center.x * size, centerY - center.y * size, 0.0F);
        graphics.blit(icon, 0, 0, size, size, 0.0F, 0.0F,
                ArmyIcons.TEXTURE_SIZE, ArmyIcons.TEXTURE_SIZE, ArmyIcons.TEXTURE_SIZE, ArmyIcons.TEXTURE_SIZE);
        graphics.pose().popPose();
    }

    private static TextureCenter readTextureCenter(ResourceLocation icon) {
        try (InputStream stream = Minecraft.getInstance().getResourceManager().open(icon);
             NativeImage image = NativeImage.read(stream)) {
            int width = image.getWidth();
            int height = image.getHeight();
            int left = width;
            int top = height;
            int right = -1;
            int bottom = -1;
            long totalAlpha = 0L;
            long weightedX = 0L;

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Alpha is the top byte of the packed pixel, and only pixels with non-zero
                    // alpha count toward the bounds and the weighted sum.
                    int alpha = image.getPixelRGBA(x, y) >>> 24;
                    if (alpha == 0)
                        continue;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                    totalAlpha += alpha;
                    weightedX += (long) x * alpha;
                }
            }

            // Zero total alpha means no visible pixel was found, so the bounds were never set and
            // the fallback is returned.
            if (totalAlpha > 0L) {
                float halfWidth = width / 2.0F;
                // Alpha-weighted mean column plus half a pixel, clamped so no opaque pixel lies
                // more than half the width from it; e.g. width 20, even alpha on columns 2 to 9:
                // mean 5.5, center 6, bounds 0 and 12, stored as 0.3.
                float centerX = Mth.clamp((float) weightedX / totalAlpha + 0.5F,
                        right + 1 - halfWidth, left + halfWidth);
                // Middle of the opaque bounding box, ignoring alpha; e.g. rows 3 to 16 of a
                // 21-pixel image give 20 / 42, about 0.476.
                float centerY = (top + bottom + 1) / (2.0F * height);
                return new TextureCenter(centerX / width, centerY);
            }
        } catch (IOException ignored) {
        }
        return CANVAS_CENTER;
    }

    private record TextureCenter(float x, float y) {
    }
}
