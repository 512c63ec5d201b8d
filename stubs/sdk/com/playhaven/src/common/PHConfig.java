// Stand-in for the PlayHaven SDK's PHConfig: the token and secret fields XSECpiHelper sets by name.
package com.playhaven.src.common;

public class PHConfig {
	public static String token;
	public static String secret;
}
