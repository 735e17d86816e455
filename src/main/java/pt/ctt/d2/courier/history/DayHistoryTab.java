/*
 * Groups deliveries by local calendar day and labels each group with the default locale's long
 * date format.
 */
package pt.ctt.d2.courier.history;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import pt.ctt.d2.courier.datamodel.Delivery;

public class DayHistoryTab extends DeliveryHistoryTab {
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

    public static DayHistoryTab create() {
        return new DayHistoryTab();
    }

    @Override
    Long getGroupKey(Delivery delivery) {
        long ts = delivery.getCreationDate();
        if (ts <= 0) return null;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts);

        // Clearing the time fields maps every timestamp of a day to that day's local midnight, so
        // 14:35:12.250 and 08:01:00.000 on the same day share one key.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    @Override
    String formatGroupLabel(long key) {
        return dateFormat.format(new Date(key));
    }
}
