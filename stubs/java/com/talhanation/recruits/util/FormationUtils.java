// Stand-in for the Recruits mod's FormationUtils: lays recruits out in the native formation shapes by
// giving each one a hold position on the ground and sending it back to it.
package com.talhanation.recruits.util;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class FormationUtils {
    private FormationUtils() {
    }

    /** Rows of the given width stack behind center along -forward; the last row is centered. */
    public static void lineFormation(Vec3 forward, List<AbstractRecruitEntity> recruits, Vec3 center, int columns,
            double spacing, boolean hold) {
        int width = Math.max(1, columns);
        List<Vec3> offsets = new ArrayList<>();
        for (int i = 0; i < recruits.size(); i++) {
            int row = i / width;
            int inRow = Math.min(width, recruits.size() - row * width);
            offsets.add(new Vec3((i % width - (inRow - 1) / 2.0D) * spacing, 0.0D, -row * spacing));
        }
        place(forward, recruits, center, offsets, hold);
    }

    public static void lineUpFormation(Player player, List<AbstractRecruitEntity> recruits, Vec3 center, double scale,
            boolean hold) {
        lineFormation(player.getForward(), recruits, center, Math.min(recruits.size(), 10), 2.0D * scale, hold);
    }

    public static void squareFormation(Vec3 forward, List<AbstractRecruitEntity> recruits, Vec3 center, double spacing,
            boolean hold) {
        lineFormation(forward, recruits, center, (int) Math.ceil(Math.sqrt(recruits.size())), spacing, hold);
    }

    /** Row k holds k + 1 recruits, with the tip at center. */
    public static void triangleFormation(Player player, List<AbstractRecruitEntity> recruits, Vec3 center,
            double spacing, boolean hold) {
        List<Vec3> offsets = new ArrayList<>();
        for (int row = 0; offsets.size() < recruits.size(); row++) {
            for (int i = 0; i <= row && offsets.size() < recruits.size(); i++) {
                offsets.add(new Vec3((i - row / 2.0D) * spacing, 0.0D, -row * spacing));
            }
        }
        place(player.getForward(), recruits, center, offsets, hold);
    }

    public static void hollowCircleFormation(Player player, List<AbstractRecruitEntity> recruits, Vec3 center,
            double spacing, boolean hold) {
        double radius = Math.max(spacing, recruits.size() * spacing / (2.0D * Math.PI));
        place(player.getForward(), recruits, center, ring(recruits.size(), radius), hold);
    }

    /** Recruits walk the edge of a square whose side fits a quarter of them. */
    public static void hollowSquareFormation(Player player, List<AbstractRecruitEntity> recruits, Vec3 center,
            double spacing, boolean hold) {
        int side = Math.max(1, (int) Math.ceil(recruits.size() / 4.0D));
        double half = side * spacing / 2.0D;
        List<Vec3> offsets = new ArrayList<>();
        for (int i = 0; i < recruits.size(); i++) {
            double along = -half + (i % side) * spacing;
            offsets.add(switch (i / side % 4) {
                case 0 -> new Vec3(along, 0.0D, half);
                case 1 -> new Vec3(half, 0.0D, -along);
                case 2 -> new Vec3(-along, 0.0D, -half);
                default -> new Vec3(-half, 0.0D, along);
            });
        }
        place(player.getForward(), recruits, center, offsets, hold);
    }

    /** The tip stands at center and the two arms trail back to each side. */
    public static void vFormation(Player player, List<AbstractRecruitEntity> recruits, Vec3 center, double spacing,
            boolean hold) {
        List<Vec3> offsets = new ArrayList<>();
        for (int i = 0; i < recruits.size(); i++) {
            int step = (i + 1) / 2;
            double side = i % 2 == 0 ? -1.0D : 1.0D;
            offsets.add(new Vec3(side * step * spacing, 0.0D, -step * spacing));
        }
        place(player.getForward(), recruits, center, offsets, hold);
    }

    /** Filled rings around center, each ring one spacing further out. */
    public static void circleFormation(Player player, List<AbstractRecruitEntity> recruits, Vec3 center,
            double spacing, boolean hold) {
        List<Vec3> offsets = new ArrayList<>();
        offsets.add(Vec3.ZERO);
        for (int ring = 1; offsets.size() < recruits.size(); ring++) {
            int count = Math.min(6 * ring, recruits.size() - offsets.size());
            offsets.addAll(ring(count, ring * spacing));
        }
        place(player.getForward(), recruits, center, offsets, hold);
    }

    /** A marching column three wide. */
    public static void movementFormation(Player player, List<AbstractRecruitEntity> recruits, Vec3 center,
            double spacing, boolean hold) {
        lineFormation(player.getForward(), recruits, center, 3, spacing, hold);
    }

    /** The first free standing place at or above pos, dropped down onto the ground below it. */
    public static BlockPos getPositionOrSurface(Level level, BlockPos pos) {
        BlockPos current = pos;
        while (isSolid(level, current)) {
            current = current.above();
        }
        while (!isSolid(level, current.below()) && current.getY() > Level.MIN_Y) {
            current = current.below();
        }
        return current;
    }

    private static boolean isSolid(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private static List<Vec3> ring(int count, double radius) {
        List<Vec3> offsets = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double angle = 2.0D * Math.PI * i / count;
            offsets.add(new Vec3(Math.sin(angle) * radius, 0.0D, Math.cos(angle) * radius));
        }
        return offsets;
    }

    /** Offsets are (right, up, forward) in the formation's frame; each recruit takes the next one. */
    private static void place(Vec3 forward, List<AbstractRecruitEntity> recruits, Vec3 center, List<Vec3> offsets,
            boolean hold) {
        Vec3 flat = new Vec3(forward.x, 0.0D, forward.z).normalize();
        Vec3 right = new Vec3(flat.z, 0.0D, -flat.x);
        for (int i = 0; i < recruits.size(); i++) {
            AbstractRecruitEntity recruit = recruits.get(i);
            Vec3 offset = offsets.get(i);
            Vec3 pos = center.add(right.scale(offset.x)).add(flat.scale(offset.z));
            BlockPos ground = getPositionOrSurface(recruit.level(), BlockPos.containing(pos));
            recruit.setHoldPos(new Vec3(pos.x, ground.getY(), pos.z));
            recruit.setFollowState(3);
            recruit.isInFormation = true;
            recruit.holdFormation = hold;
        }
    }
}
