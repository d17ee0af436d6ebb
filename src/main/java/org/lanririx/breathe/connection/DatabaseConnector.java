/*
 * Manages the app's SQLite database "smoke". A single shared helper instance makes sure the file
 * exists by copying an asset of the same name over a freshly created empty database, opens it into
 * the db field, runs raw queries through get, and brings tables and seed rows forward step by
 * step. The schema level is not tracked through SQLiteOpenHelper versioning. It is tracked by an
 * integer "dbversion" in shared preferences, which checkUpdate advances from 1 up to 7 one
 * migration at a time. The migrations and addTrophy all work on the db field, so it must first be
 * set by openDataBase or setDb.
 */
package org.lanririx.breathe.connection;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.lanririx.breathe.TipData;
import org.lanririx.breathe.data.AccountStatsItem;
import org.lanririx.breathe.data.CalendarItem;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.NotificationData;
import org.lanririx.breathe.data.SmokeItem;
import org.lanririx.breathe.data.StatsItem;
import org.lanririx.breathe.setup.TrophyItem;

public class DatabaseConnector extends SQLiteOpenHelper {
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static DatabaseConnector connector;
    /**
     * Matches the last dbversion value checkUpdate stores; it is not passed to the helper, whose
     * super call uses version 1.
     */
    public final static int version = 7;
    /**
     * Static directory of the database file; the constructor overwrites it with the dbpath it is
     * given, and checkDataBase and copyDataBase read it.
     */
    public static String DB_PATH = "/data/data/org.selrador.breathe/databases/";
    /**
     * Serves both as the file name inside the databases directory and as the asset name that
     * copyDataBase reads.
     */
    private static String DB_NAME = "smoke";
    /**
     * Connection used by get, the migrations and addTrophy; it is assigned by openDataBase or
     * setDb and closed in close.
     */
    public SQLiteDatabase db;
    private final Context myContext;

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    /**
     * The helper receives the application context and dbpath plus DB_NAME as its file name, while
     * myContext keeps the context passed in; being private, instances come only from getInstance.
     */
    private DatabaseConnector(Context context, String dbpath) {
        super(context.getApplicationContext(), dbpath + DB_NAME, null, 1);
        DB_PATH = dbpath;
        this.myContext = context;
        Log.e("dbtest", "bestandenreloaded3.0");
    }

    /**
     * Later calls return the first instance and ignore both arguments, so the dbpath of the first
     * call decides DB_PATH for the whole process.
     */
    public static DatabaseConnector getInstance(Context ctx, String dbpath) {
        if (connector == null) {
            connector = new DatabaseConnector(ctx, dbpath);
        }
        return connector;
    }

    public void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();
        if (dbExist) {
            //do nothing - database already exist
        } else {
            //By calling this method and empty database will be created into the default system path of your application so we are going to be able to overwrite that database with our database.
            Log.e("dbtest", "beforeReadableDB");
            // Opening through the helper creates an empty database file at the helper's path,
            // together with its directory, before copyDataBase writes the asset over it; onCreate
            // is empty, so no tables are made here.
            SQLiteDatabase db_Read = this.getReadableDatabase();
            Log.e("dbtest", "after");
            db_Read.close();
            try {
                copyDataBase();
            } catch (IOException e) {
                // An IOException from the copy becomes an Error, so it does not surface as the
                // declared IOException; the empty file made above stays, and a later checkDataBase
                // opens it and skips the copy.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            // Opening read-write throws SQLiteException when the file is missing, which leaves
            // checkDB null; other exception types pass up to createDataBase.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            //database does't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        // True only when the open succeeded; the handle is closed first, so the check holds
        // nothing open.
        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring ByteStream.
     */
    private void copyDataBase() throws IOException {
        Log.e("dbtest", "copy");
        Log.e("dbtest", "myContext.getApplicationContext().getAssets() " + myContext.getApplicationContext().getAssets());
        // Open your local db as the input stream
        InputStream myInput = myContext.getApplicationContext().getAssets().open(DB_NAME);
        String outFileName;
        // Build.VERSION.SDK is the API level as a string; from level 7 on the output goes to
        // DB_PATH, below that to a databases directory built from the package name.
        if (Integer.parseInt(Build.VERSION.SDK) >= 7)
            outFileName = DB_PATH + DB_NAME;
        else {
            String packagename = myContext.getApplicationContext().getPackageName();
            String path = "/data/data/" + packagename + "/databases/";
            outFileName = path + DB_NAME;
        }
        Log.e("dbtest", "outFileName " + outFileName);
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop; only length bytes of each chunk
        // of at most 1024 are written, so a short last chunk is copied exactly.
        while ((length = myInput.read(buffer)) > 0) {
            Log.e("dbtest", "writing DB: " + length);
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Builds the path from the package name, not from DB_PATH, and keeps the handle in db; an open
     * failure throws SQLException to the caller.
     */
    public void openDataBase() throws SQLException {
        String packagename = myContext.getApplicationContext().getPackageName();
        String path = "/data/data/" + packagename + "/databases/";
        db = SQLiteDatabase.openDatabase(path + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        // db is a separate handle from the one the helper manages, so it is closed before the
        // helper closes its own.
        if (db != null)
            db.close();
        super.close();
    }

    /**
     * Left empty because the tables come from the copied asset and later changes come from
     * checkUpdate.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Never reached through version changes here; migrations run in checkUpdate against the
     * preference counter.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns a cursor already moved to its first row; on an empty result moveToFirst just returns
     * false and the cursor is still returned. When db is null, rawQuery throws, the database is
     * reopened and the query is retried once, and any new exception goes to the caller. Any other
     * failure returns null.
     */
    public Cursor get(String statement) {

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(statement, null);
            cursor.moveToFirst();
        } catch (Exception e) {
            if (db == null) {
                Log.e("getCursor", "DB is null, trying to reopen it:");
                openDataBase();
                cursor = db.rawQuery(statement, null);
                cursor.moveToFirst();
            }
        }

        return cursor;
    }

    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Each block reads dbversion again, so one call runs every pending step in order: a stored 4
     * runs version 5 and stores 5, then the next block sees 5 and runs version 6, and so on up to
     * 7. A missing key counts as 1. When a step fails the counter stays, the later blocks find no
     * match, and the next call retries from that step; failing at version 3 leaves 2 and skips 4
     * through 7.
     */
    public void checkUpdate() {
        SharedPreferences settings = myContext.getSharedPreferences("WutPreferences", 0);
        int currv = settings.getInt("dbversion", 1);
        if (currv == 1) {
            if (updateToDbVersion2()) {
                //update successfull
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("dbversion", 2);
                // Committing updates the stored value that the next block's getInt reads back.
                editor.commit();
            } else {
                Log.e("DatabaseUPDATE_1_2", "Failed to update to new database structure");
                //failed, throw some error?
            }
        }
        if (settings.getInt("dbversion", 1) == 2) {
            if (updateToDbVersion3()) {
                //update successfull
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("dbversion", 3);
                editor.commit();
            } else {

                Log.e("DatabaseUPDATE_1_2", "Failed to update to new database structure");
                //failed, throw some error?
            }
        }
        if (settings.getInt("dbversion", 1) == 3) {
            if (updateToDbVersion4()) {
                //update successfull
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("dbversion", 4);
                editor.commit();
            } else {

                Log.e("DatabaseUPDATE_1_2", "Failed to update to new database structure");
                //failed, throw some error?
            }
        }
        if (settings.getInt("dbversion", 1) == 4) {
            if (updateToDbVersion5()) {
                //update successfull
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("dbversion", 5);
                editor.commit();
            } else {
                Log.e("DatabaseUPDATE_4_5", "Failed to update to new database structure");
                //failed, throw some error?
            }
        }
        if (settings.getInt("dbversion", 1) == 5) {
            if (updateToDbVersion6()) {
                //update successfull
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("dbversion", 6);
                editor.commit();
            } else {
                Log.e("DatabaseUPDATE_5_6", "Failed to update to new database structure");
                //failed, throw some error?
            }
        }
        if (settings.getInt("dbversion", 1) == 6) {
            if (updateToDbVersion7()) {
                //update successfull
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("dbversion", 7);
                editor.commit();
            } else {
                Log.e("DatabaseUPDATE_6_7", "Failed to update to new database structure");
                //failed, throw some error?
            }
        }
    }

    private boolean updateToDbVersion3() {
        boolean success = true;
        try {
            // Adds column msgp100 to ms, with 0 in existing rows; if the column already exists
            // SQLite rejects the ALTER and the step reports failure.
            db.execSQL("ALTER TABLE ms ADD COLUMN msgp100 INTEGER DEFAULT 0");
        } catch (Exception e) {
            Log.e("updateToDbVersion2", e.getMessage());
            success = false;
        }
        return success;
    }

    /*
     * 7) notificationtable create
     */
    private boolean updateToDbVersion7() {
        boolean success = true;
        try {
            // Both creates use if not exists, so running them again does not fail on tables that
            // are already there.
            String notifi = "CREATE TABLE if not exists notifications (\n notificationid INTEGER PRIMARY KEY AUTOINCREMENT,\n title TEXT NOT NULL,\n type TEXT NOT NULL,\n username TEXT,\n tipuser TEXT,\n challengename TEXT,\n challengeid BIGINT,\n tipid BIGINT,\n authorid BIGINT,\n friendid BIGINT,\n seen INTEGER NOT NULL,\n content TEXT NOT NULL,\n metadata TEXT NOT NULL,\n time BIGINT NOT NUll);";
            db.execSQL(notifi);
            String order = "CREATE TABLE if not exists dashboardorder (\n itemid INTEGER PRIMARY KEY AUTOINCREMENT,\n itemname TEXT NOT NULL,\n pos INTEGER NOT NULL,\n visible INTEGER DEFAULT 1\n);";
            db.execSQL(order);

            //ugly fileinit of second dbasetable
            insertDashboardItem(SmokeItem.class.getName(), 0);
            insertDashboardItem(NotificationData.class.getName(), 1);
            insertDashboardItem(CalendarItem.class.getName(), 2);
            insertDashboardItem(StatsItem.class.getName(), 3);
            insertDashboardItem(TrophyItem.class.getName(), 4);
            insertDashboardItem(AccountStatsItem.class.getName(), 5);
            insertDashboardItem(TipData.class.getName(), 6);
            insertDashboardItem(Challenge.class.getName(), 7);
        } catch (Exception e) {
            Log.e("updateToDbVersion7", e.getMessage());
            success = false;
        }
        return success;
    }


    /**
     * Unlike addTrophy, no lookup comes first, so every call adds a row. SQLiteDatabase.insert
     * reports failure by returning -1 rather than throwing, so a failed insert does not fail the
     * step.
     */
    private void insertDashboardItem(String name, int i) {
        ContentValues iv = new ContentValues();

        iv.put("itemname", name);
        iv.put("pos", i);

        db.insert("dashboardorder", null, iv);
        System.out.println("t");
    }

    /*
	 * 6) create helphistory table
	 */
    private boolean updateToDbVersion6() {
        boolean success = true;
        try {
            // The if not exists clause lets this step succeed when helphistory is already present.
            String createHelpHistory = "CREATE TABLE if not exists helphistory (\n helpid INTEGER PRIMARY KEY AUTOINCREMENT,\n query text NOT NULL,\n time BIGINT NOT NUll);";
            db.execSQL(createHelpHistory);
        } catch (Exception e) {
            Log.e("updateToDbVersion6", e.getMessage());
            success = false;
        }
        return success;
    }


    /*
     * 5) add new trophies for rate/comment/post counts
     */
    private boolean updateToDbVersion5() {
        boolean success = true;
        try {
            ContentValues iv = new ContentValues();
            // Fifteen trophies for each mslang value, 1 and 49, with the same thresholds and with
            // types 6, 7 and 8. addTrophy skips any name that already exists for that mslang, so a
            // retry adds only the missing ones.
            addTrophy("RATECOUNT >= 10", "10 posts rated", 6, 1);
            addTrophy("RATECOUNT >= 50", "50 posts rated", 6, 1);
            addTrophy("RATECOUNT >= 100", "100 posts rated", 6, 1);
            addTrophy("RATECOUNT >= 500", "500 posts rated", 6, 1);
            addTrophy("RATECOUNT >= 1000", "1000 posts rated", 6, 1);
            addTrophy("COMMENTCOUNT >= 5", "5 comments created", 7, 1);
            addTrophy("COMMENTCOUNT >= 25", "25 comments created", 7, 1);
            addTrophy("COMMENTCOUNT >= 50", "50 comments created", 7, 1);
            addTrophy("COMMENTCOUNT >= 100", "100 comments created", 7, 1);
            addTrophy("COMMENTCOUNT >= 500", "500 comments created", 7, 1);
            addTrophy("POSTCOUNT >= 5", "5 posts created", 8, 1);
            addTrophy("POSTCOUNT >= 25", "25 posts created", 8, 1);
            addTrophy("POSTCOUNT >= 50", "50 posts created", 8, 1);
            addTrophy("POSTCOUNT >= 100", "100 posts created", 8, 1);
            addTrophy("POSTCOUNT >= 500", "500 posts created", 8, 1);

            addTrophy("RATECOUNT >= 10", "10 Tipps bewertet", 6, 49);
            addTrophy("RATECOUNT >= 50", "50 Tipps bewertet", 6, 49);
            addTrophy("RATECOUNT >= 100", "100 Tipps bewertet", 6, 49);
            addTrophy("RATECOUNT >= 500", "500 Tipps bewertet", 6, 49);
            addTrophy("RATECOUNT >= 1000", "1000 Tipps bewertet", 6, 49);
            addTrophy("COMMENTCOUNT >= 5", "5 Kommentare erstellt", 7, 49);
            addTrophy("COMMENTCOUNT >= 25", "25 Kommentare erstellt", 7, 49);
            addTrophy("COMMENTCOUNT >= 50", "50 Kommentare erstellt", 7, 49);
            addTrophy("COMMENTCOUNT >= 100", "100 Kommentare erstellt", 7, 49);
            addTrophy("COMMENTCOUNT >= 500", "500 Kommentare erstellt", 7, 49);
            addTrophy("POSTCOUNT >= 5", "5 Tipps erstellt", 8, 49);
            addTrophy("POSTCOUNT >= 25", "25 Tipps erstellt", 8, 49);
            addTrophy("POSTCOUNT >= 50", "50 Tipps erstellt", 8, 49);
            addTrophy("POSTCOUNT >= 100", "100 Tipps erstellt", 8, 49);
            addTrophy("POSTCOUNT >= 500", "500 Tipps erstellt", 8, 49);
        } catch (Exception e) {
            Log.e("updateToDbVersion5", e.getMessage());
            success = false;
        }
        return success;
    }

    private boolean updateToDbVersion4() {
        boolean success = true;
        try {
            ContentValues iv = new ContentValues();
            iv.put("msname", "format(525600) Zeit gespart");
            iv.put("msval", "TIMESAVED >= 525600");
            // Renames the row named format(483840) Zeit gespart and moves its threshold to
            // TIMESAVED >= 525600; on a rerun that name no longer exists and zero rows change.
            db.update("ms", iv, "msname=?", new String[]{"format(483840) Zeit gespart"});

            // Each call rewrites every ms row whose msval equals the old threshold, in any mslang.
            // No new threshold equals a later old one, so the calls do not chain, and a rerun
            // matches nothing.
            updateHealthTimes("TIMESAVED >= 1209600", "TIMESAVED >= 282240");
            updateHealthTimes("TIMESAVED >= 2592000", "TIMESAVED >= 302400");
            updateHealthTimes("TIMESAVED >= 10368000", "TIMESAVED >= 403200");
            updateHealthTimes("TIMESAVED >= 31104000", "TIMESAVED >= 525600");
            updateHealthTimes("TIMESAVED >= 155520000", "TIMESAVED >= 2628000");
            updateHealthTimes("TIMESAVED >= 311040000", "TIMESAVED >= 5256000");
            updateHealthTimes("TIMESAVED >= 466560000", "TIMESAVED >= 7884000");
            //favoritetips database
            String cr = "create table favtips (tipid INTEGER PRIMARY KEY, time LONG)";
            // This create has no if not exists, so an existing favtips table makes the step fail.
            // The updates above run outside a transaction and stay applied, and on a retry they
            // change zero rows as traced above.
            db.execSQL(cr);
        } catch (Exception e) {
            Log.e("updateToDbVersion2", e.getMessage());
            success = false;
        }
        return success;
    }

    private void updateHealthTimes(String msvalold, String msval) throws Exception {
        int result1;
        ContentValues iv = new ContentValues();
        iv.put("msval", msval);
        // The returned row count is only logged, so matching no rows does not count as a failure.
        result1 = db.update("ms", iv, "msval=?", new String[]{msvalold});

        Log.i("updateresult: ", "" + result1);
    }


    private boolean updateToDbVersion2() {
        boolean success = true;
        try {
            //upgrading from 1 to 2
            int result1;
            int result2;

            ContentValues iv = new ContentValues();
            iv.put("msname", "1000_curr_ gespart");
            // Rows are matched by msval and only msname changes, so the new name applies to every
            // mslang row with that threshold.
            result1 = db.update("ms", iv, "msval=?", new String[]{"MONEYSAVED >= 1000"});
            iv.clear();
            iv.put("msname",
                    "Kohlenmonoxidspiegel im Blut auf normales Niveau gesunken. Der Sauerstoffgehalt im Blut normalisiert sich und der Raucheratmen verschwindet");
            result2 = db.update("ms", iv, "msval=?", new String[]{"TIMESAVED >= 28800"});
            Log.i("updateToDbVersion2", "rechtschreibfehlerkorrektur: result1=" + result1 + ", result2=" + result2);
            //add new trophies

            addTrophy("CIGSNOTSMOKED >= 10", "10 cigarretes not smoked", 1, 1);
            addTrophy("CIGSNOTSMOKED >= 50", "50 cigarretes not smoked", 1, 1);
            addTrophy("CIGSNOTSMOKED >= 100", "100 cigarretes not smoked", 1, 1);
            addTrophy("CIGSNOTSMOKED >= 1000", "1000 cigarretes not smoked", 1, 1);
            addTrophy("CIGSNOTSMOKED >= 10000", "10000 cigarretes not smoked", 1, 1);
            addTrophy("MONEYSAVED >= 10", "10_curr_ saved", 1, 1);
            addTrophy("MONEYSAVED >= 50", "50_curr_ saved", 1, 1);
            addTrophy("MONEYSAVED >= 100", "100_curr_ saved", 1, 1);
            addTrophy("MONEYSAVED >= 500", "500_curr_ saved", 1, 1);
            addTrophy("MONEYSAVED >= 1000", "1000_curr_ saved", 1, 1);
            addTrophy("TIMESAVED >= 60", "format(60) Zeit gespart", 1, 1);
            addTrophy("TIMESAVED >= 480", "format(480) Zeit gespart", 1, 1);
            addTrophy("TIMESAVED >= 10080", "format(10080) Zeit gespart", 1, 1);
            addTrophy("TIMESAVED >= 40320", "format(40320) Zeit gespart", 1, 1);
            addTrophy("TIMESAVED >= 483840", "format(483840) Zeit gespart", 1, 1);
            addTrophy("TIMESAVED >= 1200",
                    "Pulse and blood pressure normalized. Blood circulation is getting better", 3, 1);
            addTrophy("TIMESAVED >= 28800", "Carbon Monixide and Oxygen levels back to normal", 3, 1);
            addTrophy("TIMESAVED >= 86400", "Risk of heart attack slightly reduced", 3, 1);
            addTrophy("TIMESAVED >= 172800", "Smell an taste senses are regenerating", 3, 1);
            addTrophy("TIMESAVED >= 259200", "Breathing is easier. Nicotine level has dropped to zero",
                    3, 1);
            addTrophy("TIMESAVED >= 1209600",
                    "Lung cleans itself of pollutants. Physical condition improved", 3, 1);
            addTrophy("TIMESAVED >= 2592000", "Improvement of the immune system", 3, 1);
            addTrophy("TIMESAVED >= 10368000", "Dyspnea and coughing occur less often", 3, 1);
            addTrophy("TIMESAVED >= 31104000", "High risk of heart attack is only half as that of a smoker", 3, 1);
            addTrophy("TIMESAVED >= 155520000", "Lung cancer risk reduced by 50%", 3, 1);
            addTrophy("TIMESAVED >= 311040000", "Lung cancer risk at the level of a nonsmoker", 3, 1);
            addTrophy("TIMESAVED >= 466560000", "The risk of heart attack is at the level of a nonsmoker", 3, 1);
        } catch (Exception e) {
            Log.e("updateToDbVersion2", e.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * Duplicates are detected by msname and mslang only, not by msval. Adding "10 posts rated" for
     * mslang 1 a second time logs and inserts nothing, while a row with the same name under 49
     * counts as a separate trophy. A new row starts with every notify and fb flag at 0 and msperc
     * at 0.0.
     */
    private void addTrophy(String val, String name, int type, int lang) {
        ContentValues iv = new ContentValues();
        // In SQLite "==" is the same equality as "="; lang is bound as text for the comparison
        // with mslang.
        Cursor cur = db.rawQuery("select * from ms where msname = ? and mslang == ?",
                new String[]{name, String.valueOf(lang)});
        if (cur.moveToFirst()) {
            Log.i("DatabaseUpdate->addTrophy", "trophy with name " + name + " already exists");
        } else {
            iv.put("msfb100", "0");
            iv.put("msfb50", "0");
            iv.put("msnotify100", "0");
            iv.put("msnotify75", "0");
            iv.put("msnotify50", "0");
            iv.put("msnotify25", "0");
            iv.put("mslang", lang);
            iv.put("msname", name);
            iv.put("msperc", "0.0");
            iv.put("msval", val);
            iv.put("mstype", type);
            db.insert("ms", null, iv);
            Log.i("DatabaseUpdate->addTrophy", "Added new trophy: " + name);
        }
    }
}
