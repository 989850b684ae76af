package net.ixtalio.chilicasinoblackjack.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Holds a value from 1 to 13 and a suit given as one of the Deck.SUIT_* bit values, not the 0..3
 * index.
 */
public class Card {
	public static final int ACE = 1;
	public static final int TWO = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;
	public static final int FIVE = 5;
	public static final int SIX = 6;
	public static final int SEVEN = 7;
	public static final int EIGHT = 8;
	public static final int NINE = 9;
	public static final int TEN = 10;
	public static final int JACK = 11;
	public static final int QUEEN = 12;
	public static final int KING = 13;

	private static final String[] ranks = { "A", "2", "3", "4", "5", "6", "7", "8", "9", "T", "J",
			"Q", "K" };
	private static final String[] suits = { "C", "D", "S", "H" };

	private int suit = Deck.SUIT_CLUB; // default
	private int value = ACE; // default

	/**
	 * Creates a card with the given value and suit. The values are stored
	 * as given, without validation.
	 * 
	 * @param v
	 *            value, from 1 (ACE) to 13 (KING)
	 * @param s
	 *            suit
	 */
	public Card(int v, int s) {
		suit = s;
		value = v;
	}

	/**
	 * Creates a card from its serialized form.
	 * 
	 * @param data
	 *            bytes written by toByteArray
	 */
	public Card(byte[] data) {
		fromByteArray(data);
	}

	/**
	 * This will return the number of the card. ACE == 1 JACK == 11 QUEEN == 12
	 * KING == 13
	 * 
	 * @return card number
	 */
	public int getCardNumber() {
		return value;
	}

	/**
	 * Zero-based index into ranks, so toString needs a value from 1 to 13.
	 */
	public int getRank() {
		return value - 1;
	}

	/**
	 * Jack, queen and king count 10. An ace counts 1, and any higher ace value is up to the
	 * caller.
	 */
	public int getValue() {
		return value >= 10 ? 10 : value;
	}

	public int getSuit() {
		return suit;
	}

	public int getSuitIndex() {
		int i;
		switch (suit) {
		case Deck.SUIT_CLUB:
			i = Deck.CLUB;
			break;
		case Deck.SUIT_DIAMOND:
			i = Deck.DIAMOND;
			break;
		case Deck.SUIT_SPADE:
			i = Deck.SPADE;
			break;
		case Deck.SUIT_HEART:
			i = Deck.HEART;
			break;
		// Unknown suit values index and print as clubs.
		default:
			i = Deck.CLUB;
		}
		return i;
	}

	public String toString() {
		// Example: value 12 with SUIT_HEART gives "QH".
		return new StringBuilder().append(ranks[value - 1]).append(suits[getSuitIndex()]).toString();
	}

	/**
	 * Writes suit then value, the reverse of the constructor's argument order. fromByteArray reads
	 * in this same order.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);
		try {
			os.writeInt(suit);
			os.writeInt(value);
		} catch (Exception e) {
		}
		return baos.toByteArray();
	}

	public void fromByteArray(byte[] data) {
		if (data != null) {
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
			// On short data, the fields read so far are kept.
			try {
				suit = is.readInt();
				value = is.readInt();
			} catch (Exception e) {
			}
		}
	}
}
