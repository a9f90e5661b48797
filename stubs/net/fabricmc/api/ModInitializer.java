// Stand-in for Fabric Loader: common/server entrypoint
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
