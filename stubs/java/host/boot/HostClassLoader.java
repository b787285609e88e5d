// Part of the stand-in host: the system class loader that plays the mod loader's part. It defines the
// game, NeoForge, Recruits, mod and host classes itself, so the mixin transformer sees each one before it
// is loaded, and passes Recruits classes through the transformer that applies commandgrouping.mixins.json.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class HostClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] MANAGED = {"net.minecraft.", "com.mojang.", "com.talhanation.", "net.norrivo.",
            "net.neoforged.neoforge.", "net.neoforged.fml.", "net.neoforged.api.", "host."};
    private static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";

    private volatile boolean mixinReady;

    public HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isManaged(name))
            return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null)
                loaded = define(name);
            if (resolve)
                resolveClass(loaded);
            return loaded;
        }
    }

    private static boolean isManaged(String name) {
        if (name.startsWith(SYNTHETIC))
            return true;
        if (name.startsWith("host.boot."))
            return false;
        for (String prefix : MANAGED)
            if (name.startsWith(prefix))
                return true;
        return false;
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        startMixin();
        byte[] bytes;
        if (name.startsWith(SYNTHETIC)) {
            bytes = HostMixinService.transformer().generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        } else {
            bytes = readClass(getParent(), name);
            if (bytes != null && name.startsWith("com.talhanation."))
                bytes = HostMixinService.transformer().transformClassBytes(name, name, bytes);
        }
        if (bytes == null)
            throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    static byte[] readClass(ClassLoader loader, String name) {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** Boots Mixin once, on the first managed class, and moves it to the default phase. */
    private void startMixin() {
        if (mixinReady)
            return;
        synchronized (this) {
            if (mixinReady)
                return;
            mixinReady = true;
            MixinBootstrap.init();
            Mixins.addConfiguration("commandgrouping.mixins.json");
            // The host runs client and server in one JVM, as single player does.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin could not enter its default phase", e);
            }
        }
    }
}
