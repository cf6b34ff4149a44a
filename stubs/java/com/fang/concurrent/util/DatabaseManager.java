/*
 * Stand-in (stubs/) for the outside library com.fang.concurrent.util, which no package registry
 * serves: written from the project's calls. A small working manager over the app's
 * SQLiteOpenHelper: executeQuery runs the job on the calling thread before it returns,
 * executeQueryAsynchronousTask queues it on a background thread (jobs run one after another, in
 * order). Overlapping users share one open database, closed when the last one finishes.
 */
package com.fang.concurrent.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

public class DatabaseManager {

	private static DatabaseManager instance;

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase database;
	private int openCounter;

	private DatabaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Each call replaces the instance, so a new helper never meets an old one's database.
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		instance = new DatabaseManager(helper);
	}

	public static synchronized DatabaseManager getInstance() {
		return instance;
	}

	private synchronized SQLiteDatabase openDatabase() {
		if (openCounter++ == 0) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	private synchronized void closeDatabase() {
		if (--openCounter == 0) {
			database.close();
			database = null;
		}
	}

	public void executeQuery(QueryExecutor executor) {
		SQLiteDatabase db = openDatabase();
		try {
			executor.run(db);
		} finally {
			closeDatabase();
		}
	}

	public void executeQueryAsynchronousTask(final QueryExecutor executor) {
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				executeQuery(executor);
			}
		});
	}
}
