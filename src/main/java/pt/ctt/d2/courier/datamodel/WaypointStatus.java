package pt.ctt.d2.courier.datamodel;

/**
 * Waypoint statuses as exchanged in waypoint_status_id.
 */
public enum WaypointStatus {

    WAITING (1),
    IN_PROGRESS (2),
    CLOSED (3);

    private final int id;

    WaypointStatus(int id){
        this.id = id;
    }

    /**
     * Use this numeric id, not ordinal(), wherever a status is exchanged as a number.
     */
    public int getId(){
        return this.id;
    }

}
