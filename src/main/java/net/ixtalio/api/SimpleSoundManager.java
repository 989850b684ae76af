package net.ixtalio.api;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short raw sound resources through a SoundPool. Only the resources handed to the
 * constructor are loaded; playSound ignores any other id.
 */
public class SimpleSoundManager {

	private static final int MAX_STREAMS = 4;

	private final Context mContext;
	private final int[] mResourceIds;
	/** Raw resource id to SoundPool sound id, filled by loadSounds. */
	private final SparseIntArray mSoundIds = new SparseIntArray();
	private SoundPool mSoundPool;

	public SimpleSoundManager(Context context, int[] resourceIds) {
		mContext = context;
		mResourceIds = resourceIds;
	}

	public void loadSounds() {
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		for (int id : mResourceIds) {
			mSoundIds.put(id, mSoundPool.load(mContext, id, 1));
		}
	}

	public void playSound(int resourceId) {
		int soundId = mSoundIds.get(resourceId);
		if (mSoundPool != null && soundId != 0) {
			mSoundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	public void releaseSounds() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		mSoundIds.clear();
	}
}
