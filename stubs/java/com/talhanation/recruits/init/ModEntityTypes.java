// Stand-in for the Recruits mod's ModEntityTypes: the registered recruit entity type.
package com.talhanation.recruits.init;

import com.talhanation.recruits.entities.RecruitEntity;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;

public final class ModEntityTypes {
    private static final EntityType<RecruitEntity> RECRUIT_TYPE = new EntityType<>(RecruitEntity::new, 0.6F, 1.95F);
    public static final Supplier<EntityType<RecruitEntity>> RECRUIT = () -> RECRUIT_TYPE;

    private ModEntityTypes() {
    }
}
