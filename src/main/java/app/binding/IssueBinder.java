package app.binding;

import android.view.View;
import android.widget.TextView;

import es.xunta.dogmob.Application;
import es.xunta.dogmob.R;

import app.model.Diary;

/**
 * Fills the issue header row: the number with its suffix, the date and, for an article, its page.
 */
public final class IssueBinder {

    public static void bind(View header, Diary issue) {
        ((TextView) header.findViewById(R.id.sumario_cabecera_diario)).setText(formatNumber(issue));
        ((TextView) header.findViewById(R.id.sumario_cabecera_fecha)).setText(
                Application.formatDate(Application.getStringResource(R.string.fecha_completa), issue.getDate()));
    }

    /**
     * The issue's number, with "-" and its suffix unless the suffix is null or the text "null", as
     * for an ordinary issue.
     */
    public static String formatNumber(Diary issue) {
        String number = Application.formatStringResource(R.string.sumario_cabecera_numero_diario, issue.getNumber());
        if (issue.getSuffix() != null && !"null".equals(issue.getSuffix())) {
            number = number.concat("-").concat(issue.getSuffix());
        }
        return number;
    }

    /**
     * Adds the page to a header that bind has filled.
     */
    public static void bindPageNumber(View header, Diary issue, String pageNumber) {
        TextView page = header.findViewById(R.id.cabecera_pagina);
        page.setText(Application.formatStringResource(R.string.pagina, pageNumber));
        page.setVisibility(View.VISIBLE);
    }
}
