/*
 * Routes one army order from a player to the recruits of every group in that army. dispatch checks
 * that the player owns the army and that it has at least one valid group. A formation-follow order
 * with a positive formation only saves state and stops there. Other orders are sent to
 * dispatchToGroup once for each group id, in set order. dispatchToGroup picks a CommandEvents
 * handler by order type: movement and face handlers get recruits already filtered by
 * isEffectedByCommand, while most other handlers get every nearby recruit together with the group
 * id.
 */
package net.norrivo.commandgrouping.server;

import com.talhanation.recruits.CommandEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.norrivo.commandgrouping.army.Army;
import net.norrivo.commandgrouping.army.ArmyOrderType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public final class ArmyOrderDispatcher {
	private ArmyOrderDispatcher() {
	}

	public static boolean dispatch(ServerPlayer player, UUID armyId, ArmyOrderType type, int intValue, boolean boolValue,
			@Nullable UUID targetId, @Nullable BlockPos blockPos, int formation, boolean tight, boolean hold) {
		// A null army, meaning not found or not owned by this player, makes dispatch return false
		// with no side effects.
		Army army = ArmyManager.getOwnedArmy(player, armyId);
		if (army == null) {
			return false;
		}
		LinkedHashSet<UUID> groupIds = ArmyManager.getValidGroupIds(player, army);
		if (groupIds.isEmpty()) {
			return false;
		}

		// Only this branch skips the per-group loop. A formation of 0 or less falls through and
		// reaches the MOVEMENT handler in dispatchToGroup.
		if (type == ArmyOrderType.FORMATION_FOLLOW && formation > 0) {
			CommandEvents.saveFormation(player, formation);
			CommandEvents.saveUUIDList(player, "ActiveGroups", groupIds);
			return true;
		}

		// For movement with intValue 1 the saved formation and active groups are kept. Any other
		// value resets the formation to -1 and clears ActiveGroups before the groups are
		// commanded.
		if (type == ArmyOrderType.MOVEMENT && intValue != 1) {
			CommandEvents.saveFormation(player, -1);
			CommandEvents.saveUUIDList(player, "ActiveGroups", List.of());
		}

		// Because groupIds is a LinkedHashSet, each group is commanded at most once, in insertion
		// order. Each call rescans the level for recruits.
		for (UUID groupId : groupIds) {
			dispatchToGroup(player, groupId, type, intValue, boolValue, targetId, blockPos, formation, tight, hold);
		}
		return true;
	}

	private static void dispatchToGroup(ServerPlayer player, UUID groupId, ArmyOrderType type, int intValue,
			boolean boolValue, @Nullable UUID targetId, @Nullable BlockPos blockPos, int formation, boolean tight,
			boolean hold) {
		List<AbstractRecruitEntity> recruits = getCommandableRecruits(player, groupId);
		switch (type) {
			case MOVEMENT, FORMATION_FOLLOW -> CommandEvents.onMovementCommand(player, recruits, intValue, formation, tight, hold);
			case FACE -> CommandEvents.onFaceCommand(player, recruits, formation, tight, hold);
			// ATTACK passes the unfiltered nearby list and leaves the group check to the handler
			// through groupId.
			case ATTACK -> CommandEvents.onAttackCommand(player, player.getUUID(), getNearbyRecruits(player), groupId);
			case AGGRO -> getNearbyRecruits(player).forEach(recruit ->
					CommandEvents.onAggroCommand(player.getUUID(), recruit, intValue, groupId, false));
			case STRATEGIC_FIRE -> getNearbyRecruits(player).forEach(recruit ->
					CommandEvents.onStrategicFireCommand(player, player.getUUID(), recruit, groupId, boolValue));
			case RANGED_FIRE -> getNearbyRecruits(player).forEach(recruit ->
					CommandEvents.onRangedFireCommand(player, player.getUUID(), recruit, groupId, boolValue));
			case SHIELDS -> getNearbyRecruits(player).forEach(recruit ->
					CommandEvents.onShieldsCommand(player, player.getUUID(), recruit, groupId, boolValue));
			// Without a target, PROTECT does nothing. With one, it also sends a movement command
			// with value 5 to the filtered recruits after the protect calls.
			case PROTECT -> {
				if (targetId != null) {
					getNearbyRecruits(player).forEach(recruit ->
							CommandEvents.onProtectButton(player.getUUID(), recruit, targetId, groupId));
					CommandEvents.onMovementCommand(player, recruits, 5, formation, tight, hold);
				}
			}
			case MOUNT -> {
				// The mount target must be found inside the same 100-block box used for recruits,
				// or no recruit is ordered.
				if (targetId != null && targetExistsNear(player, targetId)) {
					getNearbyRecruits(player).forEach(recruit ->
							CommandEvents.onMountButton(player.getUUID(), recruit, targetId, groupId));
				}
			}
			// BACK_TO_MOUNT reuses onMountButton with a null target.
			case BACK_TO_MOUNT -> getNearbyRecruits(player).forEach(recruit ->
					CommandEvents.onMountButton(player.getUUID(), recruit, null, groupId));
			case DISMOUNT -> getNearbyRecruits(player).forEach(recruit ->
					CommandEvents.onDismountButton(player.getUUID(), recruit, groupId));
			// The boolean selects the entity form (true, with targetId) or the block form (false,
			// with blockPos). If the needed argument is null, nothing is sent.
			case UPKEEP_ENTITY -> {
				if (targetId != null) {
					getNearbyRecruits(player).forEach(recruit ->
							CommandEvents.onUpkeepCommand(player.getUUID(), recruit, groupId, true, targetId, null));
				}
			}
			case UPKEEP_POS -> {
				if (blockPos != null) {
					getNearbyRecruits(player).forEach(recruit ->
							CommandEvents.onUpkeepCommand(player.getUUID(), recruit, groupId, false, null, blockPos));
				}
			}
			case CLEAR_UPKEEP -> getNearbyRecruits(player).forEach(recruit ->
					CommandEvents.onClearUpkeepButton(player.getUUID(), recruit, groupId));
			case REST -> getNearbyRecruits(player).forEach(recruit ->
					CommandEvents.onRestCommand(player, player.getUUID(), recruit, groupId, true));
			case CLEAR_TARGETS -> getNearbyRecruits(player).forEach(recruit ->
					CommandEvents.onClearTargetButton(player.getUUID(), recruit, groupId));
			// Other order types do nothing for the group, yet dispatch still returns true.
			default -> {
			}
		}
	}

	private static List<AbstractRecruitEntity> getCommandableRecruits(ServerPlayer player, UUID groupId) {
		List<AbstractRecruitEntity> recruits = getNearbyRecruits(player);
		// Removing from the fresh copy returned by getNearbyRecruits leaves the level's own result
		// untouched.
		recruits.removeIf(recruit -> !recruit.isEffectedByCommand(player.getUUID(), groupId));
		return recruits;
	}

	private static List<AbstractRecruitEntity> getNearbyRecruits(ServerPlayer player) {
		// The list is copied into a new ArrayList so callers may remove elements from it. The box
		// is the player's bounding box grown by 100 blocks on every side.
		return new ArrayList<>(player.level().getEntitiesOfClass(AbstractRecruitEntity.class,
				player.getBoundingBox().inflate(100.0D)));
	}

	private static boolean targetExistsNear(ServerPlayer player, UUID targetId) {
		AABB bounds = player.getBoundingBox().inflate(100.0D);
		// This matches any entity class by UUID alone.
		List<Entity> targets = player.level().getEntitiesOfClass(Entity.class, bounds, entity -> entity.getUUID().equals(targetId));
		return !targets.isEmpty();
	}
}
