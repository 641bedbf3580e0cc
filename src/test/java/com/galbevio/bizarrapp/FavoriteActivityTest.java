/*
 * Checks FavoriteActivity as reached from MainActivity's menu. Favourites marked on the main list
 * appear there in catalogue order, and the search view filters them. Unmarking removes rows, and
 * returning to the main screen shows the changed hearts. open follows the started intent into a
 * real FavoriteActivity, so both screens share the same application storage. The last step shows
 * that removing the final favourite finishes the screen and restarts it with the empty state
 * shown.
 */
package com.galbevio.bizarrapp;

import static com.galbevio.bizarrapp.MainActivityTest.icon;
import static com.galbevio.bizarrapp.MainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    static FavoriteActivity open(MainActivity main) {
        // Clicks the menu item rather than starting FavoriteActivity directly, so MainActivity's
        // menu handling is covered as well.
        shadowOf(main).clickMenuItem(R.id.action_favorites);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FavoriteActivity.class, next).setup().get();
    }

    static void assertEmptyState(FavoriteActivity favorites, int visibility) {
        // The three views that together form the empty state; all must share the given visibility.
        for (int id : new int[]{R.id.noFavoritos, R.id.greyFavoritos, R.id.noFavImg}) {
            assertEquals(visibility, favorites.findViewById(id).getVisibility());
        }
    }

    @Test
    public void favoritesAreListedFilteredAndUnmarked() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Item first = main.soundList.get(0);
        Item second = main.soundList.get(1);
        // Marked second-then-first, yet listed first-then-second below, so the list follows
        // catalogue title order, not the order of marking.
        row(main, 1).favorito.performClick();
        row(main, 0).favorito.performClick();

        FavoriteActivity favorites = open(main);
        // Stops the main screen so the later restart runs onRestart, as coming back from
        // favourites would.
        controller.pause().stop();
        RecyclerView list = favorites.findViewById(R.id.favoriteRecyclerView);
        assertEquals(Arrays.asList(first.getTitulo(), second.getTitulo()), Arrays.asList(favorites.favoriteList.get(0).getTitulo(), favorites.favoriteList.get(1).getTitulo()));
        assertEmptyState(favorites, View.INVISIBLE);

        SearchView search = (SearchView) shadowOf(favorites).getOptionsMenu().findItem(R.id.action_search_fav).getActionView();
        // The upper-cased subtitle of one item and, below, the lower-cased title of the other each
        // match one row, so the filter ignores case and checks both fields.
        search.setQuery(first.getSubtitulo().toUpperCase(), false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery(second.getTitulo().toLowerCase(), false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(second.getTitulo(), row(favorites, R.id.favoriteRecyclerView, 0).titulo.getText().toString());
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());

        // With the query cleared, row 0 is the first item; unmarking it drops it from the list at
        // once.
        row(favorites, R.id.favoriteRecyclerView, 0).favorito.performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        shadowOf(favorites).clickMenuItem(android.R.id.home);
        assertTrue(favorites.isFinishing());

        // restart and resume run onRestart's redraw, which is what makes row 0 show the empty
        // heart and row 1 the filled one.
        controller.restart().resume();
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(row(main, 0).favorito));
        assertEquals(R.drawable.ic_favorite_black_24dp, icon(row(main, 1).favorito));

        favorites = open(main);
        row(favorites, R.id.favoriteRecyclerView, 0).favorito.performClick();
        // Removing the last favourite finishes this screen and starts a new FavoriteActivity,
        // which shows the empty state.
        assertTrue(favorites.isFinishing());
        Intent restart = shadowOf(favorites).getNextStartedActivity();
        FavoriteActivity empty = Robolectric.buildActivity(FavoriteActivity.class, restart).setup().get();
        assertEquals(0, empty.favoriteList.size());
        assertEmptyState(empty, View.VISIBLE);
    }
}
