/*
 * Lists six user roles, each with a numeric id from 1 to 6 and a label string resource. toString
 * resolves the label through the application context on every call.
 */
package pt.ctt.d2.courier.datamodel;

import pt.ctt.d2.courier.CttCourierApp;
import pt.ctt.d2.courier.R;

public enum UserType {
    ADMIN(1, R.string.user_admin_type),
    OPERATOR(2, R.string.user_operator_type),
    EVALUATOR(3, R.string.user_evaluator_type),
    COURIER(4, R.string.user_courier_type),
    PARTICULAR(5, R.string.user_particular_type),
    BUSINESS(6, R.string.user_business_type);

    private final int id;
    private final int description;

    UserType(int id, int description) {
        this.id = id;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return CttCourierApp.getAppContext().getString(description);
    }
}
