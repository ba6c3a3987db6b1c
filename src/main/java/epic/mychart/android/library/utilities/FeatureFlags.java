/*
 * Fixed switches whose methods return constants, so code guarded by areH2gActionsAvailable never
 * takes its enabled path.
 */
package epic.mychart.android.library.utilities;

/**
 * Local feature switches of the app.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /**
     * Health-to-go actions are not part of this app.
     */
    public static boolean areH2gActionsAvailable() {
        return false;
    }
}
