/*
 * Keeps a download queue in its own SQLite database, download.db, and runs each request as a Task
 * on a fixed thread pool, telling every listener on the main thread. enqueue writes a fresh row
 * and submits a Task. pause and delete take the request out of the active map; a running Task
 * checks that map after each buffer read, so it stops at its next read and leaves the row alone.
 * query merges the stored rows with the live requests of active tasks. A Task resumes from the
 * length of the file on disk, using an HTTP Range request.
 */
package com.music.app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A persisted download queue: requests are kept in their own database, run on a fixed number of
 * worker threads, and reported to every listener on the main thread.
 */
public class DownloadManager {
	/**
	 * The status strings are stored in the status column as they are, so renaming one leaves older
	 * rows holding a value no code compares against.
	 */
	static final String STATUS_IDLE = "status_idle";
	static final String STATUS_START = "status_start";
	static final String STATUS_PAUSE = "status_pause";
	static final String STATUS_ERROR = "status_error";
	static final String STATUS_COMPLETE = "status_complete";
	private static final String TABLE = "download";

	private static DownloadManager instance;

	private final SQLiteOpenHelper dbHelper;
	private final ExecutorService executor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Copy-on-write, so listeners can be added or removed while tell's loop on the main thread
	 * walks the list.
	 */
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	/** The task of each request queued or running; query hands out their live requests. */
	private final Map<DownloadRequest, Task> active = new HashMap<DownloadRequest, Task>();

	private DownloadManager(Context context, int threads) {
		// threads must be at least 1; newFixedThreadPool throws IllegalArgumentException
		// otherwise.
		this.executor = Executors.newFixedThreadPool(threads);
		this.dbHelper = new SQLiteOpenHelper(context, "download.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Sizes are stored as long and status as the STATUS_ strings; every lookup finds a
				// row by its src_url and dest_uri pair, never by _id.
				db.execSQL("create table " + TABLE + "(_id integer PRIMARY KEY AUTOINCREMENT,"
						+ "src_url varchar,dest_uri varchar,title varchar,name varchar,pic varchar,"
						+ "extra_value varchar,status varchar,total_size long,download_size long)");
			}

			// With version 1 and an empty upgrade, an existing database keeps whatever table it
			// already has.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * One manager for the application; threads is the number of downloads that run at once.
	 */
	public static synchronized DownloadManager getInstance(Context context, int threads) {
		// The first call fixes the pool size; later calls get the same manager whatever threads
		// they pass.
		if (instance == null) {
			// The application context, so the singleton holds no Activity.
			instance = new DownloadManager(context.getApplicationContext(), threads);
		}
		return instance;
	}

	public void addDownloadListener(DownloadListener listener) {
		listeners.add(listener);
	}

	public void removeDownloadListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Queues a new request, or takes up a paused or failed one where it stopped.
	 */
	public void enqueue(DownloadRequest request) {
		synchronized (active) {
			// Equality is by source and destination, so enqueueing the same pair again while its
			// task is queued or running does nothing.
			if (active.containsKey(request)) {
				return;
			}
			// Reset before the row is written, so a paused or failed request is stored as idle
			// until its task starts.
			request.downloadStatus = STATUS_IDLE;
			active.put(request, new Task(request));
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Delete, then insert, replaces any earlier row for the pair, so enqueue leaves one row
		// per source and destination.
		db.delete(TABLE, "src_url=? and dest_uri=?", new String[] { request.getSrcUri(), request.getDestUri() });
		db.insert(TABLE, null, values(request));
		executor.execute(active.get(request));
	}

	/**
	 * Stops a running or queued request; its file and row stay for a later enqueue.
	 */
	public void pause(DownloadRequest request) {
		Task live;
		synchronized (active) {
			// Removing the task is what stops it: Task.isActive fails at its next check, and run
			// returns without saving.
			live = active.remove(request);
		}
		request.downloadStatus = STATUS_PAUSE;
		if (live != null) {
			// The request passed in may be a different but equal object, so the live task's own
			// request gets the status and is the one saved.
			live.request.downloadStatus = STATUS_PAUSE;
			save(live.request);
		}
	}

	/**
	 * Stops the request and forgets it. An unfinished file goes too; a finished one stays where it
	 * was written, for the caller that still reads it.
	 */
	public void delete(DownloadRequest request) {
		synchronized (active) {
			active.remove(request);
		}
		dbHelper.getWritableDatabase().delete(TABLE, "src_url=? and dest_uri=?",
				new String[] { request.getSrcUri(), request.getDestUri() });
		// The status of the request passed in decides. A request from query for a finished row
		// carries STATUS_COMPLETE, so its file is kept.
		if (!STATUS_COMPLETE.equals(request.getDownloadStatus())) {
			new File(request.getDestUri()).delete();
		}
	}

	/**
	 * The requests whose rows match the selection, over the columns src_url, dest_uri, title,
	 * name, pic, extra_value and status.
	 */
	public List<DownloadRequest> query(String selection, String[] selectionArgs, String orderBy) {
		List<DownloadRequest> result = new ArrayList<DownloadRequest>();
		// selection and selectionArgs become SQLite's where clause with ? placeholders; orderBy
		// may be null.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, selection, selectionArgs,
				null, null, orderBy);
		while (cursor.moveToNext()) {
			DownloadRequest request = new DownloadRequest(
					cursor.getString(cursor.getColumnIndex("src_url")),
					cursor.getString(cursor.getColumnIndex("dest_uri")));
			// An active row yields the live request object, so its sizes, speed and status keep
			// changing as the task runs rather than being a snapshot.
			synchronized (active) {
				if (active.containsKey(request)) {
					result.add(active.get(request).request);
					continue;
				}
			}
			request.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			request.setName(cursor.getString(cursor.getColumnIndex("name")));
			request.setPic(cursor.getString(cursor.getColumnIndex("pic")));
			request.setExtraValue(cursor.getString(cursor.getColumnIndex("extra_value")));
			request.downloadStatus = cursor.getString(cursor.getColumnIndex("status"));
			request.totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
			request.downloadSize = cursor.getLong(cursor.getColumnIndex("download_size"));
			result.add(request);
		}
		cursor.close();
		return result;
	}

	/**
	 * Builds the full row from the request; enqueue's insert and save's update both use it.
	 */
	private ContentValues values(DownloadRequest request) {
		ContentValues values = new ContentValues();
		values.put("src_url", request.getSrcUri());
		values.put("dest_uri", request.getDestUri());
		values.put("title", request.getTitle());
		values.put("name", request.getName());
		values.put("pic", request.getPic());
		values.put("extra_value", request.getExtraValue());
		values.put("status", request.getDownloadStatus());
		values.put("total_size", request.getTotalSize());
		values.put("download_size", request.getDownloadSize());
		return values;
	}

	/**
	 * Updates by the src_url and dest_uri pair; if no such row exists, nothing is written.
	 */
	private void save(DownloadRequest request) {
		dbHelper.getWritableDatabase().update(TABLE, values(request), "src_url=? and dest_uri=?",
				new String[] { request.getSrcUri(), request.getDestUri() });
	}

	/**
	 * Event codes for tell; any value other than START, PROGRESS and ERROR reaches onComplete.
	 */
	private static final int START = 0, PROGRESS = 1, ERROR = 2, COMPLETE = 3;

	private void tell(final int event, final DownloadRequest request) {
		// Posted to the main looper, so listeners run on the UI thread. The request object is
		// shared, so by the time a PROGRESS post runs, its sizes may already be larger.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener listener : listeners) {
					switch (event) {
					case START:
						listener.onStart(request);
						break;
					case PROGRESS:
						listener.onProgress(request);
						break;
					case ERROR:
						listener.onError(request);
						break;
					default:
						listener.onComplete(request);
					}
				}
			}
		});
	}

	/**
	 * Runs one request on a pool thread. It is current only while active maps its request to this
	 * very task, so a request re-enqueued after a pause gets a new Task, and the old one finds
	 * itself replaced.
	 */
	private class Task implements Runnable {
		private final DownloadRequest request;

		Task(DownloadRequest request) {
			this.request = request;
		}

		private boolean isActive() {
			synchronized (active) {
				return active.get(request) == this;
			}
		}

		@Override
		public void run() {
			// A task paused or deleted while still queued exits here without touching the row.
			if (!isActive()) {
				return;
			}
			request.downloadStatus = STATUS_START;
			save(request);
			tell(START, request);
			int code = ErrorCode.SUCCESS;
			try {
				download();
			} catch (IOException e) {
				// FileNotFoundException, which download also throws for an HTTP status other than
				// 200 or 206, maps to FILE_NOT_FOUND_ERROR; any other IOException maps to
				// IO_ERROR.
				code = e instanceof java.io.FileNotFoundException ? ErrorCode.FILE_NOT_FOUND_ERROR : ErrorCode.IO_ERROR;
				MyLog.e("download " + request.getSrcUri() + " failed, code " + code + ": " + e);
			}
			// The check and the removal happen under one lock. A pause racing the end of the
			// download either wins and keeps its paused row, or loses and finds nothing to pause.
			synchronized (active) {
				if (active.get(request) != this) {
					return; // paused or deleted meanwhile
				}
				active.remove(request);
			}
			request.downloadStatus = code == ErrorCode.SUCCESS ? STATUS_COMPLETE : STATUS_ERROR;
			request.speed = "0KB/s";
			// Saved before listeners hear of it, so a listener that calls query reads the final
			// row.
			save(request);
			tell(code == ErrorCode.SUCCESS ? COMPLETE : ERROR, request);
		}

		private void download() throws IOException {
			File file = new File(request.getDestUri());
			file.getParentFile().mkdirs();
			// The bytes already on disk are the resume point: a file of 300000 bytes asks for
			// bytes=300000-.
			long offset = file.exists() ? file.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(request.getSrcUri()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (offset > 0) {
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int status = conn.getResponseCode();
			// Only 200 and 206 are accepted; any other status becomes a FileNotFoundException.
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				conn.disconnect();
				throw new java.io.FileNotFoundException("HTTP " + status);
			}
			// A 206 means the server honoured the range, so the file is appended to. A 200 sends
			// the whole body, so the offset drops to 0 and the file is overwritten.
			boolean append = status == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				offset = 0;
			}
			long length = conn.getContentLength();
			// getContentLength counts only this response, so the total adds the offset: 300000 on
			// disk plus 700000 to come gives 1000000. An unknown length of -1 leaves totalSize at
			// 0.
			request.totalSize = length < 0 ? 0 : offset + length;
			request.downloadSize = offset;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				long last = System.currentTimeMillis();
				long lastSize = offset;
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Checked before each write, so after a pause or delete the buffer just read
					// is dropped unwritten, and the finally block closes the streams.
					if (!isActive()) {
						return;
					}
					out.write(buffer, 0, n);
					request.downloadSize += n;
					long now = System.currentTimeMillis();
					// Speed and progress are reported at most every 500 ms: 256000 bytes in 500 ms
					// gives 256000 * 1000 / 500 / 1024 = 500KB/s.
					if (now - last >= 500) {
						request.speed = (request.downloadSize - lastSize) * 1000 / (now - last) / 1024 + "KB/s";
						last = now;
						lastSize = request.downloadSize;
						tell(PROGRESS, request);
					}
				}
				// A final PROGRESS, so listeners see the full size even when the last chunk
				// arrived within 500 ms of the previous report.
				tell(PROGRESS, request);
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
		}
	}
}
