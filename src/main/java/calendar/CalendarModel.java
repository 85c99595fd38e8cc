package calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The month that the calendar shows, as a grid of whole weeks from Monday to Sunday.
 */
public class CalendarModel {

    private static final String[] WEEKDAY_KEYS = {
            "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    /**
     * The first day of the shown month.
     */
    private final Calendar month = Calendar.getInstance();

    /**
     * One list, refilled by getDays, so an adapter that holds it sees each new month.
     */
    private final List<Date> days = new ArrayList<>();

    public CalendarModel() {
        setDate(Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        month.clear();
        month.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);
    }

    public void nextMonth() {
        month.add(Calendar.MONTH, 1);
    }

    public void previousMonth() {
        month.add(Calendar.MONTH, -1);
    }

    public int getYear() {
        return month.get(Calendar.YEAR);
    }

    /**
     * 0 for January, as Calendar counts.
     */
    public int getMonth() {
        return month.get(Calendar.MONTH);
    }

    /**
     * The translation key of the month's name, "month0" to "month11".
     */
    public String getMonthKey() {
        return "month" + getMonth();
    }

    /**
     * The translation key of the weekday in column position, Monday first.
     */
    public String getWeekdayKey(int position) {
        return WEEKDAY_KEYS[position];
    }

    /**
     * The days of the weeks that hold the month, from the Monday on or before its first day to the
     * Sunday on or after its last, at midnight.
     */
    public List<Date> getDays() {
        Calendar day = (Calendar) month.clone();
        // Calendar counts Sunday as 1, so Monday is 0 steps back and Sunday 6.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar end = (Calendar) month.clone();
        end.add(Calendar.MONTH, 1);
        days.clear();
        while (day.before(end) || days.size() % 7 != 0) {
            days.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
