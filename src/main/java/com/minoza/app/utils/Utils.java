package com.minoza.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.xml.sax.XMLReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Static helpers shared by the screens, models and tables: scaling, parsing, formatting, colours
 * and bitmaps.
 */
public class Utils {

	/**
	 * 1 until initFormats runs, so scaling before that treats dp as pixels.
	 */
	static float sDensity = 1;
	static DateFormat sShortDate = DateFormat.getDateInstance(DateFormat.SHORT);
	static DateFormat sHoursMinutes = DateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * Locale.US keeps ASCII digits whatever the device locale. SimpleDateFormat is not
	 * thread-safe, hence the lock in mySqlToDate.
	 */
	static final SimpleDateFormat sMySqlDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Takes the display density and the user's date and time formats from the context. Cheap, so
	 * every screen calls it first.
	 */
	public static void initFormats(Context ctx) {
		sDensity = ctx.getResources().getDisplayMetrics().density;
		sShortDate = android.text.format.DateFormat.getDateFormat(ctx);
		sHoursMinutes = android.text.format.DateFormat.getTimeFormat(ctx);
	}

	/**
	 * dp to whole pixels, rounded.
	 */
	public static int scale(float dp) {
		// Adding 0.5 rounds: 10 dp at density 1.5 gives 15 px; 3 dp at 1.33 gives 4.49, then 4.
		return (int) (dp * sDensity + 0.5f);
	}

	public static float scaleFloat(float dp) {
		return dp * sDensity;
	}

	/**
	 * Pixels back to dp, the inverse of scaleFloat.
	 */
	public static float unScaleFloat(float px) {
		return px / sDensity;
	}

	public static boolean isHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Bad or missing input gives 0; surrounding blanks are ignored.
	 */
	public static long strToLong(String s) {
		try {
			// Null throws inside the try, so it gives 0, as do "1.5" and values out of long range.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int strToInt(String s) {
		try {
			// "3000000000" is out of int range and gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float strToFloat(String s) {
		try {
			// Takes whatever Float.parseFloat does, e.g. "1e3" gives 1000.
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Splits at every separator and keeps empty fields, so "a||b" gives three fields and "" one.
	 */
	public static Vector<String> strExplode(char separator, String s) {
		Vector<String> retVal = new Vector<String>();
		int start = 0;
		int pos;
		// A separator at either end gives an empty field there: ",a" gives "" and "a".
		while ((pos = s.indexOf(separator, start)) >= 0) {
			retVal.add(s.substring(start, pos));
			start = pos + 1;
		}
		retVal.add(s.substring(start));
		return retVal;
	}

	/**
	 * The inverse of strExplode.
	 */
	public static String strAssemble(String separator, Vector<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(parts.elementAt(i));
		}
		return sb.toString();
	}

	/**
	 * Sentence case: "ENGINE" and "engine" both give "Engine".
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0)
			return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
	}

	public static boolean verifyEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Drops the separators, e.g. "(555) 555-0100" gives "5555550100".
	 */
	public static String formatPhoneForDialing(String phone) {
		return PhoneNumberUtils.stripSeparators(phone);
	}

	/**
	 * Reads the stream to its end as UTF-8 and closes it. A read error ends the text there.
	 */
	public static String convertStreamToString(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			// read returns -1 at the end; the loop also stops on 0.
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
		} catch (IOException e) {
			Log.e("MinoZa", "convertStreamToString", e);
		}
		// Decoded once at the end, so a character split between two buffers stays whole.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Wraps text into lines no wider than width, measured with paint. A newline always starts a
	 * new line. maxLines 0 means no limit. With breakAtSpaces a line ends at the last space that
	 * fits; a word longer than the width is cut anyway.
	 */
	public static Vector<String> cutStringToLines(String text, int width, int maxLines, Paint paint, boolean breakAtSpaces) {
		Vector<String> lines = new Vector<String>();
		// The -1 limit keeps trailing empty lines: "a\n" gives "a" and "".
		for (String rest : text.split("\n", -1)) {
			// do-while, so an empty paragraph still yields one empty line.
			do {
				// Checked before every line, so at most maxLines lines come back.
				if (maxLines > 0 && lines.size() == maxLines)
					return lines;
				int n = paint.breakText(rest, true, width, null);
				// At least one character per line, so a width too narrow for any character still
				// moves on and the loop ends.
				if (n < 1)
					n = Math.min(1, rest.length());
				if (breakAtSpaces && n < rest.length()) {
					// Searching from n includes the first character that did not fit, so a space
					// there breaks exactly at the width.
					int space = rest.lastIndexOf(' ', n);
					// rest is trimmed, so a space at 0 is impossible; the check keeps lines
					// non-empty.
					if (space > 0)
						n = space;
				}
				lines.add(rest.substring(0, n).trim());
				// The trim drops the space at the break, so the next line does not start with it.
				rest = rest.substring(n).trim();
			} while (rest.length() > 0);
		}
		return lines;
	}

	public static int getAdvance(Paint paint, String text) {
		// Rounded up, so the result is never narrower than the text.
		return (int) Math.ceil(paint.measureText(text));
	}

	/**
	 * Splits total into steps + 1 slots that differ by at most one and add up to total, e.g.
	 * (10, 2) gives 3, 3, 4. Items placed at the running sums spread evenly over the total.
	 */
	public static int[] getSizeArray(int total, int steps) {
		int[] sizes = new int[steps + 1];
		for (int i = 0; i <= steps; i++) {
			// The parts telescope to exactly total: for (10, 2), 3-0, 6-3, 10-6. steps 0 gives
			// {total}, and steps -1 an empty array.
			sizes[i] = total * (i + 1) / (steps + 1) - total * i / (steps + 1);
		}
		return sizes;
	}

	/**
	 * Parses MySQL "yyyy-MM-dd HH:mm:ss" (local time) into epoch millis. Text that does not parse
	 * throws IllegalArgumentException.
	 */
	public static long mySqlToDate(String s) {
		try {
			// SimpleDateFormat is not thread-safe; callers may come from the network worker and
			// the main thread.
			synchronized (sMySqlDate) {
				// Lenient parsing: month 13 rolls into the next year, and text after the seconds
				// is ignored.
				return sMySqlDate.parse(s).getTime();
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException(s, e);
		}
	}

	public static String dateToShortStr(long date) {
		return sShortDate.format(new Date(date));
	}

	public static String dateToHoursMinutes(long date) {
		return sHoursMinutes.format(new Date(date));
	}

	/**
	 * Html has no font size, so the buffer is wrapped in as many big (x1.25 each) or small (x0.8
	 * each) tags as come nearest to the multiplier.
	 */
	public static void tagFontSize(StringBuilder html, float multiplier) {
		// E.g. 1.5 gives 1.82, rounded to 2 big tags (x1.5625); 0.5 gives 3 small (x0.512); 1
		// gives none. A multiplier of 0 or below adds no tags.
		int big = Math.round((float) (Math.log(multiplier) / Math.log(1.25)));
		String tag = big > 0 ? "big" : "small";
		for (int i = Math.abs(big); i > 0; i--) {
			tag(html, tag);
		}
	}

	/**
	 * Wraps the whole buffer in one tag, e.g. "i" gives italics.
	 */
	public static void tag(StringBuilder html, String tag) {
		// Opening tag at the start and closing tag at the end, so repeated calls nest.
		html.insert(0, "<" + tag + ">").append("</" + tag + ">");
	}

	/**
	 * Stable, in place.
	 */
	public static <T> void insertionSort(Vector<T> list, Comparator<? super T> cmp) {
		for (int i = 1; i < list.size(); i++) {
			T item = list.elementAt(i);
			int j = i - 1;
			// Strictly greater, so equal items never pass each other; that keeps the sort stable.
			while (j >= 0 && cmp.compare(list.elementAt(j), item) > 0) {
				list.setElementAt(list.elementAt(j), j + 1);
				j--;
			}
			list.setElementAt(item, j + 1);
		}
	}

	/**
	 * Black on light backgrounds, white on dark ones.
	 */
	public static int getContrastColor(int color) {
		// Luma weights per mille: pure red gives 76, so white; yellow gives 225, so black.
		int luma = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return luma >= 128 ? Color.BLACK : Color.WHITE;
	}

	public static int getDarkerColor(int color) {
		// 0x30 is 48 per channel, clamped at 0 and 255, alpha kept.
		return shiftColor(color, -0x30);
	}

	public static int getLighterColor(int color) {
		return shiftColor(color, 0x30);
	}

	static int shiftColor(int color, int step) {
		int r = Math.max(0, Math.min(0xff, Color.red(color) + step));
		int g = Math.max(0, Math.min(0xff, Color.green(color) + step));
		int b = Math.max(0, Math.min(0xff, Color.blue(color) + step));
		return Color.argb(Color.alpha(color), r, g, b);
	}

	/**
	 * Always a new bitmap, so the caller may recycle the source.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		Bitmap retVal = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		// A null source rect takes the whole bitmap, stretched to fit without keeping its aspect;
		// the filter flag smooths the scaling.
		new Canvas(retVal).drawBitmap(bm, null, new Rect(0, 0, newWidth, newHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return retVal;
	}

	/**
	 * A copy with rounded corners; a true flag keeps that corner (top-left, top-right,
	 * bottom-left, bottom-right) square.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius, boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap retVal = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(retVal);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The mask: a rounded rectangle with the square corners filled back in.
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		if (squareTL)
			canvas.drawRect(0, 0, radius, radius, paint);
		if (squareTR)
			canvas.drawRect(w - radius, 0, w, radius, paint);
		if (squareBL)
			canvas.drawRect(0, h - radius, radius, h, paint);
		if (squareBR)
			canvas.drawRect(w - radius, h - radius, w, h, paint);
		// SRC_IN keeps the picture only where the mask is, so the cut corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return retVal;
	}

	/**
	 * Draws the drawable at width x height, then rounds the corners as above. The drawable's
	 * bounds are left as they were.
	 */
	public static Bitmap getRoundedCornerBitmap(Drawable drawable, int width, int height, int radius, boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// copyBounds returns a copy, so the old bounds survive setBounds and can be restored.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bmp));
		drawable.setBounds(bounds);
		return getRoundedCornerBitmap(bmp, radius, squareTL, squareTR, squareBL, squareBR);
	}

	/**
	 * The image at 32 units high, keeping its aspect, with bounds set for setCompoundDrawables.
	 */
	public static BitmapDrawable getScaledIcon(Context ctx, int resId) {
		Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), resId);
		int h = scale(32);
		// E.g. a 200 x 100 image at density 2 becomes 128 x 64.
		int w = bmp.getWidth() * h / bmp.getHeight();
		BitmapDrawable retVal = new BitmapDrawable(ctx.getResources(), getResizedBitmap(bmp, w, h));
		retVal.setBounds(0, 0, w, h);
		return retVal;
	}

	/**
	 * A light grey line, one pixel high, as wide as its parent.
	 */
	public static View getSeparatorView(Context ctx) {
		View v = new View(ctx);
		v.setBackgroundColor(Color.LTGRAY);
		// One pixel, not one dp, so the line stays a hairline at any density.
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return v;
	}

	/**
	 * An empty view that always measures width x height, whatever the parent offers.
	 */
	public static View getPlaceholder(Context ctx, final int width, final int height) {
		return new View(ctx) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The measure specs are ignored.
				setMeasuredDimension(width, height);
			}
		};
	}

	/**
	 * The caption above a form field.
	 */
	public static TextView getTextLabel(Context ctx, int labelResId) {
		TextView label = new TextView(ctx);
		label.setText(labelResId);
		label.setTextColor(Color.BLACK);
		label.setBackgroundColor(Color.TRANSPARENT);
		label.setPadding(scale(5), scale(5), scale(5), 0);
		return label;
	}

	/**
	 * URL-safe Base64 (no padding, no line breaks), so the result can be used as a file name.
	 */
	public static class Base64Coder {
		public static String encodeString(String s) {
			// Encodes the UTF-8 bytes; URL_SAFE uses '-' and '_' instead of '+' and '/'.
			return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		}
	}

	public static class CustomExceptionHandler {
		/**
		 * Logs the exception and writes its stack trace to dir/stacktrace-<millis>.txt. A failed
		 * write is only logged.
		 */
		public static void processException(Throwable e, String dir) {
			Log.e("MinoZa", "exception", e);
			try {
				// The millisecond time keeps each trace in its own file.
				PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "stacktrace-" + System.currentTimeMillis() + ".txt")));
				e.printStackTrace(out);
				out.close();
			} catch (IOException ex) {
				Log.e("MinoZa", "cannot write the stack trace to " + dir, ex);
			}
		}
	}

	/**
	 * Html tag handler for custom tags. At the opening tag the marker spans[i] is set; at the
	 * closing tag the text between them gets replaces[i] instead. The no-argument form handles
	 * <ssmall>, text at half size.
	 */
	public static class ExtraTagsHandler implements Html.TagHandler {
		String[] mTags;
		Object[] mSpans;
		Object[] mReplaces;

		public ExtraTagsHandler() {
			// Each handler gets its own marker object; a span object can be attached only once, so
			// a tag nested in itself moves the marker to the inner opening.
			this(new String[] { "ssmall" }, new Object[] { new Object() }, new Object[] { new RelativeSizeSpan(0.5f) });
		}

		public ExtraTagsHandler(String[] tags, Object[] spans, Object[] replaces) {
			mTags = tags;
			mSpans = spans;
			mReplaces = replaces;
		}

		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
			for (int i = 0; i < mTags.length; i++) {
				if (!tag.equalsIgnoreCase(mTags[i]))
					continue;
				int len = output.length();
				if (opening) {
					// A MARK_MARK point does not move as text is appended, so it keeps the
					// position where the tag opened.
					output.setSpan(mSpans[i], len, len, Spannable.SPAN_MARK_MARK);
				} else {
					// -1 when no opening tag set the marker; the check below then adds no span.
					int where = output.getSpanStart(mSpans[i]);
					output.removeSpan(mSpans[i]);
					// An empty body gets no span.
					if (where >= 0 && where != len) {
						// EXCLUSIVE_EXCLUSIVE, so text appended later is not pulled into the span.
						output.setSpan(mReplaces[i], where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				return;
			}
		}
	}
}
