/*
 * Lists the delivery states, each with a numeric id and a string resource whose text toString
 * returns through the application context.
 */
package pt.ctt.d2.courier.datamodel;

import pt.ctt.d2.courier.CttCourierApp;
import pt.ctt.d2.courier.R;

public enum DeliveryStatus {

    CREATED (1, R.string.delivery_created_status),
    PAID (2, R.string.delivery_paid_status),
    ACCEPTED (3, R.string.delivery_accepted_status),
    IN_PROGRESS (4, R.string.delivery_in_progress_status),
    SIGNATURE_NEEDED (5, R.string.delivery_signature_needed_status),
    CLOSED_SUCCESS (6, R.string.delivery_closed_success_status),
    CLOSED_UNPAID (7, R.string.delivery_closed_unpaid_status),
    CLOSED_DECLINED (8, R.string.delivery_closed_declined_status),
    /**
     * The ids skip 9, so CANCELED has ordinal 8 but id 10. Use getId() rather than ordinal() when
     * sending or comparing status ids.
     */
    CANCELED (10, R.string.delivery_canceled_status);

    private final int id;
    private final int description;

    DeliveryStatus(int id, int description){
        this.id = id;
        this.description = description;
    }

    public int getId(){
        return this.id;
    }

    public String toString(){
        return CttCourierApp.getAppContext().getString(this.description);
    }

}
