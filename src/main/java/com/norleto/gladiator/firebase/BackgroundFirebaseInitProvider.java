package com.norleto.gladiator.firebase;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Initializes the default {@link FirebaseApp} on a background thread instead of the main thread.
 *
 * <p>Initialization waits, for at most {@value #PROCESS_BIND_WAIT_SECONDS} seconds, until the main
 * thread has run a message posted to the front of its queue from {@code onCreate()}. Google Analytics
 * is started on its own thread as soon as the default app exists. Once initialization has ended, a
 * resume that took place before that is handed over to
 * {@code SessionsActivityLifecycleCallbacks.INSTANCE} on the main thread.
 */
public final class BackgroundFirebaseInitProvider extends ContentProvider
{
	private static final String THREAD_NAME = "GladiatorFirebaseInit";
	private static final String ANALYTICS_THREAD_NAME = "GladiatorFirebaseAnalytics";
	private static final String ANALYTICS_CONNECTOR_CLASS = "com.google.firebase.analytics.connector.AnalyticsConnector";
	private static final String SESSIONS_CALLBACKS_CLASS = "com.google.firebase.sessions.SessionsActivityLifecycleCallbacks";
	private static final long PROCESS_BIND_WAIT_SECONDS = 30L;
	private static final long DEFAULT_APP_POLL_MILLISECONDS = 2L;
	private static final String TAG = "GladiatorFirebaseInit";

	private final ResumedActivityTracker _resumedActivityTracker = new ResumedActivityTracker();
	private final CountDownLatch _processBound = new CountDownLatch(1);

	/** Set on the initialization thread once it is done; ends the polling in {@link #waitForDefaultApp}. */
	private volatile boolean _initializationFinished;

	@Override
	public boolean onCreate()
	{
		Context context = getContext();

		if (context == null) {
			Log.w(TAG, "No context, Firebase is not started");
			return false;
		}

		Context applicationContext = context.getApplicationContext();

		if (applicationContext == null) {
			applicationContext = context;
		}

		// When the context is not an Application, no resumes are tracked, so no missed resume is
		// handed over later.
		Application application = applicationContext instanceof Application application_ ? application_ : null;

		if (application != null) {
			application.registerActivityLifecycleCallbacks(_resumedActivityTracker);
		}

		// Counted down once the main thread has finished the message this provider is created in.
		new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> _processBound.countDown());

		// Reference point for the "ms after process start" logs. It uses elapsedRealtime, so
		// differences stay monotonic.
		long startedAt = SystemClock.elapsedRealtime();
		// An effectively final copy for the lambda, because applicationContext may be reassigned
		// above.
		Context firebaseContext = applicationContext;

		new Thread(
			() -> initializeFirebase(firebaseContext, application, startedAt),
			THREAD_NAME
		).start();

		Log.i(TAG, "FirebaseApp initialization started off the main thread");
		return false;
	}

	private void initializeFirebase(Context context, Application application, long startedAt)
	{
		// This also returns on timeout or interrupt, so initialization starts after at most 30 s
		// either way.
		waitForProcessBind(startedAt);

		// Analytics starts in parallel and waits for the default app to appear.
		new Thread(
			() -> startAnalytics(context, startedAt),
			ANALYTICS_THREAD_NAME
		).start();

		long beforeInitialization = SystemClock.elapsedRealtime();
		FirebaseApp app;

		try {
			app = initializeDefaultApp(context);

			long initializationTime = SystemClock.elapsedRealtime() - beforeInitialization;

			// Null means the resources hold no Firebase options.
			if (app == null) {
				Log.i(TAG, "FirebaseApp initialization unsuccessful, " + initializationTime + " ms");
			} else {
				Log.i(TAG, "FirebaseApp initialization successful off the main thread, " + initializationTime + " ms, " + (SystemClock.elapsedRealtime() - startedAt) + " ms after process start");
			}
		}
		catch (Throwable throwable) {
			Log.e(TAG, "FirebaseApp initialization failed", throwable);
		}
		finally {
			// Also set when initialization failed, so the analytics thread stops waiting.
			_initializationFinished = true;
		}

		long initializedAt = SystemClock.elapsedRealtime();

		// Posted to the main thread, where activity lifecycle callbacks are delivered, so the
		// tracker cannot change while it is read.
		new Handler(Looper.getMainLooper()).post(() -> handOverMissedResume(application, initializedAt));
	}

	private void waitForProcessBind(long startedAt)
	{
		try {
			if (!_processBound.await(PROCESS_BIND_WAIT_SECONDS, TimeUnit.SECONDS)) {
				Log.w(TAG, "The process did not finish binding in " + PROCESS_BIND_WAIT_SECONDS + " s, Firebase starts anyway");
				return;
			}
		}
		catch (InterruptedException error) {
			Log.w(TAG, "Interrupted while waiting for the process to bind, Firebase starts now");
			return;
		}

		Log.i(TAG, "Process bound " + (SystemClock.elapsedRealtime() - startedAt) + " ms after start, Firebase starts now");
	}

	/**
	 * Returns an existing default app, or null without options. It throws when initializeApp fails
	 * and no default app exists afterwards.
	 */
	private static FirebaseApp initializeDefaultApp(Context context)
	{
		FirebaseApp app = findDefaultApp(context);

		if (app != null) {
			Log.i(TAG, "The default FirebaseApp already exists");
			return app;
		}

		FirebaseOptions options = FirebaseOptions.fromResource(context);

		if (options == null) {
			Log.w(TAG, "No Firebase options in the resources");
			return null;
		}

		try {
			// Without a name this creates the default app. It throws IllegalStateException if one
			// already exists.
			return FirebaseApp.initializeApp(context, options);
		}
		catch (IllegalStateException error) {
			// Another caller may have created the default app meanwhile.
			app = findDefaultApp(context);

			if (app != null) {
				Log.i(TAG, "The default FirebaseApp was created by another caller meanwhile");
				return app;
			}

			throw error;
		}
	}

	private static FirebaseApp findDefaultApp(Context context)
	{
		// getApps also lists named apps, so the default one is searched for.
		List<FirebaseApp> apps = FirebaseApp.getApps(context);

		for (int i = 0; i < apps.size(); ++i) {
			FirebaseApp app = apps.get(i);

			if (app.isDefaultApp()) {
				return app;
			}
		}

		return null;
	}

	private void startAnalytics(Context context, long startedAt)
	{
		// Requesting the AnalyticsConnector component starts Google Analytics; the class is looked up
		// by name, so a missing Analytics library only ends up in the log.
		try {
			// Looked up before waiting, so a missing Analytics library fails at once without
			// polling.
			Class<?> connector = Class.forName(ANALYTICS_CONNECTOR_CLASS);

			FirebaseApp app = waitForDefaultApp(context);

			if (app == null) {
				return;
			}

			app.get(connector);

			long now = SystemClock.elapsedRealtime();
			long resumedAt = _resumedActivityTracker.getFirstResumedAt();

			// Zero means no resume has been seen yet. resumedAt can exceed now when a resume lands
			// between the two reads above.
			if (resumedAt == 0L || resumedAt > now) {
				Log.i(TAG, "Google Analytics started before the game's first resume, " + (now - startedAt) + " ms after process start");
			} else {
				Log.w(TAG, "Google Analytics started " + (now - resumedAt) + " ms after the game's first resume and may log no session_start for this launch");
			}
		}
		catch (Throwable error) {
			Log.w(TAG, "Could not start Google Analytics early: " + error);
		}
	}

	private FirebaseApp waitForDefaultApp(Context context)
	{
		while (true) {
			// The flag is read before the lookup. Once it is true, the lookup already sees the
			// final state, so an app created just before it is not missed.
			boolean initializationFinished = _initializationFinished;
			FirebaseApp app = findDefaultApp(context);

			if (app != null || initializationFinished) {
				return app;
			}

			// This polls every 2 ms and ends once the app exists or initialization has ended, even
			// after a failure.
			SystemClock.sleep(DEFAULT_APP_POLL_MILLISECONDS);
		}
	}

	private void handOverMissedResume(Application application, long initializedAt)
	{
		if (application != null) {
			// Unregistered first, so later resumes no longer change what is read below.
			application.unregisterActivityLifecycleCallbacks(_resumedActivityTracker);
		}

		Activity activity = _resumedActivityTracker.getResumedActivity();

		// Resumes recorded after initializedAt are not handed over.
		if (activity == null || _resumedActivityTracker.getResumedAt() > initializedAt) {
			// No activity is resumed, or its resume came after initialization had ended.
			return;
		}

		try {
			Class<?> callbacksClass = Class.forName(SESSIONS_CALLBACKS_CLASS);
			// get(null) reads the static INSTANCE field.
			Object callbacks = callbacksClass.getField("INSTANCE").get(null);

			// This is also false when INSTANCE is null.
			if (!(callbacks instanceof Application.ActivityLifecycleCallbacks)) {
				return;
			}

			((Application.ActivityLifecycleCallbacks)callbacks).onActivityResumed(activity);
			Log.i(TAG, "Handed the resume Firebase Sessions missed during initialization over to it");
		}
		catch (Throwable error) {
			Log.w(TAG, "Could not hand the missed resume over to Firebase Sessions: " + error);
		}
	}

	private static final class ResumedActivityTracker implements Application.ActivityLifecycleCallbacks
	{
		/**
		 * Zero means no resume yet. Otherwise the value is an elapsedRealtime time in ms.
		 */
		private volatile long _resumedAt;
		private volatile long _firstResumedAt;

		/** Weak, so the tracker does not keep the resumed activity alive; cleared when it is paused. */
		private volatile WeakReference<Activity> _resumedActivity = new WeakReference<Activity>(null);

		Activity getResumedActivity()
		{
			return _resumedActivity.get();
		}

		long getResumedAt()
		{
			return _resumedAt;
		}

		long getFirstResumedAt()
		{
			return _firstResumedAt;
		}

		@Override
		public void onActivityResumed(Activity activity)
		{
			long now = SystemClock.elapsedRealtime();
			_resumedActivity = new WeakReference<Activity>(activity);
			_resumedAt = now;

			// Set once, and kept through later resumes.
			if (_firstResumedAt == 0L) {
				_firstResumedAt = now;
			}
		}

		@Override
		public void onActivityPaused(Activity activity)
		{
			// This only clears the reference when the paused activity is the one held. A late
			// pause of an older activity then leaves a newer resumed one in place.
			if (_resumedActivity.get() == activity) {
				_resumedActivity = new WeakReference<Activity>(null);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
		}

		@Override
		public void onActivityStarted(Activity activity)
		{
		}

		@Override
		public void onActivityStopped(Activity activity)
		{
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{
		}

		@Override
		public void onActivityDestroyed(Activity activity)
		{
		}
	}

	/**
	 * This provider serves no data, and every data call returns null or 0.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
