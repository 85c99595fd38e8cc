/*
 * Hands out one shared DogRepository and one FavoritesRepository, creating the concrete class on
 * first request and returning that same instance afterwards, so callers only see the interfaces.
 */
package app.provider;

import app.repository.DogRepository;
import app.repository.FavoritesRepository;

public final class RepositoryProvider {

    private static DogRepository dogService = null;

    private static FavoritesRepository favoritesStore = null;

    public static FavoritesRepository getFavoritesStore() {

        if (favoritesStore == null) {

            favoritesStore = new FileFavoritesRepository();
        }
        return favoritesStore;
    }

    public static DogRepository getDogService() {

        if (dogService == null) {

            dogService = new RemoteDogRepository();
        }
        return dogService;
    }
}
