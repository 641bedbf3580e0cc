/*
 * Plays, saves and shares the app's raw sound resources and records favorites, through static
 * helpers called from the list rows. A single static MediaPlayer is shared by all callers:
 * startMediaPlayer frees the previous player before starting the next, and releaseMediaPlayer
 * frees it when a screen is destroyed. shareSound copies the raw resource named by an Item's ID to
 * an mp3 file in a BizarrAPP folder on external storage. It then either registers that file in
 * MediaStore and opens a send chooser, or shows a dialog whose choice goes to changeSystemAudio,
 * which registers the file with ringtone, notification or alarm flags and makes it the system
 * default. Favorite checks and updates go through a DatabaseHandler built from the view's context
 * on each call.
 */
package com.galbevio.bizarrapp;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds only static state and static methods, so every screen that uses it shares the same player.
 */
public class EventHandlerClass {


    /**
     * Null before the first sound and after releaseMediaPlayer; otherwise the player most recently
     * created by startMediaPlayer.
     */
    private static MediaPlayer mp;
    /**
     * Overwritten on each shareSound, addFavorite and isFavorite call with a new handler built
     * from the calling view's context.
     */
    private static DatabaseHandler databaseHandler;
    private static final String LOG_TAG = "EVENTHANDLER";


    /**
     * ringID is a raw resource ID taken from Item.getItemID; a null ID does nothing and leaves any
     * current sound playing.
     */
    public static void startMediaPlayer(View v, Integer ringID) {

        // Si hay un sonido indicado, reinicia el mediaplayer y lo reproduce.
        if (ringID != null) {
            try {
                // Releasing the previous player first means a new tap cuts off the current sound
                // instead of overlapping it.
                if (mp != null){
                    mp.release();
                }

                // Seleccionar el ringtone correspondiente a la ringID
                mp = MediaPlayer.create(v.getContext(), ringID);

                // MediaPlayer.create returns null when it can't prepare the resource, so the call
                // here then throws and is caught below, leaving mp null.
                mp.start();

            } catch (Exception e) {
                // The failure is only logged; the caller gets no signal that nothing is playing.
                Log.e(LOG_TAG, "No se pudo inicializar el MediaPlayer:" + e.getMessage());
            }
        }
    }

    /**
     * Nulling the field keeps startMediaPlayer from releasing the same player twice.
     */
    public static void releaseMediaPlayer() {
        if (mp != null) {
            mp.release();
            mp = null;
        }

    }

    // Acá es donde se guardan los mp3 y se comparten.
    public static void shareSound(final View v, Item item, Boolean share) {

        // The title becomes the file name as is, so items with equal titles write to the same
        // file, e.g. title "Hola" gives "Hola.mp3".
        final String mp3Filename = item.getTitulo() + ".mp3";

        databaseHandler = new DatabaseHandler(v.getContext());

        // Mediante la API de Android, obtiene la ruta al directorio donde se guardan mp3.
        File filepath;
        // Below KITKAT the app's own external files directory is used; from KITKAT on, the root of
        // shared external storage. Both get the BizarrAPP subfolder below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            filepath = v.getContext().getExternalFilesDir("/");
        }else{
            filepath = Environment.getExternalStorageDirectory();
        }

        // (En base al filepath) Crea una ruta al subdirectorio "BizarrAPP" que se va a usar para guardar los sonidos.
        File bziDir = new File (filepath.getAbsolutePath() + "/BizarrAPP/" );
        // Crea el subdirectorio a partir de la ruta del bziDir.
        bziDir.mkdirs();
        // (En base al bziDir y el mp3Filename) Obtiene la ruta donde se va a guardar el archivo. Nada más.
        final File outFile = new File(bziDir, mp3Filename);

        // Abre el sonido entrante como un recurso de raw.
        InputStream rawStream = v.getContext().getResources().openRawResource(item.getItemID());
        // Starts as null so the finally block can tell whether an output stream was ever opened.
        OutputStream myOutPut = null;

        try {
            Log.i(LOG_TAG,"Guardando sonido: "+ item.getTitulo());
            // If the folder couldn't be created or isn't writable, opening the file throws an
            // IOException, so the catch below reports it and the method returns.
            myOutPut = new FileOutputStream(outFile);

            // Transfiere los bytes desde el InputStream hacia el OutputStream.
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, and only the first length bytes of each chunk are
            // written, e.g. a 2500-byte sound is written as 1024 + 1024 + 452.
            while ((length = rawStream.read(buffer, 0, buffer.length)) != -1) {
                myOutPut.write(buffer, 0, length);
            }

            //Cierra el inputstream y outputstream.
            rawStream.close();
            myOutPut.close();


        } catch (IOException e) {
            // A failed copy is neither shared nor set as a system sound.
            Log.e(LOG_TAG, "Error al guardar el archivo: "+ e.getMessage());
            Toast.makeText(v.getContext(), "No se pudo guardar el sonido", Toast.LENGTH_LONG).show();
            // The finally block still runs before this return, closing whatever streams were
            // opened.
            return;
        } finally {
            try {
                // Runs on the success path as well, so after a good copy both streams are closed a
                // second time here.
                rawStream.close();
                if (myOutPut != null) {
                    myOutPut.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "No se pudo cerrar el archivo: "+ e.getMessage());
            }
        }

        // Si el argumento "share" es verdadero, quiere decir que toco el botón de compartir, por eso tenemos que crear el chooser.
        if (share){

            // Registra el archivo en la tabla de MediaStore y comparte el Uri que devuelve insert.
            try {
                // Both branches build the same MediaStore row and share its Uri; they differ only
                // in whether the inserted Uri is kept in a local before going into the intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                    ContentValues content = new ContentValues();
                    content.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
                    content.put(MediaStore.MediaColumns.TITLE, mp3Filename);
                    content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath());
                    // Deleting any row with the same DATA path first keeps repeated shares of one
                    // sound from piling up duplicate MediaStore rows; insert then returns the new
                    // row's Uri.
                    v.getContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{outFile.getAbsolutePath()});
                    Uri myUri = v.getContext().getContentResolver().insert(uri, content);



                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                    shareIntent.setType("audio/*");
                    v.getContext().startActivity(Intent.createChooser(shareIntent, "Elegí como compartir este audio"));

                }
                else{
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    ContentValues content = new ContentValues();

                    content.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
                    content.put(MediaStore.MediaColumns.TITLE, mp3Filename);
                    content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath());
                    v.getContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{outFile.getAbsolutePath()});
                    shareIntent.putExtra(Intent.EXTRA_STREAM, v.getContext().getContentResolver().insert(uri,content));
                    shareIntent.setType("audio/*");

                    // Le pedimos al sistema que abra un chooser para elegir que app abre el intent.
                    v.getContext().startActivity(Intent.createChooser(shareIntent, "Elegí como compartir este audio"));
                }
            } catch (Exception e) {
                // MediaStore or chooser failures are only logged, with no message shown to the
                // user.
                Log.e(LOG_TAG, "No se pudo compartir el sonido: "+ e.getMessage());
            }
        }

        // Si el argumento "share" es falso, quiere decir que tocó el botón de guardar.
        else{
            // Both branches offer the same three options and route them the same way; only the
            // dialog theme depends on the platform version.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("Ponete este sonido de...");
                CharSequence[] options = {"Tono de llamada", "Notificación", "Alarma"};
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // which is the index into options: 0 ringtone, 1 notification, 2 alarm,
                        // passed on as tipo 1, 2 and 3.
                        switch (which) {

                            case 0:
                                // RingtoneManager.TYPE_RINGTONE and TYPE_NOTIFICATION are 1 and 2,
                                // matching tipo; the alarm case passes the literal 3 because
                                // TYPE_ALARM is 4 and would match no case in changeSystemAudio.
                                changeSystemAudio(v, mp3Filename, outFile, RingtoneManager.TYPE_RINGTONE);
                                MainActivity.ShowAd();
                                break;

                            case 1:
                                changeSystemAudio(v, mp3Filename, outFile, RingtoneManager.TYPE_NOTIFICATION);
                                MainActivity.ShowAd();
                                break;

                            case 2:
                                changeSystemAudio(v, mp3Filename, outFile, 3);
                                MainActivity.ShowAd();
                                break;
                        }
                    }
                });
                // The built dialog is discarded; show() creates and displays its own.
                builder.create();
                builder.show();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setTitle("Ponete este sonido de...");
                CharSequence[] options = {"Tono de llamada", "Notificación", "Alarma"};
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {

                            case 0:
                                changeSystemAudio(v, mp3Filename, outFile, RingtoneManager.TYPE_RINGTONE);
                                MainActivity.ShowAd();
                                break;

                            case 1:
                                changeSystemAudio(v, mp3Filename, outFile, RingtoneManager.TYPE_NOTIFICATION);
                                MainActivity.ShowAd();
                                break;

                            case 2:
                                changeSystemAudio(v, mp3Filename, outFile, 3);
                                MainActivity.ShowAd();
                                break;
                        }

                    }
                });
                builder.create();
                builder.show();
            }
        }
    }


    // tipo: 1 = tono de llamada, 2 = notificación, 3 = alarma.
    private static void changeSystemAudio(View v, String mp3Filename, File outFile, int tipo) {

        try
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, mp3Filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

            // Exactly one of the three flags ends up true; a tipo outside 1 to 3 sets none of them
            // and the second switch sets no default.
            switch(tipo){
                case 1:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case 2:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case 3:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    break;
            }

            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath());
            // Removing any existing row for this path before inserting means picking the same
            // sound again replaces its entry instead of duplicating it.
            v.getContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{outFile.getAbsolutePath()});

            Uri newUri = v.getContext().getContentResolver().insert(uri, values);
            // Picks both the RingtoneManager type and the toast text from tipo; tipo 3 maps to
            // TYPE_ALARM.
            switch(tipo){
                case 1:
                    // On platforms where changing system settings needs a user grant, a missing
                    // grant makes this throw, and the catch below only logs it with no toast.
                    RingtoneManager.setActualDefaultRingtoneUri(v.getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                    Toast.makeText(v.getContext(), "¡Ahora ese audio es tu nuevo tono de llamada!", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    RingtoneManager.setActualDefaultRingtoneUri(v.getContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                    Toast.makeText(v.getContext(), "¡Ahora ese audio es tu nuevo sonido de notificación!", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    RingtoneManager.setActualDefaultRingtoneUri(v.getContext(), RingtoneManager.TYPE_ALARM, newUri);
                    Toast.makeText(v.getContext(), "¡Ahora ese audio es tu nueva alarma!", Toast.LENGTH_LONG).show();
                    break;
            }

        } catch (Exception e)
        {
            Log.e(LOG_TAG, "No se pudo guardar como audio del sistema: "+ e.getMessage());
        }

    }

    /**
     * The adapter calls this on every favorite-icon tap, after checking isFavorite, so what a tap
     * does to the stored favorite is decided inside DatabaseHandler.addFavorite.
     */
    public static void addFavorite(View v, Item item) {

        databaseHandler = new DatabaseHandler(v.getContext());
        databaseHandler.addFavorite(item);
    }

    /**
     * Called from onBindViewHolder for every bound row, so each bind builds a new DatabaseHandler
     * and runs one lookup; the result is true or false, never null.
     */
    public static Boolean isFavorite(View v, Item item) {
        databaseHandler = new DatabaseHandler(v.getContext());
        if(databaseHandler.isFavorite(item)){
            return true;
        }
        return false;
    }
}
