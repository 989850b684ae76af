package net.ixtalio.chilicasinoblackjack;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.ixtalio.chilicasinoblackjack.game.Card;
import net.ixtalio.chilicasinoblackjack.game.Deck;
import net.ixtalio.chilicasinoblackjack.game.Game;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: a GameActivity's table on the default 320x470 device (the short layout), driven
 * by frames, taps and keys, with a canvas that records what each frame draws.
 */
class Table {
	// Centres of the short layout's touch targets, in pixels at density 1.
	static final int[] HIT = { 47, 397 }, STAND = { 122, 397 }, DOUBLE = { 197, 397 }, SPLIT = { 272, 397 };
	static final int[] NEXT = { 160, 397 }, DEAL = { 160, 267 }, CLEAR = { 250, 267 };
	static final int[] CHIP_5 = { 100, 440 }, CHIP_50 = { 279, 433 };
	static final int[] YES = { 114, 228 }, NO = { 213, 228 };

	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final GameView view;
	private final Bitmap bitmap;

	Table(int gameAction) {
		controller = Robolectric.buildActivity(GameActivity.class,
				new Intent().putExtra(GameActivity.GAME_ACTION, gameAction)).setup();
		activity = controller.get();
		view = (GameView) activity.mFrameLayout.getChildAt(0);
		bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	}

	static Table newGame() {
		return new Table(GameActivity.GAME_NEW);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PrefsActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	static String prefKey(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Stores a list setting as the settings screen does, for the next GameActivity to read. */
	static void rule(int key, String value) {
		prefs().edit().putString(prefKey(key), value).commit();
	}

	static void flag(int key, boolean value) {
		prefs().edit().putBoolean(prefKey(key), value).commit();
	}

	/** Cards as "value" per card; the dealer's first card is the hole card. */
	static void deal(int[] player, int[] dealer) {
		Game.debug_useDebugPlayerCards = true;
		Game.debug_playerCards = cards(player);
		Game.debug_useDebugDealerCards = true;
		Game.debug_dealerCards = cards(dealer);
	}

	private static Card[] cards(int[] values) {
		Card[] c = new Card[values.length];
		for (int i = 0; i < values.length; i++)
			c[i] = new Card(values[i], i % 2 == 0 ? Deck.SUIT_SPADE : Deck.SUIT_HEART);
		return c;
	}

	static void reset() {
		Game.debug_useDebugPlayerCards = false;
		Game.debug_useDebugDealerCards = false;
		prefs().edit().clear().commit();
	}

	/** Draws one frame, which also advances the animations one step. */
	Recorder frame() {
		Recorder r = new Recorder(bitmap);
		view.draw(r);
		return r;
	}

	/** Draws frames until no animation is queued or waiting. */
	Recorder settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!((Vector<?>) get("mAnimationQueue")).isEmpty() && System.currentTimeMillis() < end) {
			frame();
			Thread.sleep(2);
		}
		for (int i = 0; i < 30; i++) frame();
		return frame();
	}

	/** Bets the 5 chip, deals and lets the cards land. */
	Recorder betAndDeal() throws InterruptedException {
		settle();
		tap(CHIP_5);
		settle();
		tap(DEAL);
		return settle();
	}

	/** The same with the d-pad alone: a chip, then up to Deal. */
	void betAndDealByKeys() throws InterruptedException {
		settle();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		settle();
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		settle();
	}

	void tap(int[] at) {
		tap(at[0], at[1]);
	}

	void tap(int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	void key(int keyCode) {
		view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	String cash() {
		return get("mCash").toString();
	}

	Object get(String name) {
		try {
			Field f = GameView.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A canvas that keeps the text and the bitmaps drawn on it, with their positions. */
	static class Recorder extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<Bitmap> bitmaps = new ArrayList<>();
		final List<float[]> positions = new ArrayList<>();
		final Bitmap bitmap;

		Recorder(Bitmap b) {
			super(b);
			bitmap = b;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			super.drawText(text, x, y, paint);
		}

		@Override
		public void drawBitmap(Bitmap b, float x, float y, Paint paint) {
			bitmaps.add(b);
			positions.add(new float[] { x, y });
			super.drawBitmap(b, x, y, paint);
		}

		boolean drew(Bitmap b) {
			return bitmaps.contains(b);
		}

		float[] at(Bitmap b) {
			return positions.get(bitmaps.indexOf(b));
		}
	}
}
