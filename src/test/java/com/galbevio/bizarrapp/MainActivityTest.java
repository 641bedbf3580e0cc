/*
 * Runs MainActivity and its row adapter under Robolectric with a hand-made media provider and
 * hooks on ShadowMediaPlayer. Each test can then see which raw sound plays, which files are
 * written, what reaches the MediaStore, and which dialogs and toasts appear. The static row, icon,
 * playing and sound helpers are shared with FavoriteActivityTest. setUp registers the provider and
 * player hooks before every test. tearDown resets the static premium flag that one test sets.
 */
package com.galbevio.bizarrapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The MediaStore the app is written for: it takes "audio/*" and deletes nothing when nothing
     * matches. Robolectric's own media provider refuses both.
     */
    static class MediaStoreProvider extends ContentProvider {
        /**
         * Insertion-ordered and keyed by the uri insert returned, so tests can read the single
         * entry and its values.
         */
        final Map<Uri, ContentValues> rows = new LinkedHashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Ids come from the current size plus one, so an id can repeat after a delete.
            // Example: a first pick inserts id 1, and the next pick deletes that row by path and
            // inserts id 1 again.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, values);
            return row;
        }
        @Override public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // Matches only the file path in args[0] and ignores the selection text. Deleting
            // nothing returns 0 rather than failing.
            rows.values().removeIf(v -> args[0].equals(v.getAsString(MediaStore.MediaColumns.DATA)));
            return before - rows.size();
        }
        @Override public String getType(Uri uri) {
            // Gives the stored MIME type for a row this provider inserted, and null for any other
            // uri.
            return rows.containsKey(uri) ? rows.get(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    MediaStoreProvider mediaStore = new MediaStoreProvider();
    List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Takes the "media" authority, so MediaStore uris the app uses reach this provider.
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        // Every source is reported as a 300 ms sound with no preparation delay, so players can
        // prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Records players in creation order, so the last entry is the most recently created one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        MainActivity.premium = false;
    }

    static RecyclerViewAdapter.ViewHolder row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Measures and lays out the list at a fixed large size so RecyclerView binds holders;
        // without a layout, findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return (RecyclerViewAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    static RecyclerViewAdapter.ViewHolder row(MainActivity activity, int position) {
        return row(activity, R.id.mainRecyclerView, position);
    }

    static int icon(ImageView view) {
        // The resource id the drawable was created from, which tells the filled and empty hearts
        // apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static DataSource playing(List<MediaPlayer> players) {
        // Fails unless the newest player is playing, then returns its source.
        MediaPlayer last = players.get(players.size() - 1);
        assertTrue(last.isPlaying());
        return shadowOf(last).getDataSource();
    }

    static DataSource sound(int id) {
        // Builds the resource uri form the app plays from: the package name, then the raw id.
        return DataSource.toDataSource("android.resource://com.galbevio.bizarrapp/" + id);
    }

    @Test
    public void startListsWholeCatalogueSortedByTitle() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainAdView).getVisibility());
        RecyclerView list = activity.findViewById(R.id.mainRecyclerView);
        // The number of sounds in the catalogue; this must change whenever the collection does.
        assertEquals(94, list.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (Item item : activity.soundList) {
            titles.add(item.getTitulo());
        }
        List<String> sorted = new ArrayList<>(titles);
        // Natural String order compares characters by code, so '#' sorts before letters, which is
        // why "#mododiablo" comes first.
        sorted.sort(null);
        assertEquals(sorted, titles);

        RecyclerViewAdapter.ViewHolder first = row(activity, 0);
        assertEquals("#mododiablo", first.titulo.getText().toString());
        assertEquals("Duki", first.subtitulo.getText().toString());
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(first.favorito));
    }

    @Test
    public void versionChangeRelinksFavoritesByTitle() {
        // A first run rebuilds the tables and stores the version. It is destroyed before the
        // database is written to directly.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        DatabaseHandler database = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // A favourite whose sound left the catalogue must not stop the ones after it.
        database.addFavorite(new Item("Zeta retirado", "Nadie", 54321));
        database.addFavorite(new Item("Intro COMBO LOCO", "Bizarrap", 12345));
        // Storing 0 makes the next start see a different version and run the rebuild.
        RuntimeEnvironment.getApplication().getSharedPreferences("version", Context.MODE_PRIVATE).edit().putInt("versionCode", 0).commit();

        FavoriteActivity favorites = FavoriteActivityTest.open(Robolectric.setupActivity(MainActivity.class));
        row(favorites, R.id.favoriteRecyclerView, 0).itemView.performClick();
        // The intro favourite was stored under id 12345, yet R.raw.intro plays, so favourites are
        // relinked by title after the rebuild.
        assertEquals(sound(R.raw.intro), playing(players));
        // 1 is the version code under test, stored once the rebuild finishes.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("version", Context.MODE_PRIVATE).getInt("versionCode", 0));
    }

    @Test
    public void tappingRowsPlaysOneSoundAtATime() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        row(activity, 0).itemView.performClick();
        assertEquals(sound(activity.soundList.get(0).getItemID()), playing(players));
        row(activity, 1).itemView.performClick();
        assertEquals(sound(activity.soundList.get(1).getItemID()), playing(players));
        // Starting a second sound stops and releases the first player, so only one plays at a
        // time.
        assertFalse(players.get(0).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        controller.destroy();
        // Destroying the activity releases the player that is left.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void seventhCountedTapShowsInterstitial() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerViewAdapter.ViewHolder holder = row(activity, 0);
        // The heart click counts too: heart plus five taps show nothing, and the sixth tap, the
        // seventh counted action, shows the ad.
        holder.favorito.performClick();
        for (int i = 0; i < 5; i++) {
            holder.itemView.performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        holder.itemView.performClick();
        assertEquals("Anuncio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Exactly one dialog, so a single ad is shown and none stack up.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void saveCopiesSoundAndSetsEachSystemSound() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Item item = activity.soundList.get(0);
        row(activity, 0).guardar.performClick();

        // Saved files go under BizarrAPP in external storage, named after the title with .mp3.
        File file = new File(Environment.getExternalStorageDirectory(), "BizarrAPP/" + item.getTitulo() + ".mp3");
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (InputStream in = activity.getResources().openRawResource(item.getItemID())) {
            in.transferTo(raw);
        }
        assertArrayEquals(raw.toByteArray(), Files.readAllBytes(file.toPath()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ponete este sonido de...", shadowOf(dialog).getTitle());
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        String[] toasts = {"¡Ahora ese audio es tu nuevo tono de llamada!", "¡Ahora ese audio es tu nuevo sonido de notificación!", "¡Ahora ese audio es tu nueva alarma!"};
        for (int which = 0; which < 3; which++) {
            // Each pick reuses the same dialog; items 0, 1 and 2 match ringtone, notification and
            // alarm in the arrays above.
            shadowOf(dialog).clickOnItem(which);
            // One row after every pick: the earlier row for the same path is deleted before the
            // new insert.
            assertEquals(1, mediaStore.rows.size());
            Uri uri = mediaStore.rows.keySet().iterator().next();
            ContentValues values = mediaStore.rows.get(uri);
            assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(values.getAsBoolean(flags[which]));
            // The system setting is set to the uri of the row just inserted.
            assertEquals(uri.toString(), Settings.System.getString(activity.getContentResolver(), settings[which]));
            assertEquals(toasts[which], ShadowToast.getTextOfLatestToast());
            // Each pick is also followed by an interstitial.
            assertEquals("Anuncio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
    }

    @Test
    public void shareSendsRegisteredUri() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Item item = activity.soundList.get(0);
        row(activity, 0).compartir.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Elegí como compartir este audio", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(Environment.getExternalStorageDirectory(), "BizarrAPP/" + item.getTitulo() + ".mp3");
        // The shared uri is the row inserted for the copied file, and the copy is not empty.
        assertEquals(file.getAbsolutePath(), mediaStore.rows.get(uri).getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(file.length() > 0);
    }

    @Test
    public void failedCopyIsNeitherSharedNorSaved() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A plain file where the folder goes: the copy cannot open its output.
        new File(Environment.getExternalStorageDirectory(), "BizarrAPP").createNewFile();
        row(activity, 0).compartir.performClick();
        // With the copy failing there is no chooser, no MediaStore row, only an error toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(mediaStore.rows.isEmpty());
        assertEquals("No se pudo guardar el sonido", ShadowToast.getTextOfLatestToast());
        row(activity, 0).guardar.performClick();
        // Saving also stops before its dialog when the copy fails.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void heartTogglesStoredFavorite() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Item item = activity.soundList.get(0);
        RecyclerViewAdapter.ViewHolder holder = row(activity, 0);
        DatabaseHandler database = new DatabaseHandler(activity);

        holder.favorito.performClick();
        // Checked through a separate DatabaseHandler, so the heart writes to storage and not only
        // to the view.
        assertTrue(database.isFavorite(item));
        assertEquals(R.drawable.ic_favorite_black_24dp, icon(holder.favorito));

        holder.favorito.performClick();
        assertFalse(database.isFavorite(item));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(holder.favorito));
    }

    @Test
    public void premiumHidesBannersAndInterstitial() {
        // Set before the activity starts because onCreate reads it; tearDown resets it.
        MainActivity.premium = true;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.mainAdView).getVisibility());
        for (int i = 0; i < 7; i++) {
            row(activity, 0).itemView.performClick();
        }
        // Seven taps would otherwise show the ad, yet no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        FavoriteActivity favorites = Robolectric.setupActivity(FavoriteActivity.class);
        // The favourites screen hides its banner under premium as well.
        assertEquals(View.GONE, favorites.findViewById(R.id.favoriteAdView).getVisibility());
    }
}
