package com.rallelia.app.artisan.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Plain RSA (no padding, the same as "RSA/ECB/NoPadding") with the server's public key, so the
 * same text always gives the same result: the app stores the signed password and sends it again.
 * sign: Base64 of (UTF-8 bytes as a big-endian number)^e mod n, padded to the key length (128
 * bytes). unSign reverses what the server made with its private key (m^d mod n, Base64), e.g.
 * the artisan's mobile number.
 */
public class RSAUtil {

	/** 1024 位 RSA 公钥（X.509，Base64） */
	public static String Public_Key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCeyo8+GG5O9I/McON6sUGx+2O+vK3IFIEct5rwSq9Nwkglrz3UcjcCCSnPGXxHg/tP5kcfFrL3QLo3S0oBjhSYVSBgIW8H7AzER0ippejKKfaKKVymPcz2cdrmQVDvUHDbQgTb+hzciAf/4UtWWvTNav4V9TYR3vf3gnJM1AbvvQIDAQAB";

	public static String sign(String plain, String publicKey) {
		RSAPublicKey key = getPublicKey(publicKey);
		BigInteger message = new BigInteger(1, plain.getBytes(StandardCharsets.UTF_8));
		BigInteger cipher = message.modPow(key.getPublicExponent(), key.getModulus());
		byte[] bytes = cipher.toByteArray();
		byte[] block = new byte[(key.getModulus().bitLength() + 7) / 8];
		int length = Math.min(bytes.length, block.length);
		System.arraycopy(bytes, bytes.length - length, block, block.length - length, length);
		return Base64.encode(block);
	}

	public static String unSign(String cipher, String publicKey) {
		RSAPublicKey key = getPublicKey(publicKey);
		BigInteger message = new BigInteger(1, Base64.decode(cipher)).modPow(key.getPublicExponent(),
				key.getModulus());
		byte[] bytes = message.toByteArray();
		int start = 0;
		while (start < bytes.length && bytes[start] == 0) {
			start++;
		}
		return new String(bytes, start, bytes.length - start, StandardCharsets.UTF_8);
	}

	private static RSAPublicKey getPublicKey(String publicKey) {
		try {
			return (RSAPublicKey) KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
		} catch (Exception e) {
			throw new IllegalArgumentException("RSA 公钥无效", e);
		}
	}
}
