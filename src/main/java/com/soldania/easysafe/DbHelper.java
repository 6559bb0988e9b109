package com.soldania.easysafe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Database Creation, Tables & Crud
 */

public class DbHelper extends SQLiteOpenHelper {

    private SQLiteDatabase mSqLiteDatabase;
    private Cursor mCursor;
    private ContentValues mContentValues;

    // Declare default values for Database
    public static final String DATABASE_NAME = "EasySafe.db";

    // Declare variables for all tables and theirs columns
    public static final String PASSWORDS_TABLE_NAME = "passwords";
    public static final String PASSWORDS_COLUMN_TITLE = "title";
    public static final String PASSWORDS_COLUMN_USERNAME = "username";
    public static final String PASSWORDS_COLUMN_PASSWORD = "password";
    public static final String PASSWORDS_COLUMN_URL = "url";
    public static final String PASSWORDS_COLUMN_REMARKS = "remarks";
    public static final String PASSWORDS_COLUMN_UPDATED = "updated";
    public static final String PASSWORDS_COLUMN_COLOR = "color";

    public static final String MASTER_PASSWORD_TABLE_NAME = "masterPassword";
    public static final String MASTER_PASSWORD_COLUMN_MPASSWORD = "mPassword";
    public static final String MASTER_PASSWORD_COLUMN_ID = "id";

    public static final String NOTES_TABLE_NAME = "notes";
    public static final String NOTES_COLUMN_TITLE = "nTitle";
    public static final String NOTES_COLUMN_NOTE = "note";
    public static final String NOTES_COLUMN_CREATED = "created";

    public static final String PRO_TABLE_NAME = "pro";
    public static final String PRO_COLUMN_ISPRO = "isPro";
    public static final String PRO_COLUMN_ID = "id";

    // The master password is stored as this prefix, its salt, "$" and its PBKDF2 hash, in Base64
    private static final String MASTER_PASSWORD_HASH_PREFIX = "pbkdf2$";

    /**
     * Constructor
     * @param context Argument
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Disable write-ahead logging.
      * @param db Argument
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.disableWriteAheadLogging();
    }

    /**
     * Creating all of the table for application
     * @param db Argument
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + PASSWORDS_TABLE_NAME +
                        " (id integer primary key, " + PASSWORDS_COLUMN_TITLE +
                        " text, " + PASSWORDS_COLUMN_USERNAME +
                        " text, " + PASSWORDS_COLUMN_PASSWORD +
                        " text, " + PASSWORDS_COLUMN_URL +
                        " text, " + PASSWORDS_COLUMN_REMARKS +
                        " text, " + PASSWORDS_COLUMN_UPDATED +
                        " text, " + PASSWORDS_COLUMN_COLOR +
                        " integer)"
        );
        db.execSQL(
                "CREATE TABLE " + MASTER_PASSWORD_TABLE_NAME +
                        " (" + MASTER_PASSWORD_COLUMN_ID +
                        " integer, " + MASTER_PASSWORD_COLUMN_MPASSWORD +
                        " text)"
        );
        db.execSQL(
                "CREATE TABLE " + NOTES_TABLE_NAME +
                        " (id integer primary key, " + NOTES_COLUMN_TITLE +
                        " text, " + NOTES_COLUMN_NOTE +
                        " text, " + NOTES_COLUMN_CREATED +
                        " text)"
        );
        db.execSQL(
                "CREATE TABLE " + PRO_TABLE_NAME +
                        " (" + PRO_COLUMN_ID +
                        " integer, " + PRO_COLUMN_ISPRO +
                        " text)"
        );
    }

    /**
     * Upgrading all of the database
     * @param db Argument
     * @param oldVersion Argument
     * @param newVersion Argument
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + PASSWORDS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MASTER_PASSWORD_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NOTES_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PRO_TABLE_NAME);
        onCreate(db);
    }


    /**
     * CRUD Operations for PASSWORD TABLE
     */

    /**
     * Create function for PASSWORD TABLE insert
     * @param title Argument
     * @param username Argument
     * @param password Argument
     * @param url Argument
     * @param remarks Argument
     * @param updated Argument
     * @param color Argument
     * @return false if the title already exists, true after inserting
     */
    boolean insertPassword(String title, String username, String password,
                           String url, String remarks, String updated, int color) {
        mSqLiteDatabase = this.getWritableDatabase();
        String query = "SELECT * FROM " + PASSWORDS_TABLE_NAME + " WHERE " + PASSWORDS_COLUMN_TITLE + " = ?" ;
        Cursor cursor = mSqLiteDatabase.rawQuery(query, new String[]{title});
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        if (exists) {
            return false;
        } else {
            mContentValues = new ContentValues();
            mContentValues.put(PASSWORDS_COLUMN_TITLE, title);
            mContentValues.put(PASSWORDS_COLUMN_USERNAME, username);
            mContentValues.put(PASSWORDS_COLUMN_PASSWORD, password);
            mContentValues.put(PASSWORDS_COLUMN_URL, url);
            mContentValues.put(PASSWORDS_COLUMN_REMARKS, remarks);
            mContentValues.put(PASSWORDS_COLUMN_UPDATED, updated);
            mContentValues.put(PASSWORDS_COLUMN_COLOR, color);
            mSqLiteDatabase.insert(PASSWORDS_TABLE_NAME, null, mContentValues);

            return true;
        }
    }

    /**
     * Create function for PASSWORD TABLE get data
     * @param title Argument
     * @return returned the cursor
     */
    Cursor getData(String title) {
        mSqLiteDatabase = this.getReadableDatabase();
        String query = "SELECT * FROM " + PASSWORDS_TABLE_NAME + " WHERE " + PASSWORDS_COLUMN_TITLE + " = ?" ;
        mCursor = mSqLiteDatabase.rawQuery(query, new String[]{title});
        return mCursor;
    }

    /**
     * Create function for PASSWORD TABLE update
     * @param title Argument
     * @param username Argument
     * @param password Argument
     * @param url Argument
     * @param remarks Argument
     * @param updated Argument
     * @param color Argument
     */
    void updatePassword(String title, String username, String password,
                        String url, String remarks, String updated, int color) {
        mSqLiteDatabase = this.getWritableDatabase();
        mContentValues = new ContentValues();
        mContentValues.put(PASSWORDS_COLUMN_TITLE, title);
        mContentValues.put(PASSWORDS_COLUMN_USERNAME, username);
        mContentValues.put(PASSWORDS_COLUMN_PASSWORD, password);
        mContentValues.put(PASSWORDS_COLUMN_URL, url);
        mContentValues.put(PASSWORDS_COLUMN_REMARKS, remarks);
        mContentValues.put(PASSWORDS_COLUMN_UPDATED, updated);
        mContentValues.put(PASSWORDS_COLUMN_COLOR, color);
        mSqLiteDatabase.update(PASSWORDS_TABLE_NAME, mContentValues, PASSWORDS_COLUMN_TITLE + " = ? ", new String[]{title});
    }

    /**
     * Create function for PASSWORD TABLE delete
     * @param title Argument
     * @return returned deleted status
     */
    Integer deletePassword(String title) {
        mSqLiteDatabase = this.getWritableDatabase();
        return mSqLiteDatabase.delete (PASSWORDS_TABLE_NAME,  PASSWORDS_COLUMN_TITLE + " = ? ", new String[] { title });
    }

    /**
     * Get all titles in PASSWORD TABLE
     * @return returned the ArrayList
     */
    ArrayList<String> getAllTitles() {
        ArrayList<String> arrayList = new ArrayList<>();

        // Link cursor with database
        mSqLiteDatabase = this.getReadableDatabase();
        mCursor =  mSqLiteDatabase.rawQuery( "SELECT * FROM " + PASSWORDS_TABLE_NAME, null );
        mCursor.moveToFirst();

        while(!mCursor.isAfterLast()){
            arrayList.add(mCursor.getString(mCursor.getColumnIndex(PASSWORDS_COLUMN_TITLE)));
            mCursor.moveToNext();
        }
        mCursor.close();
        return arrayList;
    }

    /**
     * Get all passwords in PASSWORD TABLE
     * @return returned the ArrayList
     */
    ArrayList<String> getAllPasswords() {
        ArrayList<String> arrayList = new ArrayList<>();

        // Link cursor with database
        mSqLiteDatabase = this.getReadableDatabase();
        mCursor =  mSqLiteDatabase.rawQuery( "SELECT * FROM " + PASSWORDS_TABLE_NAME, null );
        mCursor.moveToFirst();

        while(!mCursor.isAfterLast()){
            arrayList.add(mCursor.getString(mCursor.getColumnIndex(PASSWORDS_COLUMN_PASSWORD)));
            mCursor.moveToNext();
        }
        mCursor.close();
        return arrayList;
    }

    /**
     * Get all colors in PASSWORD TABLE
     * @return returned the ArrayList
     */
    ArrayList<Integer> getAllColors() {
        ArrayList<Integer> arrayList = new ArrayList<>();

        mSqLiteDatabase = this.getReadableDatabase();
        mCursor =  mSqLiteDatabase.rawQuery( "SELECT * FROM " + PASSWORDS_TABLE_NAME, null );
        mCursor.moveToFirst();

        while(!mCursor.isAfterLast()){
            arrayList.add(mCursor.getInt(mCursor.getColumnIndex(PASSWORDS_COLUMN_COLOR)));
            mCursor.moveToNext();
        }
        mCursor.close();
        return arrayList;
    }

    /**
     * CRUD Operations for MASTER PASSWORD TABLE
     */

    /**
     * Salted PBKDF2 hash of a master password, in the form that the table stores
     * @param password Argument
     * @param salt Argument
     * @return returned prefix, salt and hash
     */
    private static String hashMasterPassword(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 160);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return MASTER_PASSWORD_HASH_PREFIX + Base64.encodeToString(salt, Base64.NO_WRAP)
                    + "$" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hash of a master password with a new random salt
     * @param password Argument
     * @return returned prefix, salt and hash
     */
    private static String hashMasterPassword(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashMasterPassword(password, salt);
    }

    /**
     * Create function for MASTER PASSWORD TABLE insert
     * @param mPassword Argument
     */
    void registerMasterPassword(String mPassword) {
        mSqLiteDatabase = this.getWritableDatabase();
        mContentValues = new ContentValues();
        mContentValues.put(MASTER_PASSWORD_COLUMN_ID, 1);
        mContentValues.put(MASTER_PASSWORD_COLUMN_MPASSWORD, hashMasterPassword(mPassword));
        mSqLiteDatabase.insert(MASTER_PASSWORD_TABLE_NAME, null, mContentValues);
    }

    /**
     * Create function for MASTER PASSWORD TABLE get master password
     * @return returned the stored master password hash from master password table
     */
    String getMasterPassword() {
        // Link cursor with database
        mSqLiteDatabase = this.getReadableDatabase();
        String query = "SELECT * FROM " + MASTER_PASSWORD_TABLE_NAME + " WHERE " + MASTER_PASSWORD_COLUMN_ID + " = ?" ;
        mCursor = mSqLiteDatabase.rawQuery(query, new String[]{"1"});

        // Get text of master password from the table, null while the table has no row
        String str = mCursor.moveToFirst()
                ? mCursor.getString(mCursor.getColumnIndex(MASTER_PASSWORD_COLUMN_MPASSWORD)) : null;
        mCursor.close();

        // If there is no master password from database
        // Create an empty record for master password
        if (str == null) {
            mSqLiteDatabase = this.getWritableDatabase();
            mContentValues = new ContentValues();
            mContentValues.put(MASTER_PASSWORD_COLUMN_ID, 1);
            mContentValues.put(MASTER_PASSWORD_COLUMN_MPASSWORD, "");
            mSqLiteDatabase.insert(MASTER_PASSWORD_TABLE_NAME, null, mContentValues);
            return "";

            // If there is already existing master password
        } else {
            return str;
        }
    }

    /**
     * Create function for MASTER PASSWORD TABLE update
     * @param newPassword Argument
     */
    void changeMasterPassword(String newPassword) {
        mSqLiteDatabase = this.getWritableDatabase();
        mContentValues = new ContentValues();
        mContentValues.put(MASTER_PASSWORD_COLUMN_ID, 1);
        mContentValues.put(MASTER_PASSWORD_COLUMN_MPASSWORD, hashMasterPassword(newPassword));
        mSqLiteDatabase.update(MASTER_PASSWORD_TABLE_NAME, mContentValues,
                MASTER_PASSWORD_COLUMN_ID + " = ? ",
                new String[] { String.valueOf(1) });
    }

    /**
     * Create function for comparing entry and master password
     * @param masterPassword Argument
     * @return returned the if master password is equal to table master password
     */
    boolean authPassword(String masterPassword) {
        String stored = getMasterPassword();
        if (stored.startsWith(MASTER_PASSWORD_HASH_PREFIX)) {
            String salt = stored.substring(MASTER_PASSWORD_HASH_PREFIX.length(), stored.lastIndexOf('$'));
            return stored.equals(hashMasterPassword(masterPassword, Base64.decode(salt, Base64.NO_WRAP)));
        }
        // A master password stored before hashing is compared as it is, and hashed once it matches
        boolean matches = stored.equals(masterPassword);
        if (matches) changeMasterPassword(masterPassword);
        return matches;
    }

    /**
     * CRUD Operations for NOTES TABLE
     */

    /**
     * Create function for NOTES TABLE insert
     * @param noteTitle Argument
     * @param note Argument
     * @param created Argument
     * @return returned status if title exists or not
     */
    boolean insertNote(String noteTitle, String note, String created) {
        mSqLiteDatabase = this.getWritableDatabase();

        String query = "SELECT * FROM " + NOTES_TABLE_NAME + " WHERE " + NOTES_COLUMN_TITLE + " = ?" ;
        Cursor cursor = mSqLiteDatabase.rawQuery(query, new String[]{noteTitle});

        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        if (exists) {
            return false;
        } else {
            mContentValues = new ContentValues();
            mContentValues.put(NOTES_COLUMN_TITLE, noteTitle);
            mContentValues.put(NOTES_COLUMN_NOTE, note);
            mContentValues.put(NOTES_COLUMN_CREATED, created);
            mSqLiteDatabase.insert(NOTES_TABLE_NAME, null, mContentValues);

            return true;
        }
    }

    /**
     * Create function for NOTES TABLE get data
     * @param noteTitle Argument
     * @return returned cursor with query
     */
    Cursor getNote(String noteTitle) {
        mSqLiteDatabase = this.getReadableDatabase();
        String query = "SELECT * FROM " + NOTES_TABLE_NAME + " WHERE " + NOTES_COLUMN_TITLE+ " = ?" ;
        mCursor = mSqLiteDatabase.rawQuery(query, new String[]{noteTitle});
        return mCursor;
    }

    /**
     * Create function for NOTES TABLE update
     * @param noteTitle Argument
     * @param note Argument
     * @param created Argument
     */
    void updateNote(String noteTitle, String note, String created) {
        mSqLiteDatabase = this.getWritableDatabase();
        mContentValues = new ContentValues();
        mContentValues.put(NOTES_COLUMN_TITLE, noteTitle);
        mContentValues.put(NOTES_COLUMN_NOTE, note);
        mContentValues.put(NOTES_COLUMN_CREATED, created);
        mSqLiteDatabase.update(NOTES_TABLE_NAME, mContentValues, NOTES_COLUMN_TITLE + " = ? ", new String[]{noteTitle});
    }

    /**
     * Create function for NOTES TABLE delete
     * @param noteTitle Argument
     */
    void deleteNote(String noteTitle) {
        mSqLiteDatabase = this.getWritableDatabase();
        mSqLiteDatabase.delete(NOTES_TABLE_NAME,  NOTES_COLUMN_TITLE + " = ? ", new String[] { noteTitle });
    }

    /**
     * Get all titles in NOTE TABLE
     * @return returned the ArrayList
     */
    ArrayList<String> getAllNoteTitles() {
        ArrayList<String> arrayList = new ArrayList<>();
        mSqLiteDatabase = this.getReadableDatabase();
        mCursor =  mSqLiteDatabase.rawQuery( "SELECT * FROM " + NOTES_TABLE_NAME, null );
        mCursor.moveToFirst();

        while(!mCursor.isAfterLast()){
            arrayList.add(mCursor.getString(mCursor.getColumnIndex(NOTES_COLUMN_TITLE)));
            mCursor.moveToNext();
        }
        mCursor.close();
        return arrayList;
    }

    /**
     * Get all notes in NOTE TABLE
     * @return returned the ArrayList
     */
    ArrayList<String> getAllNote() {
        ArrayList<String> arrayList = new ArrayList<>();

        mSqLiteDatabase = this.getReadableDatabase();
        mCursor =  mSqLiteDatabase.rawQuery( "SELECT * FROM " + NOTES_TABLE_NAME, null );
        mCursor.moveToFirst();

        while(!mCursor.isAfterLast()){
            arrayList.add(mCursor.getString(mCursor.getColumnIndex(NOTES_COLUMN_NOTE)));
            mCursor.moveToNext();
        }
        mCursor.close();
        return arrayList;
    }

    /**
     * Get all created date in NOTE TABLE
     * @return returned the ArrayList
     */
    ArrayList<String> getAllCreated() {
        ArrayList<String> arrayList = new ArrayList<>();

        mSqLiteDatabase = this.getReadableDatabase();
        mCursor =  mSqLiteDatabase.rawQuery( "SELECT * FROM " + NOTES_TABLE_NAME, null );
        mCursor.moveToFirst();

        while(!mCursor.isAfterLast()){
            arrayList.add(mCursor.getString(mCursor.getColumnIndex(NOTES_COLUMN_CREATED)));
            mCursor.moveToNext();
        }
        mCursor.close();
        return arrayList;
    }

    /**
     * CRUD Operations for PRO TABLE
     */

    /**
     * Check pro status if pro is already created in TABLE
     * @return returned the pro status ("0" or "1")
     */
    String checkPro() {
        // Link cursor with database
        mSqLiteDatabase = this.getReadableDatabase();
        String query = "SELECT * FROM " + PRO_TABLE_NAME + " WHERE " + PRO_COLUMN_ID + " = ?" ;
        mCursor = mSqLiteDatabase.rawQuery(query, new String[]{"1"});
        mCursor.moveToFirst();

        // Get text of pro from the table
        String str = mCursor.getString(mCursor.getColumnIndex(PRO_COLUMN_ISPRO));

        // If there is no pro from database
        // Create an empty record for pro
        if (str == null) {
            mSqLiteDatabase = this.getWritableDatabase();
            mContentValues = new ContentValues();
            mContentValues.put(PRO_COLUMN_ID, 1);
            mContentValues.put(PRO_COLUMN_ISPRO, "0");
            mSqLiteDatabase.insert(PRO_TABLE_NAME, null, mContentValues);
            return "0";

            // If there is already existing pro
        } else {
            return str;
        }
    }

    /**
     * Create NOT PRO in TABLE
     */
    void nonPro() {
        mSqLiteDatabase = this.getWritableDatabase();
        mContentValues = new ContentValues();
        mContentValues.put(PRO_COLUMN_ID, 1);
        mContentValues.put(PRO_COLUMN_ISPRO, "0");
        mSqLiteDatabase.insert(PRO_TABLE_NAME, null, mContentValues);
    }

    /**
     * Mark PRO as purchased in TABLE
     */
    void purchasedPro() {
        mSqLiteDatabase = this.getWritableDatabase();
        mContentValues = new ContentValues();
        mContentValues.put(PRO_COLUMN_ID, 1);
        mContentValues.put(PRO_COLUMN_ISPRO, "1");
        mSqLiteDatabase.update(PRO_TABLE_NAME, mContentValues,
                PRO_COLUMN_ID + " = ? ",
                new String[] { String.valueOf(1) });
    }



}
