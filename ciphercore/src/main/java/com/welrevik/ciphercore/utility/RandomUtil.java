/*
 * Produces random strings in fixed formats: zero-padded digit groups joined by dashes, a word from
 * a short list plus four digits, a name or item picked from built-in lists, and Base64 text of a
 * chosen length. All draws share one static SecureRandom.
 */
package com.welrevik.ciphercore.utility;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

public class RandomUtil {
	private static SecureRandom RANDOM = new SecureRandom();
	private static List<String> NAMES = Arrays.asList(
			new String[] {
		        "Albert", 
		        "Beethoven", 
		        "Cherry", 
		        "Derrek",
		        "Einstein", 
		        "Frank", 
		        "Gina", 
		        "Hank", 
		        "Igor", 
		        "Janice",
		        "Kelly", 
		        "Lisa", 
		        "Mike", 
		        "Nancy", 
		        "Olga", 
		        "Perry",
		        "Quincy", 
		        "Randy", 
		        "Sid", 
		        "Tracy", 
		        "Ursula", 
		        "Victoria",
		        "Wendy", 
		        "Xin", 
		        "Yanni", 
		        "Zack"
		    });
	private static List<String> ITEMS = Arrays.asList(
			new String[] {
				"Apples",
				"Ball",
				"Cellphone",
				"DVD player",
				"Ear covers",
				"Firewood",
				"Glasses",
				"Headset",
				"Ink",
				"Jam",
				"Keyboard",
				"Lens Cover",
				"Magazine",
				"Notebook",
				"Oranges",
				"Pail",
				"Quiver",
				"Raincoat",
				"Saddle",
				"Truffles",
				"Underwater camera",
				"Visor",
				"Xbox",
				"Yams",
				"Zebra"
			});
	
	private RandomUtil() {}
	
	public static String randomCC() {
		// Each group is a value from 0 to 9999 padded to four digits, so a draw of 42 prints as
		// 0042 and the result is always 19 characters long.
		return String.format("%04d-%04d-%04d-%04d", 
				RANDOM.nextInt(10000), 
				RANDOM.nextInt(10000), 
				RANDOM.nextInt(10000), 
				RANDOM.nextInt(10000));
	}
	
	public static String randomSSN() {
		return String.format("%03d-%02d-%04d", 
				RANDOM.nextInt(1000), 
				RANDOM.nextInt(100), 
				RANDOM.nextInt(10000));
	}
	
	public static String randomPIN() {
		return String.format("%s-%04d", 
				randomListItem(Arrays.asList(new String[] {"Alpha","Bravo","Charlie","Echo"})),
				RANDOM.nextInt(10000));
	}

	/**
	 * An empty list throws IllegalArgumentException, because nextInt(0) rejects a zero bound.
	 */
	public static String randomListItem(List<String> list) {
		return list.get(RANDOM.nextInt(list.size()));
	}
	
	public static String randomName() {
		return randomListItem(NAMES);
	}
	
	public static String randomItem() {
		return randomListItem(ITEMS);
	}
	
	public static String randomString(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		// Base64 of n bytes is 4*ceil(n/3) characters, never fewer than n, so the cut to length
		// always fits: 5 bytes give 8 characters, cut to 5. A length of 0 gives an empty string.
		return DatatypeConverter.printBase64Binary(bytes).substring(0, length);
	}
}
