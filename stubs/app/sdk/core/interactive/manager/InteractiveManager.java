// Stands in for the Torrono ad SDK's interactive-ad manager (in-house, not served by any registry): no interactive ad is cached.
package app.sdk.core.interactive.manager;

/** The interactive ads' manager: where its current ad's files are kept (none here). */
public class InteractiveManager {
    private static final InteractiveManager INSTANCE = new InteractiveManager();
    public String path;

    public static InteractiveManager getInstance() {
        return INSTANCE;
    }
}
