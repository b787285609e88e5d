// Stand-in for the Recruits mod's CommandEvents: the server side of the command screen's orders. Each
// per-recruit order reaches only recruits that the command's player and group affect.
package com.talhanation.recruits;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.util.FormationUtils;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CommandEvents {
    private CommandEvents() {
    }

    public static void saveFormation(Player player, int formation) {
        player.getPersistentData().putInt("Formation", formation);
    }

    public static void saveUUIDList(Player player, String key, Collection<UUID> ids) {
        ListTag list = new ListTag();
        ids.forEach(id -> list.add(StringTag.valueOf(id.toString())));
        player.getPersistentData().put(key, list);
    }

    public static void saveFormationCenter(Player player, Vec3 center) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("x", center.x);
        tag.putDouble("y", center.y);
        tag.putDouble("z", center.z);
        player.getPersistentData().put("FormationCenter", tag);
    }

    /**
     * States 0 to 5 set the follow state. 6 moves to the looked-at block, 7 and 8 step ten blocks
     * forward or back; with a formation above 0 the new place is taken in that formation.
     */
    public static void onMovementCommand(ServerPlayer player, List<AbstractRecruitEntity> recruits, int state,
            int formation, boolean tight, boolean hold) {
        if (state <= 5) {
            recruits.forEach(recruit -> recruit.setFollowState(state));
            return;
        }
        Vec3 target;
        if (state == 6) {
            HitResult hit = player.pick(100.0D, 1.0F, false);
            if (!(hit instanceof BlockHitResult blockHit) || hit.getType() == HitResult.Type.MISS)
                return;
            target = Vec3.atBottomCenterOf(blockHit.getBlockPos().above());
        } else {
            Vec3 step = player.getForward().multiply(1.0D, 0.0D, 1.0D).normalize().scale(state == 7 ? 10.0D : -10.0D);
            target = center(recruits).add(step);
        }
        if (formation > 0) {
            applyFormation(player, recruits, formation, target, tight ? 1.5D : 2.5D, hold);
            return;
        }
        for (AbstractRecruitEntity recruit : recruits) {
            recruit.setHoldPos(target);
            recruit.setFollowState(3);
        }
    }

    /** Turns the recruits toward the player's view; with a formation they also form up where they stand. */
    public static void onFaceCommand(ServerPlayer player, List<AbstractRecruitEntity> recruits, int formation,
            boolean tight, boolean hold) {
        if (formation > 0)
            applyFormation(player, recruits, formation, center(recruits), tight ? 1.5D : 2.5D, hold);
        for (AbstractRecruitEntity recruit : recruits) {
            recruit.ownerRot = player.getYRot();
            recruit.rotateTicks = 40;
        }
    }

    /** Every affected recruit attacks the entity its owner looks at. */
    public static void onAttackCommand(ServerPlayer player, UUID playerId, List<AbstractRecruitEntity> recruits,
            UUID group) {
        Entity looked = findLookedAtEntity(player, 100.0D);
        if (looked == null)
            return;
        UUID target = looked.getUUID();
        for (AbstractRecruitEntity recruit : recruits)
            if (recruit.isEffectedByCommand(playerId, group))
                recruit.setTargetUUID(target);
    }

    public static void onAggroCommand(UUID player, AbstractRecruitEntity recruit, int state, UUID group,
            boolean fromGui) {
        if (recruit.isEffectedByCommand(player, group))
            recruit.setAggroState(state);
    }

    public static void onStrategicFireCommand(Player player, UUID playerId, AbstractRecruitEntity recruit, UUID group,
            boolean fire) {
        if (recruit.isEffectedByCommand(playerId, group))
            recruit.setShouldStrategicFire(fire);
    }

    public static void onRangedFireCommand(Player player, UUID playerId, AbstractRecruitEntity recruit, UUID group,
            boolean fire) {
        if (recruit.isEffectedByCommand(playerId, group))
            recruit.setShouldRangedFire(fire);
    }

    public static void onShieldsCommand(Player player, UUID playerId, AbstractRecruitEntity recruit, UUID group,
            boolean shields) {
        if (recruit.isEffectedByCommand(playerId, group))
            recruit.setShouldBlock(shields);
    }

    public static void onProtectButton(UUID player, AbstractRecruitEntity recruit, UUID protect, UUID group) {
        if (recruit.isEffectedByCommand(player, group))
            recruit.setProtectUUID(Optional.of(protect));
    }

    /** A null mount sends the recruit back to the mount it had. */
    public static void onMountButton(UUID player, AbstractRecruitEntity recruit, @Nullable UUID mount, UUID group) {
        if (!recruit.isEffectedByCommand(player, group))
            return;
        if (mount != null)
            recruit.setMountUUID(Optional.of(mount));
        recruit.setShouldMount(recruit.getMountUUID() != null);
    }

    public static void onDismountButton(UUID player, AbstractRecruitEntity recruit, UUID group) {
        if (recruit.isEffectedByCommand(player, group))
            recruit.setShouldMount(false);
    }

    public static void onUpkeepCommand(UUID player, AbstractRecruitEntity recruit, UUID group, boolean entity,
            @Nullable UUID target, @Nullable BlockPos pos) {
        if (!recruit.isEffectedByCommand(player, group))
            return;
        recruit.setUpkeepUUID(Optional.ofNullable(entity ? target : null));
        recruit.setUpkeepPos(entity ? null : pos);
    }

    public static void onClearUpkeepButton(UUID player, AbstractRecruitEntity recruit, UUID group) {
        if (recruit.isEffectedByCommand(player, group)) {
            recruit.setUpkeepUUID(Optional.empty());
            recruit.setUpkeepPos(null);
        }
    }

    public static void onRestCommand(Player player, UUID playerId, AbstractRecruitEntity recruit, UUID group,
            boolean rest) {
        if (recruit.isEffectedByCommand(playerId, group))
            recruit.setShouldRest(rest);
    }

    public static void onClearTargetButton(UUID player, AbstractRecruitEntity recruit, UUID group) {
        if (recruit.isEffectedByCommand(player, group))
            recruit.setTargetUUID(null);
    }

    private static void applyFormation(ServerPlayer player, List<AbstractRecruitEntity> recruits, int formation,
            Vec3 center, double spacing, boolean hold) {
        saveFormationCenter(player, center);
        Vec3 forward = player.getForward();
        switch (formation) {
            case 1 -> FormationUtils.lineUpFormation(player, recruits, center, spacing / 2.5D, hold);
            case 2 -> FormationUtils.squareFormation(forward, recruits, center, spacing, hold);
            case 3 -> FormationUtils.triangleFormation(player, recruits, center, spacing, hold);
            case 4 -> FormationUtils.hollowCircleFormation(player, recruits, center, spacing, hold);
            case 5 -> FormationUtils.hollowSquareFormation(player, recruits, center, spacing, hold);
            case 6 -> FormationUtils.vFormation(player, recruits, center, spacing, hold);
            case 7 -> FormationUtils.circleFormation(player, recruits, center, spacing, hold);
            default -> FormationUtils.movementFormation(player, recruits, center, spacing, hold);
        }
    }

    /** The entity nearest the player whose box lies within a block of the view ray, if any. */
    @Nullable
    public static Entity findLookedAtEntity(Player player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getForward();
        Entity best = null;
        double bestDistance = range;
        for (Entity entity : player.level().getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(range))) {
            Vec3 toEntity = entity.getBoundingBox().getCenter().subtract(eye);
            double along = toEntity.dot(look);
            if (entity == player || along <= 0.0D || along >= bestDistance)
                continue;
            if (toEntity.subtract(look.scale(along)).length() <= 1.0D) {
                best = entity;
                bestDistance = along;
            }
        }
        return best;
    }

    private static Vec3 center(List<AbstractRecruitEntity> recruits) {
        Vec3 sum = Vec3.ZERO;
        for (AbstractRecruitEntity recruit : recruits)
            sum = sum.add(recruit.position());
        return recruits.isEmpty() ? sum : sum.scale(1.0D / recruits.size());
    }
}
