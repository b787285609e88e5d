// Stand-in for the Recruits mod's RecruitHoldPosGoal: while a recruit holds position, walks it back to
// its hold position whenever it stands away from it.
package com.talhanation.recruits.entities.ai;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class RecruitHoldPosGoal extends Goal {
    private final AbstractRecruitEntity recruit;
    private final double speed;

    public RecruitHoldPosGoal(AbstractRecruitEntity recruit, double speed) {
        this.recruit = recruit;
        this.speed = speed;
    }

    @Override
    public boolean canUse() {
        return recruit.getShouldHoldPos() && recruit.getHoldPos() != null;
    }

    @Override
    public void tick() {
        Vec3 pos = recruit.getHoldPos();
        if (pos != null && recruit.distanceToSqr(pos) > 0.25D) {
            recruit.getNavigation().moveTo(pos.x, pos.y, pos.z, speed);
        }
    }
}
