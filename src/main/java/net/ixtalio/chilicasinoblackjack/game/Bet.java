/*
 * Holds an amount as a whole part and a hundredths part, with arithmetic, comparisons and a
 * 12-byte binary form. The set, add, subtract, halving and doubling methods all end in _recalc,
 * which carries min into maj and rebuilds the text that toString returns.
 */
package net.ixtalio.chilicasinoblackjack.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Bet {
	public int maj = 0;
	public int min = 0;

	/**
	 * Stored and serialized only; no arithmetic, comparison or copy constructor reads or copies
	 * it.
	 */
	public int flag = 0;

	private String _str = "";

	public Bet(int amajor) {
		set(amajor, 0);
	}

	public Bet(int amajor, int aminor) {
		set(amajor, aminor);
	}

	public Bet(Bet abet) {
		set(abet.maj, abet.min);
	}
	
	public Bet(byte[] data)
	{
		fromByteArray(data);
	}

	public void set(int amajor) {
		set(amajor, 0);
	}

	public void set(Bet abet) {
		set(abet.maj, abet.min);
	}

	public void set(int amajor, int aminor) {
		maj = amajor;
		min = aminor;
		_recalc();
	}

	public void add(int amajor, int aminor) {
		maj += amajor;
		min += aminor;
		_recalc();
	}

	public void add(Bet abet) {
		add(abet.maj, abet.min);
	}

	/**
	 * Borrows from maj when min goes negative: 5.20 minus 1.50 gives maj 4, min -30, then maj 3,
	 * min 70. A negative maj clamps the whole amount to zero.
	 */
	public void subtract(int amajor, int aminor) {
		maj -= amajor;
		min -= aminor;

		if (min < 0) {
			// borrow
			int minpos = Math.abs(min);
			while (minpos >= 100) {
				minpos -= 100;
				maj--;
			}
			if (minpos > 0) {
				maj--;
				min = 100 - minpos;
			}
		}
		if (maj < 0) {
			min = 0;
			maj = 0;
		}
		_recalc();
	}

	/**
	 * Returns the absolute difference as a new Bet, leaving both inputs unchanged.
	 */
	public static Bet difference(Bet abet, Bet bbet) {
		Bet diff;
		if (abet.isGreaterThan(bbet)) {
			diff = new Bet(abet);
			diff.subtract(bbet);
		} else if (abet.isLessThan(bbet)) {
			diff = new Bet(bbet);
			diff.subtract(abet);
		} else {
			diff = new Bet(0);
		}
		return diff;
	}

	public void subtract(Bet abet) {
		subtract(abet.maj, abet.min);
	}

	/**
	 * An odd maj moves 100 into min before halving, and an odd min rounds down: 3.05 becomes maj
	 * 1, min 105, then min 52, giving 1.52.
	 */
	public void divideByTwo() {
		if ((maj & 1) == 1) { // maj is odd
			maj = (maj - 1) >> 1;
			min += 100;
		} else {
			maj = maj >> 1;
		}

		if ((min & 1) == 1) { // min is odd
			min = (min - 1) >> 1;
		} else {
			min = min >> 1;
		}
		_recalc();
	}

	public void multiplyByTwo() {
		maj = maj << 1;
		min = min << 1;
		_recalc();
	}

	public boolean isGreaterThanZero() {
		return maj > 0 || min > 0;
	}

	public boolean isZero() {
		return maj == 0 && min == 0;
	}

	public boolean isEqualTo(Bet abet) {
		return abet.maj == maj && abet.min == min;
	}

	public boolean isGreaterThan(Bet abet) {
		return isGreaterThan(abet.maj, abet.min);
	}

	public boolean isGreaterThanOrEqualTo(Bet abet) {
		return isGreaterThanOrEqualTo(abet.maj, abet.min);
	}

	public boolean isLessThan(Bet abet) {
		return isLessThan(abet.maj, abet.min);
	}

	public boolean isLessThanOrEqualTo(Bet abet) {
		return isLessThanOrEqualTo(abet.maj, abet.min);
	}

	public boolean isEqualTo(int amajor, int aminor) {
		return maj == amajor && min == aminor;
	}

	public boolean isGreaterThan(int amajor, int aminor) {

		// Compares maj first and min only on a tie, which is correct only while min stays below
		// 100.
		return maj == amajor && min == aminor ? false : maj > amajor ? true : maj == amajor
				&& min > aminor;
	}

	public boolean isGreaterThanOrEqualTo(int amajor, int aminor) {
		return maj == amajor && min == aminor ? true : isGreaterThan(amajor, aminor);
	}

	public boolean isLessThan(int amajor, int aminor) {
		return !isEqualTo(amajor, aminor) && !isGreaterThan(amajor, aminor);
	}

	public boolean isLessThanOrEqualTo(int amajor, int aminor) {
		return maj == amajor && min == aminor ? true : isLessThan(amajor, aminor);
	}

	public String toString() {
		return _str;
	}

	/**
	 * Prints min as two digits, so 7 cents shows as ".07" and zero cents adds no fraction.
	 */
	private void _recalc() {
		while (min >= 100) {
			min -= 100;
			maj++;
		}
		_str = Integer.toString(maj);
		if (min >= 10) {
			_str += "." + Integer.toString(min);
		} else if (min > 0 && min <= 10) {
			_str += ".0" + min;
		}
	}

	public void setFlag(int f) {
		flag = f;
	}
	
	/**
	 * Writes maj, min and flag as three big-endian ints, in the order fromByteArray reads them.
	 */
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);
		try {
			os.writeInt(maj);
			os.writeInt(min);
			os.writeInt(flag);
		} catch (Exception e) {
		}
		return baos.toByteArray();
	}

	/**
	 * Short data keeps whatever fields were read before the failure; null data changes nothing.
	 */
	public void fromByteArray(byte[] data)
	{
		if (data != null) {
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
			try {
				maj = is.readInt();
				min = is.readInt();
				flag = is.readInt();
			} catch (Exception e) {
			}
			_recalc();
		}
	}
}
