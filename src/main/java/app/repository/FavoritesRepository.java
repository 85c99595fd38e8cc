/*
 * Stores favourite article ids, added and removed one article at a time.
 */
package app.repository;

import java.util.Set;

import app.model.Article;

public interface FavoritesRepository {

    Set<Long> getFavoriteIds();

    void addFavorite(Article article);

    void removeFavorite(Article article);
}
