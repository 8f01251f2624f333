package com.alvivel.voice.recorder.maker;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Title, artist, album, genre and year of an audio file from its tags; a file without a title
 * tag is titled by its name without the extension.
 */
public class SongMetadataReader {
	public String mTitle;
	public String mArtist = "";
	public String mAlbum = "";
	public String mGenre = "";
	public int mYear = -1;

	public SongMetadataReader(Context context, String filename) {
		String name = new File(filename).getName();
		mTitle = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filename);
			mTitle = valueOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE), mTitle);
			mArtist = valueOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST), mArtist);
			mAlbum = valueOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), mAlbum);
			mGenre = valueOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE), mGenre);
			mYear = Integer.parseInt(valueOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR), "-1"));
		} catch (Exception e) {
			// an untagged or unreadable file keeps the defaults
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	private static String valueOr(String value, String fallback) {
		return value != null && value.length() > 0 ? value : fallback;
	}
}
