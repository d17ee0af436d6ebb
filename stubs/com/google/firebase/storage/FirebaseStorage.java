/*
 * Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage, not served by any
 * registry): a store on this machine. Objects are files under the folder named by the system
 * property "firebase.storage.dir", else under files/firebase-storage of the app, one subfolder per
 * bucket; the default bucket is named after the app's package.
 */
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

	private static FirebaseStorage instance;

	private final File root;
	private final String bucket;

	private FirebaseStorage(File root, String bucket) {
		this.root = root;
		this.bucket = bucket;
	}

	public static synchronized FirebaseStorage getInstance() {
		if (instance == null) {
			Context context = FirebaseApp.getInstance().getApplicationContext();
			String dir = System.getProperty("firebase.storage.dir");
			File root = dir != null ? new File(dir) : new File(context.getFilesDir(), "firebase-storage");
			instance = new FirebaseStorage(root, context.getPackageName() + ".appspot.com");
		}
		return instance;
	}

	/** The reference to the root of the default bucket. */
	public StorageReference getReference() {
		return new StorageReference(this, bucket, "");
	}

	/** The reference for a gs://bucket/path URL. */
	public StorageReference getReferenceFromUrl(String url) {
		if (url == null || !url.startsWith("gs://") || url.length() <= 5)
			throw new IllegalArgumentException("Firebase Storage URLs must point to an object in your Storage Bucket: " + url);
		String rest = url.substring(5);
		int slash = rest.indexOf('/');
		if (slash < 0) return new StorageReference(this, rest, "");
		return new StorageReference(this, rest.substring(0, slash), rest.substring(slash + 1));
	}

	File fileFor(String bucket, String path) {
		return new File(new File(root, bucket), path);
	}
}
