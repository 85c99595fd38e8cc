/*
 * One shared Section with id -1, reached through getInstance; its name is looked up from the
 * string resources on every call, so it reads in the current locale.
 */
package app.model;

import es.xunta.dogmob.Application;
import es.xunta.dogmob.R;

/**
 * The "all sections" entry of the section filter.
 */
public final class AllSections extends Section {

    private static final AllSections instance = new AllSections();

    private AllSections() {
        setId(-1L);
    }

    public static AllSections getInstance() {
        return instance;
    }

    @Override
    public String getName() {
        return Application.getStringResource(R.string.todas_las_secciones);
    }
}
