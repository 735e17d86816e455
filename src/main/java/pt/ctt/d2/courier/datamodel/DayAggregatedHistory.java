/*
 * Plain value object that pairs a date with a Double total and an int count of deliveries. The
 * fields are public as well as exposed through getters and setters, so code may bypass the
 * accessors, and nothing here keeps total and count consistent.
 */
package pt.ctt.d2.courier.datamodel;

import java.util.Date;

public class DayAggregatedHistory
{
    public Date deliveryDate;
    /**
     * Boxed, so it can hold null if null is passed in, while deliveriesCount is a primitive int.
     */
    public Double deliveriesTotal;
    public int deliveriesCount;

    public DayAggregatedHistory(Date deliveryDate, Double deliveriesTotal, int deliveriesCount)
    {
        this.deliveryDate = deliveryDate;
        this.deliveriesTotal = deliveriesTotal;
        this.deliveriesCount = deliveriesCount;
    }

    public int getDeliveriesCount() {
        return deliveriesCount;
    }

    public Double getDeliveriesTotal() {
        return deliveriesTotal;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveriesCount(int deliveriesCount) {
        this.deliveriesCount = deliveriesCount;
    }

    public void setDeliveriesTotal(Double deliveriesTotal) {
        this.deliveriesTotal = deliveriesTotal;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }
}
