/*
 * Builds the main screen. It loads a banner and an interstitial ad, and rebuilds the sound tables
 * through DatabaseHandler when the stored version code differs from the installed one. It then
 * reads the whole collection into soundList, the list handed to the adapter when the field was set
 * up. The version check must run before the list is read, so the list reflects the rebuilt tables.
 * The static interstitial lets other classes call ShowAd without an activity reference, and
 * onDestroy releases the player that EventHandlerClass keeps.
 */
package com.galbevio.bizarrapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * Lists the whole sound catalogue, rebuilds it when the app version changes and holds the
 * interstitial ad that the rows show.
 */
public class MainActivity extends AppCompatActivity {

    private static final String LOG_TAG = "MAINACTIVITY";
    /**
     * Nothing in the app buys premium, so it stays false.
     */
    public static boolean premium = false;
    /**
     * Assigned only in onCreate, so ShowAd needs at least one onCreate to have run. Each new
     * MainActivity replaces it with one bound to itself.
     */
    private static InterstitialAd interstitialAd;
    private AdView mainAdView;
    /**
     * Filled in place by addDataToArrayList. The adapter was given this list object when the field
     * was set up, so reassigning soundList would leave the adapter on the old list; clear and add
     * are used instead.
     */
    ArrayList<Item> soundList = new ArrayList<>();
    RecyclerViewAdapter SoundAdapter = new RecyclerViewAdapter(soundList);
    RecyclerView.LayoutManager SoundLayoutManager;
    RecyclerView SoundView;
    /**
     * Built in a field initializer, before onCreate, with this activity as its Context;
     * checkAppVersion is its first use.
     */
    DatabaseHandler databaseHandler = new DatabaseHandler(this);

    //On create del activity principal
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Ads
        mainAdView = findViewById(R.id.mainAdView);
        mainAdView.loadAd(new AdRequest.Builder().build());
        interstitialAd = new InterstitialAd(this);
        // Loaded right away, so the first ShowAd call can already find an ad ready.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The banner is still requested for premium and only hidden. premium is read at each
        // onCreate, so it must be set before the activity starts.
        if (premium) {
            mainAdView.setVisibility(View.GONE);
        }

        //Rearma la colección de sonidos si cambió la versión de la app
        checkAppVersion();

        //Inicializar el array list
        addDataToArrayList();

        // Configuración básica de RecyclerView
        SoundView = findViewById(R.id.mainRecyclerView);
        SoundLayoutManager = new LinearLayoutManager(this);
        SoundView.setLayoutManager(SoundLayoutManager);
        SoundView.setAdapter(SoundAdapter);

        AppRater.app_launched(this);
    }

    // Muestra el anuncio intersticial, salvo para premium.
    public static void ShowAd() {
        // A call when no ad is loaded is dropped, not queued. After showing, a fresh ad is
        // requested at once so a later call can show again.
        if (!premium && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    // En una instalación nueva o una versión distinta, se rearma la tabla principal y se reenlazan los favoritos.
    private void checkAppVersion() {
        SharedPreferences prefs = getSharedPreferences("version", Context.MODE_PRIVATE);
        // Stays 0 if the package lookup fails. That still differs from the -1 default on a fresh
        // install, so a rebuild runs either way.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "No se pudo leer la versión de la app: " + e.getMessage());
        }
        // Example: on a fresh install the stored -1 is compared with the current code, say 1. The
        // three database steps run and 1 is stored, so the next launch reads 1 and skips them. Any
        // change, downgrade included, also rebuilds.
        if (prefs.getInt("versionCode", -1) != versionCode) {
            databaseHandler.appUpdate();
            databaseHandler.createSoundCollection(this);
            // Runs after createSoundCollection has refilled the collection, so favourites are
            // matched against the new catalogue.
            databaseHandler.updateFavorites();
            // Saved only after all three steps return. If one throws, the old code stays and the
            // rebuild repeats on the next launch; commit writes synchronously.
            prefs.edit().putInt("versionCode", versionCode).commit();
        }
    }

    //Agregar la data al arraylist basado en la base de datos
    private void addDataToArrayList() {
        // Cleared first so a second call does not append duplicates.
        soundList.clear();
        Cursor c = databaseHandler.getSoundCollection();
        while (c.moveToNext()) {
            // Items keep the cursor's row order, since nothing is sorted here. getColumnIndex
            // gives -1 for a column the cursor lacks.
            String titulo = c.getString(c.getColumnIndex("soundName"));
            String subtitulo = c.getString(c.getColumnIndex("soundSub"));
            Integer soundID = c.getInt(c.getColumnIndex("soundId"));
            soundList.add(new Item(titulo, subtitulo, soundID));
        }
        c.close();
        // In onCreate this runs before the adapter is attached to the RecyclerView, which then
        // reads the full list on attach.
        SoundAdapter.notifyDataSetChanged();
    }

    // Al volver de favoritos, las filas muestran el estado guardado.
    @Override
    protected void onRestart() {
        super.onRestart();
        // soundList is not reread. Rows rebind and pick up favourite changes made elsewhere, but
        // the catalogue stays as loaded in onCreate.
        SoundAdapter.notifyDataSetChanged();
    }

    //Menu principal
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Cuando se selecciona un boton del menu
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_favorites) {
            startActivity(new Intent(this, FavoriteActivity.class));
        }
        // The favourites item also reaches the superclass, and its return value is what the menu
        // receives.
        return super.onOptionsItemSelected(menuItem);
    }

    //Cuando se cierra el activity
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player EventHandlerClass keeps, so a sound still playing ends when this
        // screen is destroyed.
        EventHandlerClass.releaseMediaPlayer();
    }
}
