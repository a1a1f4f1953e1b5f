/*
 * Holds constant integer IDs for mipmap image resources, read statically by other code, with no
 * state or behavior.
 */
package com.i7391.i7391App;

/** 图片的ID类。 */
public final class R$mipmap {
	public static final int fab_shadow=0x7f0c0000;
	public static final int fab_shadow_mini=0x7f0c0001;
	public static final int guide1=0x7f0c0002;
	public static final int guide2=0x7f0c0003;
	public static final int guide3=0x7f0c0004;
	public static final int guide6=0x7f0c0005;
	public static final int ic_back_top=0x7f0c0006;
	public static final int ic_checked=0x7f0c0007;

	/**
	 * A private constructor blocks instantiation, since only the static constants are used.
	 */
	private R$mipmap() {}
}
