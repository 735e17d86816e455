/*
 * Holds two integer settings, available and working, taken from the position_update part of the
 * app configuration. The no-argument constructor leaves both at zero, and the two-argument
 * constructor takes them in available, working order.
 */
package pt.ctt.d2.courier.datamodel;

public class AppConfigurationPositionUpdate {

    private int available;
    private int working;

    public AppConfigurationPositionUpdate() {
    }

    public AppConfigurationPositionUpdate(int available, int working) {
        this.available = available;
        this.working = working;
    }

    public int getAvailable() {
        return available;
    }

    public int getWorking() {
        return working;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setWorking(int working) {
        this.working = working;
    }

}
