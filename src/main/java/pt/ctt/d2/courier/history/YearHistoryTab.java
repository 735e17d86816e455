/*
 * Groups deliveries by local calendar year and labels each group with the year from the "yyyy"
 * pattern.
 */
package pt.ctt.d2.courier.history;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pt.ctt.d2.courier.datamodel.Delivery;

public class YearHistoryTab extends DeliveryHistoryTab {
    private DateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());

    public static YearHistoryTab create() {
        return new YearHistoryTab();
    }

    @Override
    Long getGroupKey(Delivery delivery) {
        long ts = delivery.getCreationDate();
        if (ts <= 0) return null;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts);

        // Setting DAY_OF_YEAR to 1 and clearing the time fields maps any timestamp to local
        // midnight at the start of its year, so every delivery of one year shares a key;
        // timestamps at or before zero get no key.
        cal.set(Calendar.DAY_OF_YEAR, 1);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    @Override
    String formatGroupLabel(long key) {
        return yearFormat.format(new Date(key));
    }
}
