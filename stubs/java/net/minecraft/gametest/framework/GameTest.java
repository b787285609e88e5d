// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTest: marks a game-test method and its limits.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    String template() default "";

    String templateNamespace() default "";

    int timeoutTicks() default 100;
}
