/*
 * Groups deliveries by local calendar month, labelled with the full month name and year in the
 * default locale.
 */
package pt.ctt.d2.courier.history;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pt.ctt.d2.courier.datamodel.Delivery;

public class MonthHistoryTab extends DeliveryHistoryTab {
    private DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    public static MonthHistoryTab create() {
        return new MonthHistoryTab();
    }

    @Override
    Long getGroupKey(Delivery delivery) {
        long ts = delivery.getCreationDate();
        if (ts <= 0) return null;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts);

        // Moving to day 1 and clearing the time fields maps any timestamp to 00:00:00.000 on the
        // first of its month, so the 17th at 09:00 and the 30th at 23:59 share a key.
        cal.set(Calendar.DAY_OF_MONTH, 1);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    @Override
    String formatGroupLabel(long key) {
        return monthFormat.format(new Date(key));
    }
}
