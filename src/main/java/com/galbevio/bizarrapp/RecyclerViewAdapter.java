package com.galbevio.bizarrapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Used by both the main list and favorites. With favModifier true, unmarking a favorite also
 * removes its row.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>  {

    private ArrayList<Item> listItems;
    public boolean favModifier = false;
    /**
     * Counts taps on every row this adapter binds, not per row.
     */
    private Integer contador = 0;

    // Guarda las vistas de cada fila de la lista.
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView titulo, subtitulo;
        ImageView guardar, compartir, favorito;

        public ViewHolder (View itemView) {
            super(itemView);

            // FindViewbyID del layout donde se crea el holder.
            titulo = itemView.findViewById(R.id.titulo);
            subtitulo = itemView.findViewById(R.id.subtitulo);

            guardar = itemView.findViewById(R.id.save);
            compartir = itemView.findViewById(R.id.share);
            favorito = itemView.findViewById(R.id.fav);

        }
    }





    /**
     * Keeps the caller's list, not a copy, so the caller can fill it and then notify.
     */
    public RecyclerViewAdapter(ArrayList<Item> listItems) {

        this.listItems = listItems;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_lista, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Creamos un item para llamar a los datos que nos traemos desde lo que es el array.
        final Item item = listItems.get(position);

        // Obtenemos el ID del sonido del Item.
        final Integer soundID = item.getItemID();

        holder.titulo.setText(item.getTitulo());

        holder.subtitulo.setText(item.getSubtitulo());

        // Para el holder, vemos el estado de favorito para settearle la imagen.
        if (EventHandlerClass.isFavorite(holder.itemView, item)) {
            // isFavorite reads the database for every bound row, so recycled views get the right
            // icon.
            holder.favorito.setImageResource(R.drawable.ic_favorite_black_24dp);
        } else {
            holder.favorito.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }


        //EVENT HANDLERS


        // Tocar cada una de las filas va a reproducir el sonido.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Inicializamos el mediaplayer y pasamos los valores que queremos utilizar.
                EventHandlerClass.startMediaPlayer(v, soundID);

                //Conteo y Ads
                contador++;

                // The seventh counted tap shows an ad and resets the count. Share and favorite
                // taps also count, but only a row tap can show the ad.
                if(contador>6) {

                    //Ads
                    MainActivity.ShowAd();
                    contador = 0;
                }
            }

        });

        // Tocar el icono de guardar.
        holder.guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Guardamos los sonidos solo pasando los datos que queremos usar.
                EventHandlerClass.shareSound(v, item, false);

            }
        });

        // Tocar el icono de compartir.
        holder.compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Conteo
                contador++;

                //Compartir
                EventHandlerClass.shareSound(v, item, true);

            }
        });

        // Tocar el icono de favorito.
        holder.favorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Conteo
                contador++;

                // The icon shows the state after this tap. The check reads the stored state before
                // addFavorite runs at the end.
                if (!EventHandlerClass.isFavorite(v, item)) {
                    holder.favorito.setImageResource(R.drawable.ic_favorite_black_24dp);
                }
                else {
                    holder.favorito.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    if (favModifier) {
                        listItems.remove(holder.getAdapterPosition());
                        notifyItemRemoved(holder.getAdapterPosition());
                        // Removing the last favorite restarts the activity so its onCreate shows
                        // the empty-state views.
                        if (getItemCount() == 0) {

                            //Reinicia la actividad actual sin animación para refrescar la lista.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                                // Both branches cast to Activity, so the row must sit inside one.
                                Activity activity = (Activity) v.getContext();
                                Intent intent = activity.getIntent();
                                // Zero transitions on both finish and start, plus
                                // FLAG_ACTIVITY_NO_ANIMATION, make the restart look like an
                                // in-place refresh.
                                activity.overridePendingTransition(0, 0);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                activity.finish();
                                activity.overridePendingTransition(0, 0);
                                v.getContext().startActivity(intent);
                            }
                            else {
                                Activity activity = (Activity) v.getRootView().getContext();
                                Intent intent = activity.getIntent();
                                activity.overridePendingTransition(0, 0);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                activity.finish();
                                activity.overridePendingTransition(0, 0);
                                v.getContext().startActivity(intent);
                            }

                        }
                    }
                }
                EventHandlerClass.addFavorite(v, item);
            }
        });


    }

    // Toma el tamaño del array para que el RecyclerView sepa cuanto tamaño tiene que tener.
    @Override
    public int getItemCount() {

        return listItems.size();
    }

    //Este método es para el filter del search
    public void updateList(List<Item> newList){

        // Copies newList, so later removals by the favorite button change this copy, not
        // FavoriteActivity's list.
        listItems = new ArrayList<>();
        listItems.addAll(newList);
        notifyDataSetChanged();


    }
}
