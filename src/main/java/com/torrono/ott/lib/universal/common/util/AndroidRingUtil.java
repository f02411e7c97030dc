/*
 * Registers an audio file with the platform media store and makes it the device default ringtone,
 * notification sound or alarm sound. The three methods repeat one sequence. They fill
 * ContentValues with the file's absolute path, its name as title, a generic audio MIME type and
 * exactly one of the ringtone, notification and alarm flags set to true. They insert that row
 * through the content resolver at the media URI picked for the path, then pass the returned row
 * URI to RingtoneManager under the matching type. Only the notification and alarm variants show a
 * short toast afterwards.
 */
package com.torrono.ott.lib.universal.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class AndroidRingUtil {
	/**
	 * The file is neither opened nor checked for existence here; only its path and name go into
	 * the row, so destPath must already point at a playable audio file.
	 */
	public void setMyRingtone(Context context,String destPath) {
		File newSoundFile = new File(destPath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, newSoundFile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.valueOf(true));
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, Boolean.valueOf(false));
		values.put(MediaStore.Audio.Media.IS_ALARM, Boolean.valueOf(false));
		values.put(MediaStore.Audio.Media.IS_MUSIC, Boolean.valueOf(false));

		// getContentUriForPath picks the audio table of the storage volume that matches the path,
		// so the row is stored alongside the file's location.
		Uri contentUri = MediaStore.Audio.Media
				.getContentUriForPath(newSoundFile.getAbsolutePath());
		Uri newUri = context.getContentResolver().insert(
				contentUri, values);
		// The inserted row's URI, not the file path, becomes the default, which is why the insert
		// has to happen first.
		RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_RINGTONE, newUri);
	}

	public void setMyNotification(Context context,String destPath) {
		File newSoundFile = new File(destPath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, newSoundFile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.valueOf(false));
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, Boolean.valueOf(true));
		values.put(MediaStore.Audio.Media.IS_ALARM, Boolean.valueOf(false));
		values.put(MediaStore.Audio.Media.IS_MUSIC, Boolean.valueOf(false));

		Uri contentUri = MediaStore.Audio.Media
				.getContentUriForPath(newSoundFile.getAbsolutePath());
		Uri newUri = context.getContentResolver().insert(
				contentUri, values);
		RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_NOTIFICATION, newUri);
		Toast.makeText(context.getApplicationContext(), "设置通知铃声成功！", Toast.LENGTH_SHORT).show();
	}

	public void setMyAlarm(Context context,String destPath) {
		File newSoundFile = new File(destPath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, newSoundFile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.valueOf(false));
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, Boolean.valueOf(false));
		values.put(MediaStore.Audio.Media.IS_ALARM, Boolean.valueOf(true));
		values.put(MediaStore.Audio.Media.IS_MUSIC, Boolean.valueOf(false));

		Uri contentUri = MediaStore.Audio.Media
				.getContentUriForPath(newSoundFile.getAbsolutePath());
		Uri newUri = context.getContentResolver().insert(
				contentUri, values);
		RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_ALARM, newUri);
		Toast.makeText(context.getApplicationContext(), "设置闹钟铃声成功！", Toast.LENGTH_SHORT).show();
	}
}
