package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.a;
import org.parceler.b;

/**
 * Layout after the id int: actionId, action, a presence flag and then the value for statusId,
 * rejectionMotiveId, version. read and write must keep this order.
 */
public class WaypointObjectActionStatusUpdateBody$$Parcelable implements Parcelable, b<WaypointObjectActionStatusUpdateBody> {

    public static final Parcelable.Creator<WaypointObjectActionStatusUpdateBody$$Parcelable> CREATOR = new Parcelable.Creator<WaypointObjectActionStatusUpdateBody$$Parcelable>() {
        public WaypointObjectActionStatusUpdateBody$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh identity map per top-level read.
            return new WaypointObjectActionStatusUpdateBody$$Parcelable(WaypointObjectActionStatusUpdateBody$$Parcelable.read(parcel, new a()));
        }

        public WaypointObjectActionStatusUpdateBody$$Parcelable[] newArray(int size) {
            return new WaypointObjectActionStatusUpdateBody$$Parcelable[size];
        }
    };
    private WaypointObjectActionStatusUpdateBody waypointObjectActionStatusUpdateBody$$0;

    public WaypointObjectActionStatusUpdateBody$$Parcelable(WaypointObjectActionStatusUpdateBody body) {
        waypointObjectActionStatusUpdateBody$$0 = body;
    }

    public static WaypointObjectActionStatusUpdateBody read(Parcel parcel, a identityMap) {
        int id = parcel.readInt();
        // An id seen before refers to an instance that was already read
        if (identityMap.a(id)) {
            if (identityMap.d(id)) {
                // Reaching this throw aborts the read with ParcelerRuntimeException.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (WaypointObjectActionStatusUpdateBody) identityMap.b(id);
        }
        int assignedId = identityMap.g();
        int actionId = parcel.readInt();
        String action = parcel.readString();
        // The flag comes first. A negative flag means no value int follows. Otherwise the next int
        // is the value, for example 1, 7 for status 7.
        Integer statusId = parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt());
        // This field has no flag, so it is always read back as a non-null Integer.
        int rejectionMotiveId = parcel.readInt();
        int version = parcel.readInt();
        WaypointObjectActionStatusUpdateBody body = new WaypointObjectActionStatusUpdateBody(actionId, action, statusId,
                Integer.valueOf(rejectionMotiveId), version);
        identityMap.f(assignedId, body);
        identityMap.f(id, body);
        return body;
    }

    public static void write(WaypointObjectActionStatusUpdateBody body, Parcel parcel, int i, a identityMap) {
        int id = identityMap.c(body);
        if (id != -1) {
            parcel.writeInt(id);
            return;
        }
        parcel.writeInt(identityMap.e(body));
        parcel.writeInt(body.getActionId());
        parcel.writeString(body.getAction());
        if (body.getStatusId() == null) {
            parcel.writeInt(-1);
        } else {
            // Writes 1 as the flag that read checks before taking the value.
            parcel.writeInt(1);
            parcel.writeInt(body.getStatusId().intValue());
        }
        // Unboxes the field, so a body whose rejectionMotiveId is null throws NullPointerException
        // here, after the earlier fields have already been written.
        parcel.writeInt(body.getRejectionMotiveId());
        parcel.writeInt(body.getVersion());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new map per call, so sharing is tracked only inside this one write.
        write(waypointObjectActionStatusUpdateBody$$0, parcel, flags, new a());
    }

    public WaypointObjectActionStatusUpdateBody getParcel() {
        return waypointObjectActionStatusUpdateBody$$0;
    }
}
