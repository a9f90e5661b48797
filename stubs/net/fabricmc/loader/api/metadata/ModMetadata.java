// Stand-in for Fabric Loader: a mod's metadata
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getName();
}
