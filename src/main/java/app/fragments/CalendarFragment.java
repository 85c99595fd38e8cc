/*
 * Shows a month grid in which only days listed in availableDates can be tapped, and reports a
 * tapped day to the hosting activity through DateSelectedListener. CalendarModel holds the
 * displayed month. The arrows and the month picker dialog move it, and each move refreshes the
 * month and year labels, asks for that year's dates and redraws the grid. availableDates holds
 * yyyyMMdd strings: it starts from the fragment arguments and is replaced when a different year's
 * list arrives from the service given by RepositoryProvider.getDogService. The activity must
 * implement DateSelectedListener, or attaching throws.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import calendar.CalendarModel;
import es.xunta.dogmob.Application;
import es.xunta.dogmob.R;
import masterdetail.MasterDetailUtils;
import app.provider.RepositoryProvider;
import app.util.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class CalendarFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so day taps after detach are ignored.
     */
    private DateSelectedListener listener;

    private final CalendarModel calendarModel = new CalendarModel();
    /**
     * Dates as yyyyMMdd strings; a date listed two or more times shows the bis badge on its day.
     */
    private final List<String> availableDates = new ArrayList<>();
    private List<Date> days;
    /**
     * Starts at the current year in onCreate, so no fetch runs until the displayed year differs
     * from it.
     */
    private int currentYear;

    private DayAdapter dayAdapter;
    private TextView monthText;
    private TextView yearText;

    public CalendarFragment() {
        setHasOptionsMenu(true);
    }


    private void loadAvailableDates(int year) {
        // Fetches only when the year changes. Paging from March to April of one year reuses the
        // loaded list, while paging from December to January fetches the new year's dates.
        if (year != this.currentYear) {
            this.currentYear = year;
            RepositoryProvider
                    .getDogService()
                    .getDatesForYear(year)
                    .subscribe(this::onDatesLoaded,
                            this::onLoadError);
        }
    }

    public static CalendarFragment newInstance(List<String> availableDates) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle bundle = new Bundle();

        ArrayList<String> dateList = new ArrayList<>(availableDates);
        // The key must match the one read in onCreate.
        bundle.putStringArrayList("avilableDates", dateList);

        fragment.setArguments(bundle);

        return fragment;
    }

    private void onDatesLoaded(List<String> yearDays) {
        // The list and the adapter are touched on the UI thread, whatever thread the service
        // result arrives on. A result that arrives after the fragment has left its activity is
        // dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> setAvailableDates(yearDays));
        }
    }

    private void onLoadError(Throwable throwable) {
        // The error is logged and shown on the fragment's view. availableDates keeps its earlier
        // contents and currentYear already names the new year, so this year is not fetched again
        // until another year has been shown first.
        ErrorLogger.logException("Error recuperando diario", new Exception(throwable));
        Application.showMessage(getView(), R.string.error_servicio);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DateSelectedListener) {
            listener = (DateSelectedListener) context;
        } else {
            throw new RuntimeException(context + " must implement Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Calendar today = Calendar.getInstance();
        this.currentYear = today.get(Calendar.YEAR);

        if (getArguments() != null) {
            ArrayList<String> dateList = getArguments().getStringArrayList("avilableDates");
            // Argument dates fill the list before the first grid is drawn.
            availableDates.addAll(dateList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("MASTER_CONTAINER_PARENT_WIDTH", MasterDetailUtils.isMasterWide());
    }

    /**
     * Moves the model one month ahead, then refreshes the labels, the year's dates and the grid;
     * showPreviousMonth does the same one month back.
     */
    public void showNextMonth() {
        calendarModel.nextMonth();
        days = calendarModel.getDays();

        monthText.setText(formatMonthName());
        yearText.setText(String.valueOf(calendarModel.getYear()));

        loadAvailableDates(calendarModel.getYear());

        dayAdapter.notifyDataSetChanged();
    }

    public void showPreviousMonth() {
        calendarModel.previousMonth();
        days = calendarModel.getDays();

        monthText.setText(formatMonthName());
        yearText.setText(String.valueOf(calendarModel.getYear()));

        loadAvailableDates(calendarModel.getYear());

        dayAdapter.notifyDataSetChanged();
    }

    private String formatMonthName(){
        return Application.translate(calendarModel.getMonthKey());
    }

    @Override
    public void onClick(View v) {
        // Only the two arrow images register this listener, so any id other than prevMonth is the
        // next-month arrow.
        int viewId = v.getId();
        if (viewId == R.id.prevMonth) {
            showPreviousMonth();
        } else {
            showNextMonth();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().setTitle(R.string.title_activity_calendario);

        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        ImageView previousButton = view.findViewById(R.id.prevMonth);
        previousButton.setOnClickListener(this);

        monthText = view.findViewById(R.id.currentMonth);
        monthText.setText(formatMonthName());

        yearText = view.findViewById(R.id.currentYear);
        yearText.setText(String.valueOf(calendarModel.getYear()));

        ImageView nextButton = view.findViewById(R.id.nextMonth);
        nextButton.setOnClickListener(this);

        //Calendario
        GridView gridView = view.findViewById(R.id.calendar);
        // The adapter keeps the list it is given here.
        days = calendarModel.getDays();
        dayAdapter = new DayAdapter(getContext(), days);
        gridView.setAdapter(dayAdapter);

        //Cabeceira do calendario
        HeaderAdapter headerAdapter = new HeaderAdapter();
        GridView headerView = view.findViewById(R.id.calendar_header);
        headerView.setAdapter(headerAdapter);

        // Re-applies the master width flag stored by onSaveInstanceState when the fragment is
        // recreated.
        if (savedInstanceState != null) {
            MasterDetailUtils.setMasterWidth(requireActivity(), savedInstanceState.getBoolean("MASTER_CONTAINER_PARENT_WIDTH"));
        }

        LinearLayout linearLayout = view.findViewById(R.id.month_year_layout);
        // Tapping the month and year label opens the month picker instead of stepping one month.
        linearLayout.setOnClickListener(this::showMonthPicker);

        return view;
    }

    /**
     * Builds a dialog with month and year pickers set to the displayed month. Accepting moves the
     * model to day 1 of the chosen month and refreshes the screen the same way the arrows do.
     * Cancelling leaves everything as it was.
     */
    private void showMonthPicker(View view) {

        Calendar today = Calendar.getInstance();
        int ano = this.calendarModel.getYear();
        int mes = this.calendarModel.getMonth();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());

        View dialog = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
        builder.setView(dialog);

        NumberPicker monthSpinner = dialog.findViewById(R.id.picker_month);
        monthSpinner.setMinValue(1);
        monthSpinner.setMaxValue(12);
        // The picker counts months 1 to 12, while the model and Calendar use 0 to 11; model month
        // 0 shows as 1, and the minus one on accept turns it back.
        monthSpinner.setValue(mes + 1);

        Resources resources = getResources();
        String[] meses = new String[]{
                resources.getString(R.string.month0),
                resources.getString(R.string.month1),
                resources.getString(R.string.month2),
                resources.getString(R.string.month3),
                resources.getString(R.string.month4),
                resources.getString(R.string.month5),
                resources.getString(R.string.month6),
                resources.getString(R.string.month7),
                resources.getString(R.string.month8),
                resources.getString(R.string.month9),
                resources.getString(R.string.month10),
                resources.getString(R.string.month11)
        };

        // Twelve labels, one for each value from 1 to 12, are shown in place of the numbers.
        monthSpinner.setDisplayedValues(meses);

        NumberPicker yearSpinner = dialog.findViewById(R.id.picker_year);
        // Years run from 1978 up to the current year.
        yearSpinner.setMinValue(1978);
        yearSpinner.setMaxValue(today.get(Calendar.YEAR));
        yearSpinner.setValue(ano);

        builder.setPositiveButton("Aceptar", (d, which) -> {
            int chosenYear = yearSpinner.getValue();
            int chosenMonth = monthSpinner.getValue() - 1;
            // Reuses the today Calendar as the chosen date: picker month value 3 gives day 1 of
            // month index 2 in the chosen year.
            today.set(chosenYear, chosenMonth, 1);
            CalendarFragment.this.calendarModel.setDate(today);
            days = calendarModel.getDays();

            monthText.setText(formatMonthName());
            yearText.setText(String.valueOf(calendarModel.getYear()));

            loadAvailableDates(calendarModel.getYear());

            dayAdapter.notifyDataSetChanged();
        });

        builder.setNegativeButton("Cancelar", null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Buttons are only available after show().
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.requireActivity(),
                R.color.colorPrimary));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.requireActivity(),
                R.color.colorPrimary));
    }

    /**
     * Implemented by the host activity; it receives the Date stored in the tapped day's tag.
     */
    public interface DateSelectedListener {
        void onDateSelected(Date data);
    }

    /**
     * Draws one cell per date. Each cell shows the day number and a dot when the day has a diary,
     * plus a bis badge when the date appears at least twice in availableDates. The day button is
     * enabled only for listed days.
     */
    private class DayAdapter extends BaseAdapter implements View.OnClickListener {
        private final List<Date> dies;
        private final Context context;

        public DayAdapter(Context context, List<Date> dies) {
            this.dies = dies;
            this.context = context;
        }

        @Override
        public int getCount() {
            return dies.size();
        }

        @Override
        public Object getItem(int position) {
            return dies.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The date's milliseconds serve as a stable id for each cell.
            return dies.get(position).getTime();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.calendar_cell, parent, false);
            }
            final TextView indicadorDiarioDisponible = view.findViewById(R.id.
                    day_with_events_indicator);
            final Button diaCalendario = view.findViewById(R.id.calendar_day_gridcell);
            // All cells share the adapter as their click listener; onClick reads the date back
            // from the button's tag.
            diaCalendario.setOnClickListener(this);


            SimpleDateFormat simpleDateFormatSoloDia
                    = new SimpleDateFormat("d", getResources().getConfiguration().locale);

            SimpleDateFormat simpleDateFormatFormatosDia
                    = new SimpleDateFormat("yyyyMMdd", getResources().getConfiguration().locale);

            Date date = dies.get(position);
            // yyyyMMdd matches the form of the strings in availableDates, so a plain contains
            // lookup finds the day.
            String stringDate = simpleDateFormatFormatosDia.format(date);

            diaCalendario.setText(simpleDateFormatSoloDia.format(date));
            diaCalendario.setTag(date);

            final boolean hayDiario = availableDates.contains(stringDate);

            final TextView indicadorBis = view.findViewById(R.id.day_bis_badge);

            //Se a data aparece dúas ou máis veces, ese día ten diario bis
            if (hayDiario && availableDates.stream()
                    .filter(date1 -> isSameDay(stringDate, date1))
                    .count() >= 2) {

                indicadorBis.setVisibility(View.VISIBLE);
            } else {
                indicadorBis.setVisibility(View.INVISIBLE);
            }

            //Se hai diario mostramos punto de indicacion, se non o ocultamos
            indicadorDiarioDisponible.setVisibility(hayDiario ? View.VISIBLE : View.INVISIBLE);

            // Days without a diary are disabled, so only listed days can be tapped.
            diaCalendario.setEnabled(hayDiario);
            styleDayButton(diaCalendario, date);

            return view;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                Date date = (Date) v.getTag();
                listener.onDateSelected(date);
            }
        }

        /**
         * Today's date gets the accent colour and nothing else. Other days are black when they
         * fall in the displayed month, and muted when they spill over from a neighbouring month.
         */
        private void styleDayButton(Button diaCalendario, Date date) {
            if (DateUtils.isToday(date.getTime())) {
                diaCalendario.setTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.colorAccent));
                return;
            }

            diaCalendario.setTextColor(Color.BLACK);

            Calendar dataDiario = Calendar.getInstance();
            dataDiario.setTime(date);
            // Compares month indexes only, both counted 0 to 11.
            boolean meseActual = calendarModel.getMonth() == dataDiario.get(Calendar.MONTH);
            if (meseActual) {
                return;
            }

            int color = getResources().getColor(R.color.muteText);
            diaCalendario.setTextColor(color);
        }

        /**
         * Plain equality of two yyyyMMdd strings; Objects.equals also accepts null.
         */
        private static boolean isSameDay(String diario, String data) {
            return Objects.equals(data, diario);
        }
    }

    /**
     * Fills the seven weekday header cells. Each title is the key "calendar.header." followed by
     * the model's weekday key for that position, looked up through Application.translate.
     */
    private class HeaderAdapter extends BaseAdapter {
        private final String HEADER_KEY_PREFIX = "calendar.header.";

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) requireContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.calendar_header_cell, parent, false);
            }

            TextView header = view.findViewById(R.id.calendar_header_cell);
            String headerStr = HEADER_KEY_PREFIX.concat(calendarModel.getWeekdayKey(position));
            header.setText(Application.translate(headerStr));

            return view;
        }
    }

    /**
     * Runs on the UI thread from onDatesLoaded; it swaps in the new year's dates and redraws the
     * grid.
     */
    private void setAvailableDates(List<String> availableDates) {
        this.availableDates.clear();
        this.availableDates.addAll(availableDates);
        dayAdapter.notifyDataSetChanged();
    }
}
