/*
 * Stores ink signatures as JSON text in the signatures table. Each signature is encoded as its ink
 * color, its line width and a lines array in which every line is an array of x/y point objects.
 * addSignature serializes and inserts a signature, getSignatures reads every row back and rebuilds
 * each signature with its row id, and deleteSignatures removes rows by id. Each method gets the
 * database from the shared helper and closes it before returning.
 */
package com.pspdfkit.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of signature store based on a Sqlite database.
 *
 * @see SignatureStore
 */
public final class SignatureStorage implements SignatureStore {
    private final SignatureDatabaseHelper databaseHelper;

    public SignatureStorage(@NonNull Context context) {
        this.databaseHelper = SignatureDatabaseHelper.getInstance(context);
    }

    @Override
    public final void addSignature(@NonNull InkSignature signature) {
        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        // If insertOrThrow throws, setTransactionSuccessful is skipped, so endTransaction rolls
        // the insert back and the caller gets no exception.
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("signature_json", serializeSignature(signature));
            database.insertOrThrow("signatures", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            new StringBuilder("Error adding a signature: ").append(signature).append(" to the database.");
        } finally {
            database.endTransaction();
            database.close();
            new StringBuilder("Signature").append(signature).append(" successfully added to the database.");
        }
    }


    @Override
    public final void deleteSignatures(@NonNull List<InkSignature> signatures) {
        // Every id is checked before the database is opened, so a single signature with id -1 (one
        // never read from a row) makes the call return with nothing deleted.
        Iterator iterator = signatures.iterator();
        Object signature;

        while (iterator.hasNext()) {
            signature = iterator.next();
            if (((InkSignature) signature).getId() == -1L) {
                new StringBuilder("Failed to delete signatures. Id for signature ").append(signature).append(" not specified.");
                return;
            }
        }
        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();

        // All deletes share one transaction, so any exception rolls back the whole batch and the
        // method returns quietly.
        database.beginTransaction();
        try {
            iterator = signatures.iterator();
            while (iterator.hasNext()) {
                InkSignature signatureItem = (InkSignature) iterator.next();
                // The id is a long, so the where clause is a plain number, for example "_id = 7".
                database.delete("signatures", "_id = " + signatureItem.getId(), null);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return;
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    @Override
    @NonNull
    public final List<InkSignature> getSignatures() {
        List<InkSignature> signatures = new ArrayList();
        SQLiteDatabase database = this.databaseHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM signatures", null);
        try {
            // moveToFirst returns false on an empty table, which leaves the returned list empty.
            if (cursor.moveToFirst()) {
                do  {
                    signatures.add(deserializeSignature(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("signature_json"))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On an exception the rows read so far are returned, and the finally block still
            // closes the cursor and the database.
            return signatures;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.close();
        }

        return signatures;
    }

    @VisibleForTesting
    private static String serializeSignature(@NonNull InkSignature inkSignature) {
        // The result has the shape
        // {"inkColor":…,"lineWidthPdf":…,"lines":[[{"x":1.0,"y":2.0},…],…]}, and
        // deserializeSignature reads back exactly these keys.
        JSONObject json = new JSONObject();
        try {
            json.put("inkColor", inkSignature.getInkColor());
            json.put("lineWidthPdf", inkSignature.getLineWidth());
            JSONArray linesArray = new JSONArray();
            Iterator iterator = inkSignature.getLines().iterator();

            while (iterator.hasNext()) {
                List line = (List) iterator.next();
                JSONArray linePointsArray = new JSONArray();
                Iterator linesIterator = line.iterator();

                while (linesIterator.hasNext()) {

                    PointF point = (PointF) linesIterator.next();
                    JSONObject pointObject = new JSONObject();
                    pointObject.put("x", point.x);
                    pointObject.put("y", point.y);
                    linePointsArray.put(pointObject);
                }
                linesArray.put(linePointsArray);
            }
            json.put("lines", linesArray);
        } catch (JSONException e) {
            // org.json throws on NaN or infinite numbers, so a coordinate like that stops the
            // build here and the JSON is returned without the "lines" key.
            e.printStackTrace();
        }

        return json.toString();
    }

    @VisibleForTesting
    private static InkSignature deserializeSignature(long signatureId, @NonNull String signatureJsonString) {
        InkSignature signature = null;

        try {
            JSONObject json = new JSONObject(signatureJsonString);
            int inkColor = json.getInt("inkColor");
            // The numbers are read back as doubles and narrowed to float, matching the float
            // fields they were written from.
            float lineWidth = (float) json.getDouble("lineWidthPdf");
            List lines = new ArrayList();
            JSONArray jsonLines = json.getJSONArray("lines");

            for (int i = 0; i < jsonLines.length(); ++i) {
                List linePoints = new ArrayList();
                JSONArray jsonLinePoints = jsonLines.getJSONArray(i);

                for (int j = 0; j < jsonLinePoints.length(); ++j) {
                    JSONObject jsonPoint = jsonLinePoints.getJSONObject(j);
                    float x = (float) jsonPoint.getDouble("x");
                    float y = (float) jsonPoint.getDouble("y");

                    linePoints.add(new PointF(x, y));
                }

                lines.add(linePoints);
            }

            signature = InkSignature.create(signatureId, inkColor, lineWidth, lines);
        } catch (JSONException e) {
            // A row whose JSON fails to parse or lacks a key gives null, and getSignatures adds
            // that null to its list as it is.
            e.printStackTrace();
        }

        return signature;
    }
}
