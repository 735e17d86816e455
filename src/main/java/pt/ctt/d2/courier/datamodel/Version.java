package pt.ctt.d2.courier.datamodel;

/**
 * Reply of the update calls: the record's version after the change.
 */
public class Version {
    private long version;

    public Version() {
    }

    public long getVersion() {
        return version;
    }
}
