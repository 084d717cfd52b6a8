/*
 * Collects static string helpers: emptiness checks, Base64 encode and decode, a mobile-number
 * check, zero padding, full-width to half-width conversion, splitting IM messages into text and
 * image parts, and HTML rendering with newlines kept.
 */
package com.jaltenor.trade.assistor.util;

import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers of the app (not android.text.TextUtils).
 */
public class TextUtils {

	/**
	 * Lazy groups stop at the first closing bracket, so two tags on one line are matched
	 * separately.
	 */
	private static final Pattern IMG = Pattern.compile("\\[img=(.*?)\\]\\[/img\\]");
	private static final Pattern LINK = Pattern.compile("\\[link=(.*?)\\](.*?)\\[/link\\]");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Encodes a password for storage; decode gives it back.
	 */
	public static String encode(String plain) {
		// getBytes uses the platform default charset, and decode reverses it the same way; NO_WRAP
		// keeps line breaks out of the output.
		return Base64.encodeToString(plain.getBytes(), Base64.NO_WRAP);
	}

	public static String decode(String encoded) {
		if (isEmpty(encoded)) {
			// Null or "" decodes to "" instead of failing in Base64.decode.
			return "";
		}
		return new String(Base64.decode(encoded, Base64.NO_WRAP));
	}

	public static boolean isMobile(String s) {
		// Exactly eleven digits starting with 1; a leading "+86", spaces or dashes make it fail.
		return s != null && s.matches("1\\d{10}");
	}

	public static String addZero(int n) {
		// 5 gives "05" and 12 gives "12".
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * Full-width characters to half-width (DBC case), so TextView wraps lines evenly.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space and becomes an ASCII space; full-width 65281 to 65374
			// move down by 65248, e.g. full-width 'Ａ' (65313) becomes 'A' (65).
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * Splits an IM message: {text}, {text, thumbUrl}, or for an image message
	 * "[link=ORI]查看原图[/link][img=THUMB][/img]" {text, thumbUrl, linkUrl}.
	 */
	public static String[] parseTextAndImage(String content) {
		if (content == null) {
			return new String[] { "" };
		}
		Matcher img = IMG.matcher(content);
		// Without an img tag the whole content comes back as the only element, link tags included.
		if (!img.find()) {
			return new String[] { content };
		}
		String thumb = img.group(1);
		// Only the first img url is kept, but every img tag is stripped from the text.
		String text = img.replaceAll("");
		Matcher link = LINK.matcher(text);
		if (link.find()) {
			String url = link.group(1);
			// For the image message form: thumb is "THUMB", the text left is
			// "[link=ORI]查看原图[/link]", url is "ORI", and stripping the link leaves "", so the
			// result is {"", "THUMB", "ORI"}.
			return new String[] { link.replaceAll("").trim(), thumb, url };
		}
		return new String[] { text.trim(), thumb };
	}

	public static Spanned getSpanned(String text) {
		// fromHtml collapses newlines as whitespace, so they are turned into <br/> first; null
		// renders as empty.
		return Html.fromHtml(text == null ? "" : text.replace("\n", "<br/>"));
	}
}
