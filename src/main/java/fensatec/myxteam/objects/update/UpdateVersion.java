package fensatec.myxteam.objects.update;

/**
 * The latest app version the server offers, and from which version an update is forced.
 */
public class UpdateVersion {
    /**
     * Separate from the force fields: the server can offer a newer version without forcing it.
     */
    private int Version;
    private boolean IsForceUpdate;
    private int ForceUpdateVersion;

    public int getVersion() {
        return Version;
    }

    public boolean isForceUpdate() {
        return IsForceUpdate;
    }

    public int getForceUpdateVersion() {
        return ForceUpdateVersion;
    }
}
