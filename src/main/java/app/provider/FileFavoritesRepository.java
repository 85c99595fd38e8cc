/*
 * Keeps favourite article ids as a JSON object whose favoritos array sits in dog-favoritos.json
 * under Application.getStorageDir(). Nothing is cached in memory: every query reads the whole file
 * again, and every change reads it, edits the array and writes the full text back. A missing file
 * reads as an empty list. Adding and removing publish an updated.favorito event carrying the
 * article once the write has been attempted. Read and parse failures are logged; getFavoriteIds
 * then returns an empty set and changes are abandoned.
 */
package app.provider;

import es.xunta.dogmob.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.repository.FavoritesRepository;

import app.model.Article;

import app.util.ErrorLogger;

final class FileFavoritesRepository implements FavoritesRepository {

    private JSONObject readFavoritesJson() throws JSONException {

        String favoritosStr = readFavoritesFile();
        return new JSONObject(favoritosStr);
    }

    private String readFavoritesFile() throws JSONException {

        String dir = Application.getStorageDir();
        File f = new File(dir + "/dog-favoritos.json");
        try (FileInputStream fis = new FileInputStream(f)) {
            // The buffer is sized by available() and the bytes are decoded with the platform
            // default charset.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            return new String(buffer);
        } catch (IOException e) {
            ErrorLogger.logError("Error reading file: " + dir + " " + e.getMessage());
            // A missing file acts as an empty list. org.json accepts the unquoted key in this
            // fallback. A file that is there but can't be read fails the caller instead, so that
            // no write replaces the stored ids with an empty list.
            if (f.exists()) {
                throw new JSONException("Error reading file: " + e.getMessage());
            }
            return "{favoritos:[]}";
        }

    }

    private void writeFavoritesFile(String favoritosStr) {

        try (FileWriter fw = new FileWriter(Application.getStorageDir() + "/dog-favoritos.json")) {
            fw.write(favoritosStr);
            fw.flush();
        } catch (IOException e) {
            ErrorLogger.logException("Error writing file: ", e);
        }
    }

    @Override
    public Set<Long> getFavoriteIds() {

        // Duplicate ids in the file collapse into one entry. On any JSON error the partly filled
        // set is dropped and an empty set is returned.
        Set<Long> favoritos = new HashSet<Long>();
        try {
            JSONArray favsjs = this.readFavoritesJson().getJSONArray("favoritos");
            for (int i = 0; i < favsjs.length(); i++) {
                favoritos.add(favsjs.getLong(i));
            }
        } catch (JSONException e) {
            ErrorLogger.logException("Error recuperando favoritos:", e);
            return Collections.emptySet();
        }

        return favoritos;
    }

    @Override
    public void addFavorite(Article article) {

        try {
            JSONObject js = this.readFavoritesJson();
            JSONArray favsjs = js.getJSONArray("favoritos");
            // put appends without looking for the id first, so adding an existing favourite stores
            // it twice; getFavoriteIds and removeFavorite collapse such duplicates.
            favsjs.put(article.getId());
            this.writeFavoritesFile(js.toString());
            // writeFavoritesFile only logs a failed write, so the event is published in either
            // case.
            Application.publishEvent("updated.favorito", "articulo", article);
        } catch (JSONException e) {
            ErrorLogger.logException("Error guardando favoritos:", e);
        }
    }

    @Override
    public void removeFavorite(final Article article) {

        // The array is rebuilt from the de-duplicated set. For example, a file holding [5, 7, 5]
        // with article 7 removed gives {5, 7} minus 7, written back as [5]. The order follows
        // HashSet iteration, not the file.
        final Set<Long> favoritos = getFavoriteIds();
        favoritos.remove(article.getId());
        try {
            final JSONObject jsonfav = this.readFavoritesJson();

            final JSONArray jsonarray = new JSONArray();
            for (Long fav: favoritos) {
                jsonarray.put(fav);
            }

            // putOpt replaces only the favoritos entry, so any other keys read from the file are
            // written back unchanged.
            jsonfav.putOpt("favoritos", jsonarray);
            this.writeFavoritesFile(jsonfav.toString());
            Application.publishEvent("updated.favorito", "articulo", article);
        } catch (JSONException e) {
            ErrorLogger.logException("Error guardando favoritos:", e);
        }
    }
}
