/*
 * Keeps one shared SQLite helper for a database whose name is fixed inside getInstance, and
 * creates a single table in which each signature is a row of JSON text under an integer primary
 * key. getInstance replaces the cached helper only when none exists or its name differs, and
 * onCreate runs the first time the database file is opened.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class SignatureDatabaseHelper extends SQLiteOpenHelper {

    @Nullable
    private static SignatureDatabaseHelper instance;
    @NonNull
    private final String databaseName;

    public static synchronized SignatureDatabaseHelper getInstance(@NonNull Context context) {
        String name = "pspdfkit_db";

        if (instance == null || !(instance.databaseName.equals(name))) {
            // The application context lets the cached helper outlive the context of whichever
            // caller created it.
            instance = new SignatureDatabaseHelper(context.getApplicationContext(), name);
        }

        return instance;
    }

    private SignatureDatabaseHelper(@NonNull Context context, @NonNull String name) {
        super(context, name, null, 1);
        this.databaseName = name;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE signatures(_id INTEGER PRIMARY KEY," + "signature_json TEXT )");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
