package com.galbevio.bizarrapp;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored favorites and filters them by title or subtitle as the user types.
 */
public class FavoriteActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private static final String LOG_TAG = "FAVORITEACTIVITY";
    private AdView favoriteAdView;
    ArrayList<Item> favoriteList = new ArrayList<>();
    /**
     * The adapter keeps this same list object, so addDataToArrayList fills the adapter too, until
     * a search makes updateList swap in a copy.
     */
    RecyclerViewAdapter FavoriteAdapter = new RecyclerViewAdapter(favoriteList);
    RecyclerView.LayoutManager FavoriteLayoutManager;
    RecyclerView FavoriteView;
    /**
     * This is a field initializer, so the handler receives the activity before onCreate runs.
     */
    DatabaseHandler databaseHandler = new DatabaseHandler(this);
    Toolbar toolbar;

    //On create del activity favorito
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        //Ads
        favoriteAdView = findViewById(R.id.favoriteAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        favoriteAdView.loadAd(adRequest);

        //Display Home Button in Action Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Inicializar el array list
        addDataToArrayList();

        // Configuración básica de RecyclerView en general
        FavoriteView = findViewById(R.id.favoriteRecyclerView);
        FavoriteView.setItemViewCacheSize(20);
        FavoriteView.setDrawingCacheEnabled(true);
        FavoriteView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        FavoriteLayoutManager = new LinearLayoutManager(this);
        FavoriteView.setLayoutManager(FavoriteLayoutManager);
        FavoriteView.setAdapter(FavoriteAdapter);

        //Visibility
        TextView no = findViewById(R.id.noFavoritos);
        TextView grey = findViewById(R.id.greyFavoritos);
        ImageView img = findViewById(R.id.noFavImg);
        no.setVisibility(View.INVISIBLE);
        img.setVisibility(View.INVISIBLE);
        grey.setVisibility(View.INVISIBLE);
        // The empty-state views are set only here. Removing the last favorite makes the adapter
        // restart the activity so this check runs again.
        if (FavoriteAdapter.getItemCount() == 0) {
            no.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
            grey.setVisibility(View.VISIBLE);
        }

        // The ad request above is still made; premium only hides the banner.
        if (MainActivity.premium == true) {
            favoriteAdView.setVisibility(View.GONE);
        }

        //Este modificador es para que solo se manipule la lista en este activity y no en el main
        FavoriteAdapter.favModifier = true;

    }





    //Cuando se selecciona un boton del menu
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(menuItem);

    }

    //Cuando se cierra el activity
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and frees the shared player so a sound does not keep playing after leaving this
        // screen.
        EventHandlerClass.releaseMediaPlayer();
    }







    //RecyclerView related

    //Agregar la data al arraylist basado en la base de datos
    private void addDataToArrayList() {

        // Limpiar el ArrayList
        favoriteList.clear();

        // Crear el cursor.
        Cursor c = databaseHandler.getFavorites();

        // Checkear que descripción tiene el cursor.
        if (c.getCount() == 0) {
            Log.e(LOG_TAG, "Cursor vacio o fallo al convertir la data");
            // The list was just cleared, so for an empty cursor the size check below is false and
            // the closed cursor is not read again.
            c.close();
        }

        // Solo vuelve a llenar el cursor si tienen diferente tamaño.
        if (c.getCount() != favoriteList.size()) {

            // Convertir lo recibido por el cursor en Items, y guardarlo.
            while (c.moveToNext()) {

                // Column names must match the favorites table in DatabaseHandler. favoId holds the
                // raw resource id used to play and share the sound.
                String titulo = c.getString(c.getColumnIndex("favoName"));
                String subtitulo = c.getString(c.getColumnIndex("favoSub"));
                Integer soundID = c.getInt(c.getColumnIndex("favoId"));
                Item item = new Item(titulo, subtitulo, soundID);

                // Agregarlo a la lista.
                favoriteList.add(item);

                // Notificar al adapter que la data cambió.
                FavoriteAdapter.notifyDataSetChanged();
            }

            // Una vez que termina el loop, cerramos el cursor.
            c.close();
        }
    }

    //Menu de favorito
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.toolbar_menu_fav, menu);
        //Puesta en marcha de la lupa y su input
        MenuItem item = menu.findItem(R.id.action_search_fav);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(this);


        return super.onCreateOptionsMenu(menu);
    }

    //Métodos de Search
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    //Método que se llama al cambiar la letra del search
    @Override
    public boolean onQueryTextChange(String s) {
        // Both sides are lower-cased, so matching ignores case. An empty query matches every item
        // and restores the full list.
        String userInput = s.toLowerCase();
        List<Item> newList = new ArrayList<>();


        // Filtering always starts from favoriteList as loaded in onCreate, not from the rows
        // currently shown.
        for (Item item : favoriteList) {
            if (item.getTitulo().toLowerCase().contains(userInput) || item.getSubtitulo().toLowerCase().contains(userInput)) {
                newList.add(item);
            }
        }
        FavoriteAdapter.updateList(newList);
        return true;
    }






}
