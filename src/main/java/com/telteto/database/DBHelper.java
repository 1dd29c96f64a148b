/*
 * Keeps favorite lenses in one SQLite table of id, name and image path, which is created when the
 * database file is first made. Each public query or change opens the database, runs one statement
 * and closes the database in a finally block, so no connection stays open between calls. A null
 * database from the helper raises a RuntimeException.
 */
package com.telteto.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteto.models.FavoritesItem;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "lens.db";

    static List<FavoritesItem> EMPTY_FAVORITES_LIST = new ArrayList<FavoritesItem>();
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on the
	 * next open.
	 */
	static int DB_VERSION = 1;
		
	private static final String DB_FAV = "favorites";
	private static final String DB_FAV_ID = "id";
	private static final String DB_FAV_NAME = "name";
	private static final String DB_FAV_IMG = "imgPath";
		
	private static final String DB_FAV_CREATE = 
	"CREATE TABLE " + DB_FAV + "(" + 
	DB_FAV_ID + " INTEGER KEY ACS, " + 
	DB_FAV_NAME + " TEXT, " +
	DB_FAV_IMG + " TEXT)";
			
    private SQLiteDatabase mDataBase;

    final Context ctx;
	public DBHelper(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
        this.ctx = ctx;
	}

    /**
     * Reads every row in storage order into a new list, so an empty table gives an empty list and
     * never null. Column indexes 0, 1 and 2 follow the projection order id, name, imgPath.
     */
    public final List<FavoritesItem> getFavorites() {
        List<FavoritesItem> fv = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) throw new RuntimeException("can't get database");
		
		try {
			Cursor cursor = db.query(DB_FAV, new String[]{DB_FAV_ID, DB_FAV_NAME, DB_FAV_IMG}, 
                                     null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {									
					int id = cursor.getInt(0);
					String name = cursor.getString(1);
                    String img = cursor.getString(2);
					fv.add(new FavoritesItem(id, name, img));
				} while(cursor.moveToNext()); 
			}
			cursor.close();
		}	
		finally {
			db.close();
		}
		
		return fv;
	}

	public int getFavoritesCount() {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) throw new RuntimeException("can't get database");

		try {
			// Counts rows by fetching only the id column of every row and reading the cursor's row
			// count.
			Cursor cursor = db.query(DB_FAV, new String[]{DB_FAV_ID}, null, null, null, null, null);
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		finally {
			db.close();
		}
	}
	
	public boolean containsFavorites(int fvId) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) throw new RuntimeException("can't get database");
		
		try {
			Cursor cursor = db.query(DB_FAV, new String[]{DB_FAV_ID},
					DB_FAV_ID + "=?", new String[]{String.valueOf(fvId)}, null, null, null);
			// When moveToFirst succeeds the count is at least 1, so the count check always holds.
			boolean found = cursor.moveToFirst() && cursor.getCount() > 0;
			cursor.close();
			return found;
		}
		finally {
			db.close();
		}
	}
		
	/**
	 * Writes the item's id, name and image path as one new row. Callers later pass the same id to
	 * containsFavorites and removeFavorites.
	 */
	public void pushFavorites(FavoritesItem fv) {
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) throw new RuntimeException("can't get database");
		
		try {
			ContentValues cv = new ContentValues();
			cv.put(DB_FAV_ID, fv.getId());
			cv.put(DB_FAV_NAME, fv.getName());
            cv.put(DB_FAV_IMG, fv.getImagePath());
			
			db.insert(DB_FAV, null, cv);
		}
		finally {
			db.close();
		}
	}
	
	public void removeFavorites(int fvID) {
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) throw new RuntimeException("cann't get database");
		
		try {
			// Deletes every row whose id matches; with no match nothing changes.
			db.delete(DB_FAV, DB_FAV_ID + "=?", new String[]{String.valueOf(fvID)});			
		}
		finally {
			db.close();
		} 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL(DB_FAV_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
	}
}
