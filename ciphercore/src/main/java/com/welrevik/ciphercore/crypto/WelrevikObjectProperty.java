package com.welrevik.ciphercore.crypto;

/**
 * One property of an object: its name and value, whether it is secure, and the Opt bits, mask and
 * token prefix of its Secure annotation.
 */
public class WelrevikObjectProperty {

	private String name;
	private Object value;
	private boolean secure;
	private int opts;
	private String mask;
	private String prefix;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public int getOpts() {
		return opts;
	}

	public void setOpts(int opts) {
		this.opts = opts;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
