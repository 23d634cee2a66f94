/*
 * Shared 24-hour hour-and-minute formatter, so 2:05 PM formats as 14:05.
 */
package ad.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeFormats {

	/**
	 * The default locale is read once, when the class is initialised.
	 */
	@SuppressLint("ConstantLocale")
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
}
