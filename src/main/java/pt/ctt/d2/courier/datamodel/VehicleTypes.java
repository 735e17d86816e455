package pt.ctt.d2.courier.datamodel;

/**
 * Declares two bare constants that carry no id, label or icon.
 */
public enum VehicleTypes {
    BIKE,
    BYCICLE
}
