/*
 * Example program: seals an object whose secure fields are encrypted with cipherobject, prints it,
 * unseals it and prints it again. The key service URL comes from welrevik.properties and the app
 * secret from the WELREVIK_APPSECRET environment variable. Any error, such as a refused licence,
 * is printed and ends the program with exit status 1.
 */
package com.welrevik.example;

import com.welrevik.CipherObject;
import com.welrevik.Secure;

public class Example {

	/**
	 * A record with two annotated secure fields, one secure by its name prefix, and one plain field.
	 */
	public static class Customer {

		@Secure
		private String name;

		@Secure
		private String email;

		private String secureNote;

		private String city;

		public Customer(String name, String email, String secureNote, String city) {
			this.name = name;
			this.email = email;
			this.secureNote = secureNote;
			this.city = city;
		}

		@Override
		public String toString() {
			return "Customer [name=" + name + ", email=" + email + ", secureNote=" + secureNote + ", city=" + city + "]";
		}
	}

	public static void main(String[] args) {
		Customer customer = new Customer("Ada Example", "ada@example.org", "prefers mail", "Springfield");
		System.out.println("plain:    " + customer);
		try {
			CipherObject.seal(customer);
			System.out.println("sealed:   " + customer);
			CipherObject.unseal(customer);
			System.out.println("unsealed: " + customer);
		} catch (RuntimeException e) {
			System.err.println("Example failed: " + e);
			for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
				System.err.println("  caused by: " + cause);
			}
			System.exit(1);
		}
	}
}
