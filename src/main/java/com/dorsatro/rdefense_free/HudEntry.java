/*
 * Renders one heads-up-display line: an optional prefix, a number (or a first/second pair joined
 * by '-') and a queue of pending " +N" bonuses, all built right to left into a fixed char buffer
 * that is painted with a one-pixel black shadow. Each draw call advances the animation by the
 * given frame count. The shown number either counts toward its target in power-of-ten steps every
 * second frame, or fades out, swaps and fades back in. While bonuses are queued, drawAdder takes
 * over and moves the front bonus into the number step by step before popping it.
 */
package com.dorsatro.rdefense_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

class HudEntry {
	private class AdderEntry {
		public int value;
	}
	
	private static final int MAX_INT_DIGITS = 13;
	private static final int MAX_ADDER = 5;
	private static final int ADDER_SIZE = 6;
	private static final int ADDER_HOLD_FRAMES = 15;
	private static final int SKIP_FRAMES = 1;
	private static final int ADDER_MODE_HOLDING = 1;
	private static final int ADDER_MODE_TICKING = 2;
	private int last_value;
	private int last_first_value;
	private int skip_frames;
	private String prefix;
	private int cur_adder;
	private AdderEntry[] adder;
	/**
	 * Text is laid out so it ends at the last slot; str_offset is the index of its first
	 * character, and drawing covers str_offset to the end.
	 */
	private char[] str;
	private int str_offset;
	private boolean has_two_values;
	private boolean fader;
	private int alpha;
	private int adder_mode;
	private Bitmap img;
	
	private static final char[] char_map = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
	};

	public HudEntry(String _prefix, boolean _has_two_values) {
		has_two_values = _has_two_values;
		last_value = 0;
		last_first_value = 0;
		skip_frames = SKIP_FRAMES;
		prefix = _prefix;
		cur_adder = 0;
		adder = new AdderEntry[MAX_ADDER];
		for (int ii = 0; ii < MAX_ADDER; ++ii) {
			adder[ii] = new AdderEntry();
		}
		str = new char[prefix.length() + MAX_INT_DIGITS + 40 + 8];
		fillString();
		alpha = 255;
		fader = false;
		img = null;
	}

	public void setFader(boolean _fader) {
		fader = _fader;
	}
	
	public void setPrefixImage(Bitmap _img) {
		img = _img;
	}

	private void drawShadowChars(Canvas canvas, Paint paint, int x, int y) {
		paint.setARGB(alpha, 0, 0, 0);
		canvas.drawText(str, str_offset, str.length-str_offset, x + 1, y + 1, paint);
		paint.setARGB(alpha, 255, 255, 255);
		canvas.drawText(str, str_offset, str.length-str_offset, x, y, paint);
	}

	// Writes the digits of val right to left ending at pos, inserting group
	// separators; returns the next free position to the left.
	private int makeNumber(int val, int pos, int max_size) {
		int dpos = pos;
		int ii = 0;
		if (val < 0) {
			val *= -1;
		}
		while (ii < max_size) {
			char digit = (char)(val % 10);
			// Since val is under 10 and its digit is 0, val is 0, so digits have run out; the
			// first pass always writes a digit, so 0 prints as "0".
			if (digit <= 0 && ii != 0 && val < 10) {
				break;
			}
			// A separator goes in before every third digit and uses up one slot of max_size; e.g.
			// 12345 becomes 12, separator, 345. The sign was dropped above, so negatives print as
			// their magnitude.
			if (ii > 0 && ii % 3 == 0 && ii < max_size-1) {
				str[dpos--] = GameHud.group_separator;
				--max_size;
			}
			str[dpos--] = char_map[digit];
			val /= 10;
			++ii;
		}
		return dpos;
	}

	private void fillString() {
		// Built from the right: queued bonuses from last to first, then the value, then optionally
		// '-' and the first value, then the prefix; each makeNumber returns the free slot left of
		// what it wrote.
		str_offset = str.length - 1;
		for (int ii = cur_adder-1; ii >= 0; --ii) {
			str_offset = makeNumber(adder[ii].value, str_offset, ADDER_SIZE);
			str[str_offset--] = '+';
			str[str_offset--] = ' ';
		}
		str_offset = makeNumber(last_value, str_offset, MAX_INT_DIGITS);
		if (has_two_values) {
			str[str_offset--] = '-';
			str_offset = makeNumber(last_first_value, str_offset, MAX_INT_DIGITS-3);
		}
		int dpos = str_offset;
		for (int ii = prefix.length()-1; ii >= 0; --ii) {
			str[dpos--] = prefix.charAt(ii);
		}
		str_offset = dpos + 1;
	}

	public void draw(Canvas canvas, Paint paint, int x, int y, int frames, int value) {
		draw(canvas, paint, x, y, frames, last_first_value, value);
	}

	public void draw(Canvas canvas, Paint paint, int x, int y, int frames, int first_value, int value) {
		if (cur_adder != 0) {
			drawAdder(canvas, paint, x, y, frames);
			return;
		}
		// Steps the animation once per elapsed frame, so a call covering several frames catches up
		// in one go.
		while (--frames >= 0) {
			if (fader) {
				if (last_value != value) {
					// Fade mode: alpha drops by 8 per frame until 0, and only then are the new
					// numbers stored; later frames raise alpha back to 255. A fade-out from full
					// alpha takes 32 frames.
					if (alpha > 0) {
						alpha -= 8;
						if (alpha < 0) {
							alpha = 0;
						}
					} else {
						    last_value = value;
							last_first_value = first_value;
						 	fillString();
					}
				} else {
					if (alpha < 255) {
						alpha += 8;
						if (alpha > 255) {
							alpha = 255;
						}
					}
				}
			} else {
				// With SKIP_FRAMES at 1 the counter goes 1, 0, -1, so the number moves one
				// nextStep every second frame.
				if (--skip_frames < 0) {
					if (last_value != value || last_first_value != first_value) {
						last_first_value = first_value;
						last_value = nextStep(last_value, value);
						fillString();
					}
					skip_frames = SKIP_FRAMES;
				}
			}
		}
		if (img == null) {
			drawShadowChars(canvas, paint, x, y);
		} else {
			// The prefix image sits to the left of x and the text is centred inside it; the paint
			// is left right-aligned afterwards.
			ImageLoader.drawUIBitmap(canvas, img, x - ImageLoader.getUIWidth(img), y - 3*G.UI_PIXEL_SIZE/10, paint);
			paint.setTextAlign(Paint.Align.CENTER);
			drawShadowChars(canvas, paint, x - 17*G.UI_PIXEL_SIZE/40, y + 3*G.UI_PIXEL_SIZE/20);
			paint.setTextAlign(Paint.Align.RIGHT);
		}
	}

	public void drawAdder(Canvas canvas, Paint paint, int x, int y, int frames) {
		while (--frames >= 0) {
			if (--skip_frames < 0) {
				if (adder_mode == ADDER_MODE_HOLDING) {
					adder_mode = ADDER_MODE_TICKING;
				}
				skip_frames = SKIP_FRAMES;
				// Both steps have the same size with opposite signs, so last_value plus the front
				// bonus stays constant while it drains; e.g. bonus 25 on 100 gives 110/15, 120/5,
				// then 1 per tick up to 125/0.
				last_value = nextStep(last_value, last_value + adder[0].value);
				adder[0].value = nextStep(adder[0].value, 0);
				fillString();
			}
		}
		drawShadowChars(canvas, paint, x, y);
		// Once the front bonus is empty it is popped; if more are queued, skip_frames restarts at
		// 7, so the next bonus pauses before ticking.
		if (adder[0].value == 0) {
			popAdder();
			if (cur_adder == 0) {
				skip_frames = SKIP_FRAMES;
			} else {
				skip_frames = ADDER_HOLD_FRAMES - 8;
				adder_mode = ADDER_MODE_HOLDING;
			}
			fillString();
		}
	}

	public void appendAdder(int value) {
		// With all five slots full, further bonuses are added into the last slot instead of being
		// dropped.
		if (cur_adder >= MAX_ADDER) {
			adder[MAX_ADDER-1].value += value;
		} else {
			adder[cur_adder].value = value;
			++cur_adder;
			// The first queued bonus holds for 16 frames (skip_frames 15 down to -1) before
			// ticking starts.
			if (cur_adder == 1) {
				adder_mode = ADDER_MODE_HOLDING;
				skip_frames = ADDER_HOLD_FRAMES;
			}
		}
		fillString();
	}

	private void popAdder() {
		// Shifts each entry down one slot; the last slot keeps its old value but lies at or beyond
		// cur_adder, so the next appendAdder overwrites it.
		for (int ii = 1; ii < MAX_ADDER; ++ii) {
			adder[ii-1].value = adder[ii].value;
		}
		--cur_adder;
	}

	/**
	 * Moves cur toward desired by the largest power of ten, from 1 to 100000, that does not exceed
	 * the gap, so it never overshoots; e.g. 0 toward 250 goes 100, 200, 210, 220, 230, 240, 250.
	 */
	private int nextStep(int cur, int desired) {
		int mult = 1;
		int diff = desired - cur;
		
		if (diff == 0) {
			return desired;
		}
		if (diff < 0) {
			mult = -1;
			diff = -diff;
		}
		if (diff < 1000) {
			if (diff < 10) {
				return cur + mult;
			} else if (diff < 100) {
				return cur + mult*10;
			} else {
				return cur + mult*100;
			}
		} else if (diff < 100000) {
			if (diff < 10000) {
				return cur + mult*1000;
			}
			return cur + mult*10000;
		}
		return cur + mult*100000;
	}

}
