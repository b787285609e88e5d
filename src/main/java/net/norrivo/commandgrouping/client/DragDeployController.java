/*
 * Runs a client-side drag deploy for a formation order. A `begin` overload stores the pending
 * order with its group ids and closes the current screen. Next, a left press on a block sets the
 * start point. Each tick moves the end point to whatever block the player looks at, and releasing
 * the button sends a packet to the server with the start and an optional line end. All state lives
 * in static fields shared by the input, tick and render handlers, and a right click, an open
 * screen, or a missing player or level clears it. While an order is pending, a HUD hint is drawn,
 * and world lines show the dragged width and a facing arrow.
 */
package net.norrivo.commandgrouping.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.talhanation.recruits.client.gui.CommandScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.norrivo.commandgrouping.formation.AdvancedFormation;
import net.norrivo.commandgrouping.formation.CustomFormation;
import net.norrivo.commandgrouping.formation.NativeGroupFormation;
import net.norrivo.commandgrouping.network.ArmyNetwork;
import net.norrivo.commandgrouping.network.C2SAdvancedFormationPacket;
import net.norrivo.commandgrouping.network.C2SGroupFormationPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public final class DragDeployController {
    /**
     * `toggleEnabled` flips it, and `getToggleLabel` chooses its translation key from it.
     */
    private static boolean enabled;
    /**
     * Non-null while an order waits for its drag; every handler in this class returns early when
     * it is null.
     */
    private static PendingDeploy pending;
    private static Vec3 start;
    private static Vec3 end;
    private static boolean dragging;
    /**
     * Mouse input is ignored while false; it becomes true once the screen is confirmed closed, and
     * `cancel` resets it.
     */
    private static boolean ready;

    private DragDeployController() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void toggleEnabled() {
        enabled = !enabled;
    }

    public static Component getToggleLabel() {
        return Component.translatable(enabled
                ? "formation.commandgrouping.drag_on"
                : "formation.commandgrouping.drag_off");
    }

    /**
     * Each `begin` overload replaces any pending order and discards any drag already in progress.
     */
    public static void begin(AdvancedFormation formation, List<UUID> groupIds, boolean tight, boolean hold) {
        pending = PendingDeploy.advanced(formation, groupIds, tight, hold);
        resetDragState();
    }

    /**
     * Builds the record directly, with only the custom formation set, since the record has no
     * factory for this kind.
     */
    public static void begin(CustomFormation formation, List<UUID> groupIds, boolean tight, boolean hold) {
        pending = new PendingDeploy(null, formation, null, groupIds, tight, hold);
        resetDragState();
    }

    public static void begin(NativeGroupFormation formation, List<UUID> groupIds, boolean tight, boolean hold) {
        pending = PendingDeploy.nativeGroup(formation, groupIds, tight, hold);
        resetDragState();
    }

    /**
     * Clears the drag points and closes whatever screen is open so the world can receive the
     * clicks.
     */
    private static void resetDragState() {
        start = null;
        end = null;
        dragging = false;

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        // If a screen is still open after closing, `ready` stays false, and `onClientTick` then
        // cancels the order on its next run.
        ready = minecraft.screen == null;
    }

    /**
     * Lets a caller keep `CommandScreen` from opening while a deploy is pending.
     */
    public static boolean shouldSuppressCommandScreenOpen(Screen screen) {
        return pending != null && screen instanceof CommandScreen;
    }

    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (pending == null || !ready || Minecraft.getInstance().screen != null) {
            return;
        }

        // A right press cancels the order; the event is also canceled, so the click does not reach
        // the game.
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT && event.getAction() == GLFW.GLFW_PRESS) {
            cancel();
            event.setCanceled(true);
            return;
        }

        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return;
        }

        // A left press with no block in view starts no drag, but it is still consumed.
        if (event.getAction() == GLFW.GLFW_PRESS) {
            Vec3 hit = getLookTarget();
            if (hit != null) {
                start = hit;
                end = hit;
                dragging = true;
            }
            event.setCanceled(true);
        } else if (event.getAction() == GLFW.GLFW_RELEASE) {
            if (dragging) {
                Vec3 hit = getLookTarget();
                if (hit != null) {
                    end = hit;
                }
                deploy();
            }
            event.setCanceled(true);
        }
    }

    /**
     * Drops the order when the player or level is gone or any screen opens. Otherwise it marks
     * input as ready and, during a drag, follows the look target.
     */
    public static void onClientTick() {
        if (pending == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            cancel();
            return;
        }

        if (minecraft.screen != null) {
            cancel();
            return;
        }

        ready = true;

        if (dragging) {
            Vec3 hit = getLookTarget();
            if (hit != null) {
                end = hit;
            }
        }
    }

    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (pending == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        Component hint;
        int width = event.getGuiGraphics().guiWidth();

        // The hint text follows the state: command screen still open, dragging, or waiting for the
        // press.
        if (minecraft.screen instanceof CommandScreen) {
            hint = Component.literal("Release command key to start drag deploy.");
        } else if (dragging) {
            hint = Component.literal("Release to deploy. Right-click to cancel.");
        } else {
            hint = Component.literal("Hold left click on ground, drag formation width, release.");
        }

        int textWidth = minecraft.font.width(hint);
        int x = width / 2 - textWidth / 2;
        // The box sits 58 pixels above the screen center; the first fill forms a 2-pixel border
        // around the darker background.
        int y = event.getGuiGraphics().guiHeight() / 2 - 58;
        event.getGuiGraphics().fill(x - 9, y - 5, x + textWidth + 9, y + 15, 0xFF1A001F);
        event.getGuiGraphics().fill(x - 7, y - 3, x + textWidth + 7, y + 13, 0xDD000000);
        event.getGuiGraphics().drawString(minecraft.font, hint, x, y, 0xFFFFFF, true);
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (pending == null || start == null || end == null) {
            return;
        }
        // Draws once per frame, at the stage after translucent blocks, by returning for every
        // other stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // Translating by the negative camera position lets the vertices below use world
        // coordinates.
        poseStack.translate(-camera.x, -camera.y, -camera.z);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth testing is off so the lines stay visible through terrain; it is turned back on
        // after drawing.
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        Matrix4f matrix = poseStack.last().pose();
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);

        // Both ends are lifted 0.08 blocks so the line does not sit inside the block surface.
        addLine(buffer, matrix, start.add(0.0D, 0.08D, 0.0D), end.add(0.0D, 0.08D, 0.0D), 1.0F, 0.15F, 0.1F, 1.0F);

        Vec3 right = horizontal(end.subtract(start));
        // `right` is null when start and end are within about 0.001 blocks horizontally, so no
        // arrow is drawn for a zero-width drag.
        if (right != null) {
            Vec3 center = start.add(end).scale(0.5D).add(0.0D, 0.08D, 0.0D);
            Vec3 forward = pickForward(right);
            // The white arrow runs 3 blocks from the midpoint of the line in the facing direction.
            addLine(buffer, matrix, center, center.add(forward.scale(3.0D)), 1.0F, 1.0F, 1.0F, 1.0F);
        }

        BufferUploader.drawWithShader(buffer.buildOrThrow());
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        poseStack.popPose();
    }

    private static void addLine(BufferBuilder buffer, Matrix4f matrix, Vec3 from, Vec3 to, float r, float g, float b, float a) {
        buffer.addVertex(matrix, (float) from.x, (float) from.y, (float) from.z).setColor(r, g, b, a);
        buffer.addVertex(matrix, (float) to.x, (float) to.y, (float) to.z).setColor(r, g, b, a);
    }

    /**
     * Sends one packet chosen in order: custom, then advanced, then native. The `begin` overloads
     * set exactly one of these, and `cancel` runs afterwards whether or not a packet went out.
     */
    private static void deploy() {
        if (pending == null || start == null) {
            cancel();
            return;
        }

        // A drag shorter than one block is sent without a line end.
        Vec3 lineEnd = end == null ? start : end;
        // Example: start (0, 64, 0) and end (0.6, 65, 0.7) give 0.36 + 0.49 = 0.85, which is below
        // 1, so no line end is sent; the height difference is ignored.
        if (horizontalDistanceSqr(start, lineEnd) < 1.0D) {
            lineEnd = null;
        }

        if (pending.customFormation() != null) {
            ArmyNetwork.sendToServer(new C2SAdvancedFormationPacket(
                    pending.customFormation(),
                    pending.groupIds(),
                    start,
                    lineEnd,
                    pending.tight(),
                    pending.hold()));
        } else if (pending.advancedFormation() != null) {
            ArmyNetwork.sendToServer(new C2SAdvancedFormationPacket(
                    pending.advancedFormation(),
                    pending.groupIds(),
                    start,
                    lineEnd,
                    pending.tight(),
                    pending.hold()));
        } else if (pending.nativeFormation() != null) {
            ArmyNetwork.sendToServer(new C2SGroupFormationPacket(
                    pending.nativeFormation(),
                    pending.groupIds(),
                    start,
                    lineEnd,
                    pending.tight(),
                    pending.hold()));
        }

        cancel();
    }

    private static void cancel() {
        pending = null;
        start = null;
        end = null;
        dragging = false;
        ready = false;
    }

    private static Vec3 getLookTarget() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return null;
        }

        // Casts a ray of up to 200 blocks from the player's view at full partial tick, with fluids
        // counted as hits.
        HitResult hit = minecraft.player.pick(200.0D, 1.0F, true);
        // Returns null on a miss or a non-block hit, which callers read as "keep the previous
        // point".
        if (!(hit instanceof BlockHitResult) || hit.getType() == HitResult.Type.MISS) {
            return null;
        }

        return hit.getLocation();
    }

    private static Vec3 horizontal(Vec3 vec) {
        Vec3 horizontal = new Vec3(vec.x, 0.0D, vec.z);
        // Drops the vertical part and normalizes; returns null when the horizontal length squared
        // is below 1e-6, because a near-zero vector cannot be normalized.
        return horizontal.lengthSqr() < 1.0E-6D ? null : horizontal.normalize();
    }

    private static Vec3 pickForward(Vec3 right) {
        Minecraft minecraft = Minecraft.getInstance();
        // `(z, 0, -x)` is `right` turned 90 degrees about the vertical axis. For example, right
        // (1, 0, 0) gives (0, 0, -1).
        Vec3 candidate = new Vec3(right.z, 0.0D, -right.x);
        if (minecraft.player == null) {
            return candidate;
        }

        Vec3 look = horizontal(minecraft.player.getForward());
        // Flips the candidate when it points away from the player's horizontal look. With the
        // candidate (0, 0, -1) and a look toward +z, the dot product is -1, so the result becomes
        // (0, 0, 1).
        if (look != null && candidate.dot(look) < 0.0D) {
            return candidate.scale(-1.0D);
        }

        return candidate;
    }

    /**
     * Squared distance on the x and z axes only; the height difference has no effect.
     */
    private static double horizontalDistanceSqr(Vec3 a, Vec3 b) {
        double x = a.x - b.x;
        double z = a.z - b.z;
        return x * x + z * z;
    }

    /**
     * Exactly one formation field is non-null, set by `begin` through the factories or the
     * constructor.
     */
    private record PendingDeploy(
            AdvancedFormation advancedFormation,
            CustomFormation customFormation,
            NativeGroupFormation nativeFormation,
            List<UUID> groupIds,
            boolean tight,
            boolean hold) {
        private PendingDeploy {
            // Copies the list so later changes to the caller's list do not alter the stored order.
            groupIds = new ArrayList<>(groupIds);
        }

        private static PendingDeploy advanced(AdvancedFormation formation, List<UUID> groupIds, boolean tight, boolean hold) {
            return new PendingDeploy(formation, null, null, groupIds, tight, hold);
        }

        private static PendingDeploy nativeGroup(NativeGroupFormation formation, List<UUID> groupIds, boolean tight, boolean hold) {
            return new PendingDeploy(null, null, formation, groupIds, tight, hold);
        }
    }
}
