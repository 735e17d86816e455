package pt.ctt.d2.courier.datamodel;

/**
 * What happens to an object at a waypoint, as exchanged in object_action_id and in a rejection
 * motive's id_action.
 */
public enum WaypointObjectActionType {

    PICKUP (1),
    DROP (2),
    OTHER (3);

    private final int id;

    WaypointObjectActionType(int id){
        this.id = id;
    }

    /**
     * Use this numeric id, not ordinal(), wherever an action is exchanged as a number.
     */
    public int getId(){
        return this.id;
    }

}
