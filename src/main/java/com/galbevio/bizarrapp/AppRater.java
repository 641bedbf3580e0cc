/*
 * Decides on each app start whether to ask the user to rate the app. It keeps a launch counter,
 * the time of the first launch and an opt-out flag in the private "apprater" preferences.
 * app_launched is meant to run once per launch: it updates these values and, once both thresholds
 * are met, passes its editor to showRateDialog. Two of the dialog's buttons set the opt-out flag,
 * while "Más tarde" wipes every stored value so counting starts over.
 */
package com.galbevio.bizarrapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

public class AppRater {
    private final static String APP_PNAME = "com.galbevio.bizarrapp";
    private final static int DAYS_UNTIL_PROMPT = 1;
    /**
     * The fourth launch is the first one that can show the dialog, and only if a full day has also
     * passed.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 4;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Increment the launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch is recorded yet, as after install or after the
        // preferences were cleared, so the current time starts the waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        // Show dialog if a day has passed since first launch and the app was launched at least 4 times
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The int product 1*24*60*60*1000 is 86,400,000 ms, one day. With a first launch at
            // time T, a fourth launch at T plus 25 hours shows the dialog. At T plus 23 hours it
            // does not, and the next launch checks again.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(context, editor);
            }
        }
        // show() does not block, so this commit saves the counter and first-launch time before the
        // user answers. A button click later commits again through the same editor.
        editor.commit();
    }


    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);


        builder.setTitle("¡Calificá la app!");

        builder.setMessage("Si SOS FAN DEL BIZA, FAN DEL BIZA, FAN DE BIZARRAP y te gusto la app no seas rancio y calificala toda de rucula para que no paren de salir remix \uD83D\uDD25");
        builder.setPositiveButton("De ruta", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "No se encontró una tienda de apps", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("Más tarde", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (editor != null) {
                    // Clearing every key resets launch_count and date_firstlaunch to their
                    // defaults, so the prompt can return only after four more launches and another
                    // day.
                    editor.clear().commit(); // clear() -> borra los datos para que puedda volver a lanzar el diálogo pero commit() -> aplica dichos cambios y la opción de retrasar la calificación se activa
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("ndeeeaah", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }



    }
