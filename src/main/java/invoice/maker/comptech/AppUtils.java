/*
 * Static helpers and shared state used by the screens. prefs must be assigned before formatAmount,
 * getBackupCount or deleteOldBackups run; InvoiceInfo assigns it in its onCreate. Dates move
 * between screens as fixed-width yyyyMMdd strings. formatDate and addDays parse those strings and
 * format or shift them, and addDays turns a terms position into a day count through termDays.
 * Amounts are written with formatDecimal and read back with parseAmount, images are decoded in two
 * passes over the same Uri, and old backup files are pruned by modification time.
 */
package invoice.maker.comptech;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Shared state and helpers: the "myPref" preferences, the storage root, dates, amounts and images.
 * Dates are kept as yyyyMMdd strings.
 */
public class AppUtils {

	/**
	 * Null until a screen assigns it. Any helper here that reads it before that throws a
	 * NullPointerException.
	 */
	public static SharedPreferences prefs;

	/**
	 * MainActivity sets it again once external storage is ready.
	 */
	public static String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Payment terms by the terms value: 0 today, 1 tomorrow, 9 the default.
	 */
	public static String[] termOptions = { "Today", "Tomorrow", "2 days", "3 days", "4 days", "5 days", "6 days",
			"7 days", "14 days", "30 days", "45 days", "60 days", "90 days" };
	/**
	 * Matches termOptions position by position, so terms 9 adds 30 days and terms 12 adds 90. A
	 * terms value above 12 makes addDays throw ArrayIndexOutOfBoundsException, which it does not
	 * catch.
	 */
	private static int[] termDays = { 0, 1, 2, 3, 4, 5, 6, 7, 14, 30, 45, 60, 90 };

	/**
	 * In the order of GeneralSettingsFragment's date format dialog; DateFormat is an index into it.
	 */
	private static String[] dateFormats = { "MMM dd, yyyy", "MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "yyyy-MM-dd",
			"MMM-dd-yyyy", "MM-dd-yyyy", "dd-MM-yyyy", "MM.dd.yyyy", "dd.MM.yyyy", "yyyy.MM.dd" };

	/**
	 * Backups to keep, by the position NumberOfBackupToKeep holds; -1 is unlimited.
	 */
	private static int[] backupCounts = { 1, 3, 5, 10, 20, -1 };

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * No purchase is ever recorded, so the app runs as the basic version.
	 */
	public static boolean isFullVersion(Context context) {
		return false;
	}

	public static String getCurrentDate() {
		// Locale.US keeps the digits ASCII, and the fixed width lets these strings sort as text in
		// date order, as the InvoiceRecord comparators need.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static String currentYearMonth() {
		return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
	}

	public static String twoDigits(int value) {
		// Pads to at least two digits, so 7 gives "07" and 12 gives "12". This keeps built
		// yyyyMMdd strings at eight characters.
		return String.format(Locale.US, "%02d", value);
	}

	/**
	 * The due date: the yyyyMMdd date plus the days that terms stands for.
	 */
	public static String addDays(String date, int terms) {
		// Parsing and formatting use the same pattern, so the result has the same yyyyMMdd shape
		// as the input.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date));
			// Calendar.add rolls over month and year ends. For example, the 25th of a 31-day month
			// plus 30 days (terms 9) gives the 24th of the next month.
			calendar.add(Calendar.DAY_OF_MONTH, termDays[terms]);
			return format.format(calendar.getTime());
		} catch (ParseException e) {
			// Text that does not parse becomes its own due date, unchanged.
			return date;
		}
	}

	public static String[] getDateFormats() {
		// Returns the array itself, not a copy, so writing into it also changes what formatDate
		// uses.
		return dateFormats;
	}

	/**
	 * Today shown in the pattern at index.
	 */
	public static String getSample(Context context, String[] formats, int index) {
		// Uses the default locale, as formatDate does, so the sample's month names match real
		// output.
		return new SimpleDateFormat(formats[index], Locale.getDefault()).format(new Date());
	}

	/**
	 * A yyyyMMdd date in the date format at index format; text that is no such date comes back as it is.
	 */
	public static String formatDate(Context context, String date, int format) {
		try {
			Date d = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date);
			// Only ParseException is caught. A format index outside 0 to 10 throws
			// ArrayIndexOutOfBoundsException to the caller.
			return new SimpleDateFormat(dateFormats[format], Locale.getDefault()).format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * A yyyyMM month as its name and year.
	 */
	public static String formatYearMonth(Context context, String yearMonth) {
		String[] months = context.getResources().getStringArray(R.array.monthStr);
		// Month "03" picks monthStr[2]. Text shorter than six characters or with non-digits in the
		// month throws.
		return months[Integer.parseInt(yearMonth.substring(4, 6)) - 1] + " " + yearMonth.substring(0, 4);
	}

	/**
	 * Money with the phone's currency symbol (CurrencyIndex -1) or the chosen one.
	 */
	public static String formatAmount(float amount) {
		String symbol = prefs.getString("CustomCurrencySymbol", "");
		// The custom symbol counts only when CurrencyIndex is set. With the default -1 it is
		// replaced by the locale's currency symbol.
		if (prefs.getInt("CurrencyIndex", -1) == -1) {
			symbol = Currency.getInstance(Locale.getDefault()).getSymbol();
		}
		// Always shows two decimals with default-locale separators, so 1234.5 becomes the symbol
		// followed by "1,234.50" in a US locale.
		return symbol + new DecimalFormat("#,##0.00").format(amount);
	}

	/**
	 * A quantity, with up to two decimals and no currency.
	 */
	public static String formatQuantity(float quantity) {
		// Drops trailing zeros, so 2.50 becomes "2.5" and 3.0 becomes "3".
		return new DecimalFormat("#,##0.##").format(quantity);
	}

	/**
	 * A number as an edit field shows it; parseAmount reads it back.
	 */
	public static String formatDecimal(float value) {
		// US symbols force a "." decimal point and no grouping, which is the only form parseAmount
		// can read back. 12.50 gives "12.5".
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/**
	 * Text that is no number reads as 0.
	 */
	public static float parseAmount(String text) {
		try {
			// Float.parseFloat accepts no grouping separators, so text such as "1,234.50" from
			// formatAmount reads as 0.
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The image, sampled down by powers of two while both sides stay at least maxDimen.
	 */
	public static Bitmap loadBitmap(Context context, Uri uri, int maxDimen) throws FileNotFoundException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass decodes only the dimensions into bounds. The stream cannot be rewound, so
		// it is opened again for the real decode.
		bounds.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, bounds);
		closeQuietly(in);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// For a 4000x3000 image with maxDimen 1000, size 1 halves to 2000/1500, so it becomes 2.
		// Size 2 halves to 1000/750, which fails on height, so the decode is 2000x1500.
		while (bounds.outWidth / options.inSampleSize / 2 >= maxDimen
				&& bounds.outHeight / options.inSampleSize / 2 >= maxDimen) {
			options.inSampleSize *= 2;
		}
		in = context.getContentResolver().openInputStream(uri);
		// BitmapFactory returns null when the data is not a decodable image, and that null is
		// passed to the caller.
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		closeQuietly(in);
		return bitmap;
	}

	private static void closeQuietly(InputStream in) {
		try {
			// A failed close is only logged, so loadBitmap still returns its bitmap.
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int getThumbnailSize(Context context) {
		// Converts 64 dp to pixels. Density 2.0 gives 128 and density 1.5 gives 96.
		return (int) (64 * getDisplayMetrics(context).density);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getBackupCount() {
		// The default position 2 keeps 5 backups. A stored position above 5 throws
		// ArrayIndexOutOfBoundsException.
		return backupCounts[prefs.getInt("NumberOfBackupToKeep", 2)];
	}

	/**
	 * Runs after a local backup: keeps the getBackupCount() newest files in Invoice/Backups.
	 */
	public static void deleteOldBackups() {
		int count = getBackupCount();
		File[] files = new File(externalPath + "/Invoice/Backups").listFiles();
		// listFiles returns null when the folder is missing, so nothing is pruned then. Unlimited
		// (-1) also returns at once.
		if (count == -1 || files == null || files.length <= count) {
			return;
		}
		// Sorts newest first by lastModified, so positions 0 to count-1 are the files kept. Every
		// file in the folder counts, whatever its name.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (int i = count; i < files.length; i++) {
			// The delete result is ignored, so a file that cannot be deleted simply stays.
			files[i].delete();
		}
	}

	/**
	 * The sort key of a report's total row, which the table shows blank.
	 */
	public static String getNoneLabel() {
		return "-";
	}
}
