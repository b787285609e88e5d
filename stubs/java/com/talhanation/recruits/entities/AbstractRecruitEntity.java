// Stand-in for the Recruits mod's AbstractRecruitEntity: an ownable, groupable soldier that holds the
// states its commands set and walks back to its hold position through RecruitHoldPosGoal.
package com.talhanation.recruits.entities;

import com.talhanation.recruits.entities.ai.RecruitHoldPosGoal;
import com.talhanation.recruits.entities.ai.navigation.RecruitPathNavigation;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the Recruits mod, which saves a recruit's owner, group and orders with the entity so they
 * survive a reload, this stub keeps them only in plain fields that no method here writes to saved
 * data, so they reset when the entity is loaded again.
 */
public abstract class AbstractRecruitEntity extends Mob {
    public boolean isInFormation;
    public boolean holdFormation;
    public float ownerRot;
    public int rotateTicks;

    @Nullable private UUID ownerUUID;
    private boolean owned;
    @Nullable private UUID groupUUID;
    @Nullable private Vec3 holdPos;
    private boolean shouldHoldPos;
    private int followState;
    private int aggroState;
    private boolean strategicFire;
    private boolean shouldRangedFire = true;
    private boolean shouldBlock;
    private boolean shouldRest;
    @Nullable private UUID protectUUID;
    @Nullable private UUID mountUUID;
    private boolean shouldMount;
    @Nullable private UUID upkeepUUID;
    @Nullable private BlockPos upkeepPos;
    @Nullable private UUID targetUUID;

    protected AbstractRecruitEntity(EntityType<? extends AbstractRecruitEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new RecruitPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new RecruitHoldPosGoal(this, 1.0D));
    }

    @Override
    public void tick() {
        if (rotateTicks > 0) {
            rotateTicks--;
            setYRot(ownerRot);
        }
        super.tick();
    }

    public void setOwnerUUID(Optional<UUID> id) {
        ownerUUID = id.orElse(null);
    }

    @Nullable
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setIsOwned(boolean owned) {
        this.owned = owned;
    }

    public boolean getIsOwned() {
        return owned;
    }

    public void setGroupUUID(@Nullable UUID group) {
        groupUUID = group;
    }

    @Nullable
    public UUID getGroup() {
        return groupUUID;
    }

    /** A command from this player reaches the recruit when it owns it and names its group. */
    public boolean isEffectedByCommand(UUID player, UUID group) {
        return owned && player.equals(ownerUUID) && group.equals(groupUUID);
    }

    public void setHoldPos(Vec3 pos) {
        holdPos = pos;
    }

    @Nullable
    public Vec3 getHoldPos() {
        return holdPos;
    }

    public void clearHoldPos() {
        holdPos = null;
    }

    public void setShouldHoldPos(boolean hold) {
        shouldHoldPos = hold;
    }

    public boolean getShouldHoldPos() {
        return shouldHoldPos;
    }

    /**
     * 0 wander, 1 follow the owner, 2 hold here, 3 return to the kept hold position, 4 hold at the
     * owner's position, 5 protect.
     */
    public void setFollowState(int state) {
        followState = state;
        switch (state) {
            case 2 -> {
                setHoldPos(position());
                setShouldHoldPos(true);
            }
            case 3 -> setShouldHoldPos(true);
            case 4 -> {
                if (ownerUUID != null && level().getEntity(ownerUUID) != null)
                    setHoldPos(level().getEntity(ownerUUID).position());
                setShouldHoldPos(true);
            }
            default -> setShouldHoldPos(false);
        }
    }

    public int getFollowState() {
        return followState;
    }

    public void setAggroState(int state) {
        aggroState = state;
    }

    public int getState() {
        return aggroState;
    }

    public void setShouldStrategicFire(boolean fire) {
        strategicFire = fire;
    }

    public boolean getShouldStrategicFire() {
        return strategicFire;
    }

    public void setShouldRangedFire(boolean fire) {
        shouldRangedFire = fire;
    }

    public boolean getShouldRangedFire() {
        return shouldRangedFire;
    }

    public void setShouldBlock(boolean block) {
        shouldBlock = block;
    }

    public boolean getShouldBlock() {
        return shouldBlock;
    }

    public void setShouldRest(boolean rest) {
        shouldRest = rest;
    }

    public boolean getShouldRest() {
        return shouldRest;
    }

    public void setProtectUUID(Optional<UUID> id) {
        protectUUID = id.orElse(null);
    }

    @Nullable
    public UUID getProtectUUID() {
        return protectUUID;
    }

    public void setMountUUID(Optional<UUID> id) {
        mountUUID = id.orElse(null);
    }

    @Nullable
    public UUID getMountUUID() {
        return mountUUID;
    }

    public void setShouldMount(boolean mount) {
        shouldMount = mount;
    }

    public boolean getShouldMount() {
        return shouldMount;
    }

    public void setUpkeepUUID(Optional<UUID> id) {
        upkeepUUID = id.orElse(null);
    }

    @Nullable
    public UUID getUpkeepUUID() {
        return upkeepUUID;
    }

    public void setUpkeepPos(@Nullable BlockPos pos) {
        upkeepPos = pos;
    }

    @Nullable
    public BlockPos getUpkeepPos() {
        return upkeepPos;
    }

    public void setTargetUUID(@Nullable UUID target) {
        targetUUID = target;
    }

    @Nullable
    public UUID getTargetUUID() {
        return targetUUID;
    }
}
