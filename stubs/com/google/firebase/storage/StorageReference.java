/*
 * Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage, not served by any
 * registry): a gs://bucket/path object of the local store (see FirebaseStorage). putBytes writes
 * the file, getDownloadUrl gives its file:// Uri, through the served play-services-tasks Task.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

	private final FirebaseStorage storage;
	private final String bucket;
	private final String path;

	StorageReference(FirebaseStorage storage, String bucket, String path) {
		this.storage = storage;
		this.bucket = bucket;
		StringBuilder clean = new StringBuilder();
		for (String segment : path.split("/")) {
			if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) continue;
			if (clean.length() > 0) clean.append('/');
			clean.append(segment);
		}
		this.path = clean.toString();
	}

	public StorageReference child(String pathString) {
		return new StorageReference(storage, bucket, path + "/" + pathString);
	}

	/** Stores the bytes at once; the returned task is already complete. */
	public UploadTask putBytes(byte[] bytes) {
		File file = storage.fileFor(bucket, path);
		try {
			FileUtils.writeByteArrayToFile(file, bytes);
			return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(file))));
		} catch (Exception e) {
			return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
		}
	}

	public Task<Uri> getDownloadUrl() {
		File file = storage.fileFor(bucket, path);
		if (path.isEmpty() || !file.isFile())
			return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + this));
		return Tasks.forResult(Uri.fromFile(file));
	}

	@Override
	public String toString() {
		return "gs://" + bucket + "/" + path;
	}
}
