/*
 * Stand-in (stubs/) for the outside library com.fang.concurrent.util, which no package registry
 * serves: written from the project's calls. One database job run by DatabaseManager.
 */
package com.fang.concurrent.util;

import android.database.sqlite.SQLiteDatabase;

public interface QueryExecutor {

	/**
	 * Runs the job on an open, writable database. Cursors are closed inside.
	 */
	void run(SQLiteDatabase db);
}
