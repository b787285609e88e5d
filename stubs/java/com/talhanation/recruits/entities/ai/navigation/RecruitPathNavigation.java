// Stand-in for the Recruits mod's RecruitPathNavigation: the navigation every recruit walks with.
package com.talhanation.recruits.entities.ai.navigation;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class RecruitPathNavigation extends PathNavigation {
    public RecruitPathNavigation(AbstractRecruitEntity recruit, Level level) {
        super(recruit, level);
    }
}
