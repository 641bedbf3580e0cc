/*
 * Keeps a local SQLite database with two tables: a catalogue of playable sounds (title, subtitle
 * and audio resource id) and the sounds the user marked as favorites. createSoundCollection fills
 * the catalogue from a fixed list and skips resource ids that are already stored.
 * getSoundCollection and getFavorites return cursors sorted by title for callers to read.
 * addFavorite toggles a sound in or out of the favorites, and updateFavorites matches each
 * favorite to a catalogue row by title and copies that row's resource id. appUpdate recreates the
 * catalogue table empty so it can be filled again.
 */
package com.galbevio.bizarrapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String LOG_TAG = "DATABASEHANDLER"; // Nombre para el log

    // Tabla para depositar los sonidos / vistas principales /

    private static final String MAIN_TABLE = "main_table"; // Id de la tabla
    /**
     * _id is the first column in both tables, which verification relies on when it reads column 0
     * of a match.
     */
    private static final String MAIN_ID = "_id"; // Id neumérico de fila (no pertenece al sonido inherentemente)
    private static final String MAIN_NAME = "soundName";  // Nombre del sonido
    private static final String MAIN_SUB = "soundSub"; // Subtítulo del sonido
    /**
     * The unique constraint stops a second catalogue row from carrying the same resource id.
     */
    private static final String MAIN_ITEM_ID = "soundId"; // Id numérico del recurso de audio

    // Tabla para depositar los favoritos
    private static final String FAVORITES_TABLE = "favorites_table"; // Id de la tabla
    private static final String FAVORITES_ID = "_id"; // Id numérico de fila (no pertenece al sonido inherentemente)
    private static final String FAVORITES_NAME = "favoName"; // Nombre del sonido favorito
    private static final String FAVORITES_SUB = "favoSub"; // Subtítulo del sonido favorito
    /**
     * This column has no unique constraint, so only the check in addFavorite keeps a sound from
     * being added twice.
     */
    private static final String FAVORITES_ITEM_ID = "favoId"; // Id numérico del recurso de audio

    // Basic Info
    private static final int DATABASE_VERSION = 1; // Si se hace un cambio en la bbdd, se debe reescribir el número de versión
    private static final String DATABASE_NAME = "favoritos.db"; // Nombre de la base de datos

    // Consulta SQL de creación para la tabla principal de sonidos
    private static final String SQL_CREATE_MAIN_TABLE = "CREATE TABLE IF NOT EXISTS " + MAIN_TABLE + "("
            + MAIN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MAIN_NAME + " TEXT, "
            + MAIN_SUB + " TEXT, "
            + MAIN_ITEM_ID + " INTEGER unique);";


    // Consulta SQL de creación para la tabla de los sonidos favoritos
    private static final String SQL_CREATE_FAVORITES_TABLE = "CREATE TABLE IF NOT EXISTS " + FAVORITES_TABLE + "("
            + FAVORITES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FAVORITES_NAME + " TEXT, "
            + FAVORITES_SUB + " TEXT, "
            + FAVORITES_ITEM_ID + " INTEGER);";


    /**
     * Nothing is opened here; onCreate runs on the first getReadableDatabase or
     * getWritableDatabase call that finds no database file.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(LOG_TAG, "La base de datos se inicializó correctamente: " + getDatabaseName());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use IF NOT EXISTS, so running onCreate again, as onUpgrade does, leaves
        // an existing favorites table and its rows untouched.
        try {
            db.execSQL(SQL_CREATE_MAIN_TABLE);
            db.execSQL(SQL_CREATE_FAVORITES_TABLE);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error al crear: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the catalogue is dropped, so favorites survive an upgrade and onCreate recreates
        // the empty catalogue beside them.
        db.execSQL("DROP TABLE IF EXISTS " + MAIN_TABLE);
        onCreate(db);
    }

    /**
     * Builds the fixed list of sounds and passes each one to putIntoMain. Entries whose resource
     * id is already in the table are skipped, so calling this again adds only the sounds missing
     * from the catalogue.
     */
    public void createSoundCollection(Context context) {
        // The length must equal the last index filled below plus one, here 93 + 1 = 94. An
        // unfilled slot would stay null and fail when putIntoMain reads its resource id.
        Item items[] = new Item[94];

        items[0] = new Item("Yo voy a 500", "Exodo", R.raw.quinientos);
        items[1] = new Item("Agachate y chupame el chot0", "Dase", R.raw.agachateychup);
        items[2] = new Item("Las bolas del oso", "Exodo", R.raw.bolasdeloso);
        items[3] = new Item("Solo le falta brillantinAHHGGGH", "Cacha", R.raw.brillantina);
        items[4] = new Item("Yo no paro hasta comermelo todo", "Katra", R.raw.comermelotodo);
        items[5] = new Item("Vos esta'ca porque sos de la organizacIÓN", "Dtoke", R.raw.dtkeorganizacion);
        items[6] = new Item("El duki viejo", "Duki (?", R.raw.eldukiviejo);
        items[7] = new Item("EXODIOS", "Bizarrap", R.raw.exodios);
        items[8] = new Item("EL campeonato ya me lo tengo que ir llevando", "Exodo", R.raw.exodocampeonato);
        items[9] = new Item("Acercate para esta chupar", "Exodo", R.raw.exodomate);
        items[10] = new Item("IIIIIIIIIIII I II IIIIIIIIIIII I II", "Bizarrap", R.raw.iiiii);
        items[11] = new Item("Intro COMBO LOCO", "Bizarrap", R.raw.intro);
        items[12] = new Item("Yo soy fan del biza", "Coscu", R.raw.kuzkibizarrap);
        items[13] = new Item("Bi bi bizarrap rap rap", "Wachin", R.raw.lambo);
        items[14] = new Item("Me levanto a buscar talento", "Klan", R.raw.mejorsigodurmiendo);
        items[15] = new Item("#mododiablo", "Duki", R.raw.mododiablo);
        items[16] = new Item("Picante mal", "Coscu", R.raw.picantemal);
        items[17] = new Item("PUT0 ESCUCHA", "Beatbox", R.raw.putoescucha);
        items[18] = new Item("Problema resolvido", "Trueno", R.raw.resolvido);
        items[19] = new Item("HHNGHIIIHGHIIIII", "Replik", R.raw.rugidoreplik);
        items[20] = new Item("Saludenme x fabor", "Bizarrap", R.raw.saludenmexfabor);
        items[21] = new Item("Y porque Exodo, se lo merece", "Chapu", R.raw.selomerece);
        items[22] = new Item("Son trompadas de Juan Medina", "Bizarrap", R.raw.sontrompadas);
        items[23] = new Item("Soy el Dase", "Dase", R.raw.soyeldase);
        items[24] = new Item("Soy khea bro", "Khea", R.raw.soykhea);
        items[25] = new Item("Traeme la copa Exodo", "Chapu", R.raw.traemelacopa);
        items[26] = new Item("Me manda mishiwashiwalshi ya me toca", "La Lourdes del Borro", R.raw.unaloca);
        items[27] = new Item("Señora usted es tarada", "Lykao", R.raw.ustedestarada);
        items[28] = new Item("Yo no le doy el gusto", "Wos", R.raw.yonoledoyelgusto);
        items[29] = new Item("Ahora me siento mejor", "Paulo", R.raw.ahoramesientomejor);
        items[30] = new Item("Aprende algo dinero", "MC Dinero", R.raw.aprendealgodinero);
        items[31] = new Item("El dinero es dinero", "MC Dinero", R.raw.eldineroesdinero);
        items[32] = new Item("Yo soy la monarquía española", "MC Dinero", R.raw.monarquiaespanola);
        items[33] = new Item("No hay error", "MC Dinero", R.raw.nohayerror);
        items[34] = new Item("Yo vine en un ovni, vos en una bondi", "Replik", R.raw.yovineenunovnivosenunabondi);
        items[35] = new Item("Te voy a bajar los... AH NO PARA", "Tuqu", R.raw.tevoyabajarlos);
        items[36] = new Item("Es una loca", "Khea", R.raw.esunaloca);
        items[37] = new Item("She don't give a fo", "Duki", R.raw.giveafo);
        items[38] = new Item("Loca (Versión sad)", "Khea", R.raw.locasad);
        items[39] = new Item("She don't give a fo (Versión flauta sad)", "Flauta", R.raw.shedonflauta);
        items[40] = new Item("Skereeee bye", "Khea", R.raw.skere);
        items[41] = new Item("Quien quiere ir a la escuela hoy loco", "Josecito", R.raw.viernes);
        items[42] = new Item("Eskeremix", "Bizarrap", R.raw.eskeremix);
        items[43] = new Item("Purpura Remix (Picky picky)", "Wos y Bizarrap", R.raw.purpura);
        items[44] = new Item("¿No se puede ser put0 una vez?", "Wachin", R.raw.putounavez);
        items[45] = new Item("Si te sentís sola", "La Lourdes del Borro", R.raw.sitesentissola);
        items[46] = new Item("Ya te respondo estoy rapeando", "Wachin", R.raw.yaterespondo);
        items[47] = new Item("Yo represento al hip-hop porque soy como ellos", "Force", R.raw.representohiphop);
        items[48] = new Item("Me caigo del escenario", "MKS", R.raw.caigodelescenario);
        items[49] = new Item("Subo dubstep sin copyright", "Bizarrap", R.raw.dubstepsincopirai);
        items[50] = new Item("Ya le como el nepe", "Force", R.raw.lecomoelnepe);
        items[51] = new Item("No es el Luna Park soy la luna parca", "Papo", R.raw.lunaparka);
        items[52] = new Item("Vos seguís cargando la pistola de balines Remix", "MKS y Bizarrap", R.raw.pistoladebalines);
        items[53] = new Item("Alto doble tempo", "Trueno", R.raw.altodoble);
        items[54] = new Item("Bizarrap ayudame por favor", "Bizarrap", R.raw.aiudamexfabor);
        items[55] = new Item("Bizarrap SAPE", "El Bananero", R.raw.bizasape);
        items[56] = new Item("Que tal esta noche en casa de loli", "Mactas", R.raw.casadeloli);
        items[57] = new Item("Esa es la actitud", "Bhavi", R.raw.esaeslaactitud);
        items[58] = new Item("Hola soy Mickey Mouse y ahora estamos en mi casa", "Exodo", R.raw.holasoymickey);
        items[59] = new Item("IUJUUU Kodi estoy lista para vos", "Klan", R.raw.iuuju);
        items[60] = new Item("Vengo en modo diablo", "Tinelli", R.raw.mododiablotinelli);
        items[61] = new Item("Nena rapera", "Nena", R.raw.nenarapera);
        items[62] = new Item("Que carajo es esto", "Bhavi", R.raw.quecarajoesesto);
        items[63] = new Item("Siempre hace lo mismo", "Coscu", R.raw.siemprehacelomismo);
        items[64] = new Item("SINKEREBAURE", "Emenem", R.raw.sinkerebaure);
        items[65] = new Item("SKEREEE", "Tinelli", R.raw.skeretinelli);
        items[66] = new Item("Skerry Remix", "Bizarrap", R.raw.skerryremix);
        items[67] = new Item("Skerry", "Mactas", R.raw.skerry);
        items[68] = new Item("SKERRY!!", "Mactas", R.raw.skerry2);
        items[69] = new Item("Taka Taka y ya gané Remix", "Ecko y Bizarrap", R.raw.takataka);
        items[70] = new Item("Tengo la habilidad en las nalgas", "Wachin", R.raw.nalgas);
        items[71] = new Item("Yo te cago a palos", "Nene", R.raw.yotecagoapalo);
        items[72] = new Item("Intro de Dani Remix", "Dani y Bizarrap", R.raw.daniremix);
        items[73] = new Item("Asaaa te asustaste", "Shair", R.raw.asaa);
        items[74] = new Item("Soy un boludo de mierda", "MKS", R.raw.boludodemierda);
        items[75] = new Item("Colegio, privado de topos que la escriben", "Dani", R.raw.colegiotopos);
        items[76] = new Item("Yo soy un duende porque donde piso traigo magia", "Luchito", R.raw.duende);
        items[77] = new Item("Me parece que te agarra hemorragia", "Luchito", R.raw.hemorragia);
        items[78] = new Item("KLAN KLAN suena la campana", "Klan", R.raw.klanklansuena);
        items[79] = new Item("La vieja confiable", "Papo", R.raw.laviejaconfiable);
        items[80] = new Item("Los cuernos que tiene se los metió la Joaqui", "Wos", R.raw.loscuernos);
        items[81] = new Item("Me quedan mejor a mí", "Genas", R.raw.mequedanmejor);
        items[82] = new Item("Voy a cojerme a tu chica hasta que diga ahora me siento mejor", "Paulo", R.raw.paulochica);
        items[83] = new Item("Y baby perdoname", "FMK y Bizarrap", R.raw.perdoname);
        items[84] = new Item("¿Vos te pensas que yo soy un quebrado?", "Quebradaso", R.raw.quebrado);
        items[85] = new Item("Suena la foca", "Kazik", R.raw.suenalafoca);
        items[86] = new Item("Tu solamente eres un tartamudo", "Nene", R.raw.tartamudo);
        items[87] = new Item("Una más y no jodemos más", "Klan", R.raw.unamas);
        items[88] = new Item("Una patada para Bizarrap", "Exodo", R.raw.unapatadaparabiza);
        items[89] = new Item("Tu vieja esta fuera de control", "Afrito", R.raw.viejafueradecontrol);
        items[90] = new Item("Wacho no me toques mas", "Duki", R.raw.wachonometoques);
        items[91] = new Item("DENSE CUENTA", "Dtoke", R.raw.densecuenta);
        items[92] = new Item("Y yo le agarro el micho", "Wachin", R.raw.micho);
        items[93] = new Item("Le entendí todo, yo tampoco", "Teorema", R.raw.yotampoco);



        for (Item item : items) {
            putIntoMain(item);
        }

    }

    /**
     * Reports whether any row of tableName has column equal to comparable. Both the catalogue and
     * favorites lookups go through here.
     */
    private boolean verification(SQLiteDatabase db, String tableName, String column, Integer comparable) {
        boolean isRepeated = false;

        Cursor cursor = null;

        try {
            // The Integer is joined into the SQL text as a number, so it compares directly against
            // the INTEGER column.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + column + " = " + comparable, null);

            // Toma el Id de la coincidencia sea encontrada, o devuelve -1 si ninguna está presente
            int id = -1;
            // Column 0 is _id, and AUTOINCREMENT ids start at 1. Any match therefore gives an id
            // above 0, while an empty result leaves -1. For example, a match on row 7 returns
            // true.
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }

            if (id > 0) {
                isRepeated = true;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isRepeated;


    }

    /**
     * Inserts one catalogue row unless its resource id is already present. The database is closed
     * after the insert attempt, and the next getWritableDatabase call reopens it.
     */
    private void putIntoMain(Item item) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Checking first means sounds that are already stored never reach the insert, so the
        // unique soundId constraint is not triggered for them.
        boolean result = verification(db, MAIN_TABLE, MAIN_ITEM_ID, item.getItemID());


        if (!result) {
            try {
                // El Id del recurso de audio no existe en la tabla; por lo que puede insertarse en la tabla de sonidos
                ContentValues values = new ContentValues();
                values.put(MAIN_NAME, item.getTitulo());
                values.put(MAIN_SUB, item.getSubtitulo());
                values.put(MAIN_ITEM_ID, item.getItemID());
                db.insert(MAIN_TABLE, null, values);

            } catch (Exception e) {
                Log.e(LOG_TAG, "(MAIN) No se pudo insertar el sonido: " + e.getMessage());
            } finally {
                db.close();
            }
        }
    }

    /**
     * The database is left open because the cursor reads from it. The caller must close the
     * cursor, and sorting by soundName lists sounds alphabetically by title.
     */
    public Cursor getSoundCollection() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("SELECT * FROM " + MAIN_TABLE + " ORDER BY " + MAIN_NAME, null);
    }

    /**
     * Opens the database only for this lookup and closes it before returning the result.
     */
    public Boolean isFavorite(Item sound) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean isFavo = verification(db, FAVORITES_TABLE, FAVORITES_ITEM_ID, sound.getItemID());
        db.close();
        return isFavo;
    }

    /**
     * Works as a toggle: a sound not yet in favorites is inserted, and a sound already there is
     * deleted.
     */
    public void addFavorite(Item sound) {

        SQLiteDatabase db = this.getWritableDatabase();
        boolean isFavo = verification(db, FAVORITES_TABLE, FAVORITES_ITEM_ID, sound.getItemID());

        if (!isFavo) {
            try {
                ContentValues values = new ContentValues();
                values.put(FAVORITES_NAME, sound.getTitulo());
                values.put(FAVORITES_SUB, sound.getSubtitulo());
                values.put(FAVORITES_ITEM_ID, sound.getItemID());
                db.insert(FAVORITES_TABLE, null, values);
            } catch (Exception e) {
                Log.e(LOG_TAG, "(FAVORITES) No se pudo insertar el sonido: " + e.getMessage());
            } finally {
                db.close();
            }
        } else if (verification(db, FAVORITES_TABLE, FAVORITES_ITEM_ID, sound.getItemID())) {
            try {
                // The delete matches on favoId, so it removes every favorite row that carries this
                // resource id.
                db.delete(FAVORITES_TABLE, FAVORITES_ITEM_ID + " = " + sound.getItemID(), null);
            } catch (Exception e) {
                Log.e(LOG_TAG, "(FAVORITES) Error al remover el sonido desde la mainview: " + e.getMessage());
            } finally {
                db.close();
            }
        }
    }

    /**
     * As with getSoundCollection, the caller owns the cursor and must close it; rows are ordered
     * by favorite title.
     */
    public Cursor getFavorites() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("SELECT * FROM " + FAVORITES_TABLE + " ORDER BY " + FAVORITES_NAME, null);

    }

    /**
     * Realigns favorites with the catalogue after it has been refilled. For each favorite, the
     * catalogue row with the same title supplies the resource id to store. Audio resource ids are
     * generated when the app is built and can differ between builds, so titles are the value the
     * two tables share across versions.
     */
    public void updateFavorites() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor mainCursor;
            Cursor favoCursor = db.rawQuery("SELECT * FROM " + FAVORITES_TABLE, null);

            if (favoCursor.getCount() == 0) {
                Log.d(LOG_TAG, "El cursor esta vacio o no se pudo convertir la data");
                favoCursor.close();
            }

            while (favoCursor.moveToNext()) {
                String fName = favoCursor.getString(favoCursor.getColumnIndex(FAVORITES_NAME));
                // The title is passed as a bound argument, so every character in it is matched
                // literally instead of being read as SQL.
                mainCursor = db.rawQuery("SELECT * FROM " + MAIN_TABLE + " WHERE " + MAIN_NAME + " = ?", new String[]{fName});
                Log.d(LOG_TAG, "Trabajando en: " + fName);
                // A favorite whose title is no longer in the catalogue keeps its old resource id
                // and is skipped.
                if (mainCursor.getCount() == 0) {
                    Log.d(LOG_TAG, "El cursor esta vacio o no se pudo convertir la data (while)");
                    mainCursor.close();
                    continue;
                }
                mainCursor.moveToFirst();

                int favoItemId = favoCursor.getInt(favoCursor.getColumnIndex(FAVORITES_ITEM_ID));
                int mainItemId = mainCursor.getInt(mainCursor.getColumnIndex(MAIN_ITEM_ID));

                // Only differing ids are written. For example, a favorite stored with id 100 whose
                // title now maps to 120 becomes 120. The update matches on favoName, so every
                // favorite row with that title changes.
                if (favoItemId != mainItemId) {
                    ContentValues values = new ContentValues();
                    values.put(FAVORITES_ITEM_ID, mainCursor.getInt(mainCursor.getColumnIndex(MAIN_ITEM_ID)));
                    db.update(FAVORITES_TABLE, values, FAVORITES_NAME + " = ?", new String[]{fName});

                }
                mainCursor.close();
            }
            favoCursor.close();

        } catch (Exception e) {
            Log.e(LOG_TAG, "No se pudieron actualizar los favoritos: " + e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Drops and recreates only the catalogue table, which stays empty until createSoundCollection
     * fills it again. Favorites are kept so updateFavorites can match them to the new rows by
     * title.
     */
    public void appUpdate() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + MAIN_TABLE);
            db.execSQL(SQL_CREATE_MAIN_TABLE);
            db.close();
        } catch (Exception e) {
            // A failure is only logged, so the catalogue may keep its old rows or be left without
            // a table, depending on which statement failed.
            Log.e(LOG_TAG, "No se pudo actualizar la tabla principal despues de una actualización de la app: " + e.getMessage());
        }

    }
}
