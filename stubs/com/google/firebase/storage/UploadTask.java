/*
 * Stand-in for com.google.firebase.storage.UploadTask with its TaskSnapshot (Firebase Storage, not
 * served by any registry; the pre-16 API with TaskSnapshot.getDownloadUrl()). A task of the served
 * play-services-tasks library: the local upload is finished when the task is made, so listeners
 * added without an executor run at once in the caller's thread.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

	private static final Executor DIRECT = new Executor() {
		@Override
		public void execute(Runnable command) {
			command.run();
		}
	};

	public static class TaskSnapshot {
		private final Uri downloadUrl;

		TaskSnapshot(Uri downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		public Uri getDownloadUrl() {
			return downloadUrl;
		}
	}

	private final Task<TaskSnapshot> done;

	UploadTask(Task<TaskSnapshot> done) {
		this.done = done;
	}

	@Override
	public boolean isComplete() {
		return done.isComplete();
	}

	@Override
	public boolean isSuccessful() {
		return done.isSuccessful();
	}

	@Override
	public boolean isCanceled() {
		return done.isCanceled();
	}

	@Override
	public TaskSnapshot getResult() {
		return done.getResult();
	}

	@Override
	public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
		return done.getResult(type);
	}

	@Override
	public Exception getException() {
		return done.getException();
	}

	@Override
	public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
		// A listener given no executor runs at once on the calling thread, here and in
		// addOnFailureListener; the Tasks library runs such listeners on the main thread.
		done.addOnSuccessListener(DIRECT, listener);
		return this;
	}

	@Override
	public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
		done.addOnSuccessListener(executor, listener);
		return this;
	}

	@Override
	public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
		done.addOnSuccessListener(activity, listener);
		return this;
	}

	@Override
	public UploadTask addOnFailureListener(OnFailureListener listener) {
		done.addOnFailureListener(DIRECT, listener);
		return this;
	}

	@Override
	public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
		done.addOnFailureListener(executor, listener);
		return this;
	}

	@Override
	public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
		done.addOnFailureListener(activity, listener);
		return this;
	}
}
