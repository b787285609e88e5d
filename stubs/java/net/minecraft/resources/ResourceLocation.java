// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation: only the members this mod and its host use.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        // Throws IllegalArgumentException, whereas Minecraft throws ResourceLocationException, so
        // a handler catching that type won't see these failures here.
        if (!validNamespace(namespace))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!validPath(path))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation parse(String location) {
        int colon = location.indexOf(':');
        if (colon < 0) return new ResourceLocation("minecraft", location);
        String namespace = colon == 0 ? "minecraft" : location.substring(0, colon);
        return new ResourceLocation(namespace, location.substring(colon + 1));
    }

    private static boolean validNamespace(String namespace) {
        for (int i = 0; i < namespace.length(); i++)
            if (!validChar(namespace.charAt(i))) return false;
        return true;
    }

    private static boolean validPath(String path) {
        for (int i = 0; i < path.length(); i++)
            if (path.charAt(i) != '/' && !validChar(path.charAt(i))) return false;
        return true;
    }

    private static boolean validChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-';
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
