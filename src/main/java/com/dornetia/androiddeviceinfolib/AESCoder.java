/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, under a key and IV
 * set by one of the init methods. Each direction keeps its own Cipher, created and initialized on
 * first use and reused afterwards. So init has to run before the first encrypt or decrypt call.
 * The overloads differ only in taking a whole array, a slice, or writing into a caller buffer.
 */
package com.dornetia.androiddeviceinfolib;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCoder {
	/**
	 * Null until the first encrypt or decrypt. Once created, a cipher keeps the key and IV it was
	 * built with, and a later init does not change it.
	 */
	private Cipher enc;
	private Cipher dec;
	private SecretKeySpec keySpec;
	private IvParameterSpec ivSpec;

	/**
	 * Encrypts a sample string with a fixed 16-byte key and IV, then decrypts it and discards the
	 * result.
	 */
	public static void main(String[] args)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		final byte[] keyBytes = "0123456789abcdef".getBytes("UTF-8");
		final byte[] ivBytes = "fedcba9876543210".getBytes("ISO-8859-1");
		final byte[] input = "morgan is a good guy.".getBytes("ISO-8859-1");

		AESCoder coder = new AESCoder();
		coder.init(keyBytes, ivBytes);
		final byte[] enc = coder.encrypt(input);

		coder.decrypt(enc);
	}

	public void decrypt(final byte[] src, final int p, final int n, byte[] dst,
			final int dstP)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		initDecryptor();
		// Writes n bytes' worth of plaintext from src at offset p into dst at dstP.
		// ShortBufferException is thrown if dst has too little room.
		dec.doFinal(src, p, n, dst, dstP);
	}

	public byte[] decrypt(final byte[] in) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		initDecryptor();
		return dec.doFinal(in);
	}

	public byte[] decrypt(final byte[] in, final int p, final int n)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		initDecryptor();
		return dec.doFinal(in, p, n);
	}

	public void encrypt(final byte[] src, final int p, final int n, byte[] dst,
			final int dstP)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		initEncryptor();
		enc.doFinal(src, p, n, dst, dstP);
	}

	public byte[] encrypt(final byte[] in) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		initEncryptor();
		// doFinal returns the cipher to its initialized state, so every message is encrypted with
		// the same key and IV.
		return enc.doFinal(in);
	}

	public byte[] encrypt(final byte[] in, final int p, final int n)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		initEncryptor();
		return enc.doFinal(in, p, n);
	}

	/**
	 * PKCS5 always adds 1 to 16 bytes to reach a multiple of 16. For example, 20 gives 20 - 4 + 16
	 * = 32, and 32 gives a full extra block, 48.
	 */
	public int getCipherLen(final int plainLen) {
		final int r = plainLen % 16;
		if (r == 0)
			return plainLen + 16;
		else
			return plainLen - r + 16;
	}

	public int getPlainLen(final int cipherLen) {
		return cipherLen;
	}

	private void initDecryptor() throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		if (dec == null) {
			dec = Cipher.getInstance("AES/CBC/PKCS5Padding");
			dec.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		}
	}

	private void initEncryptor() throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		if (enc == null) {
			enc = Cipher.getInstance("AES/CBC/PKCS5Padding");
			enc.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		}
	}

	public void init(final byte[] keyMaterial, final int keyP, final int keyN,
			final byte[] iv, final int ivP) {
		keySpec = new SecretKeySpec(keyMaterial, keyP, keyN, "AES");
		// Always reads exactly 16 IV bytes starting at ivP.
		ivSpec = new IvParameterSpec(iv, ivP, 16);
	}

	public void init(final byte[] keyMaterial, final byte[] iv) {
		keySpec = new SecretKeySpec(keyMaterial, "AES");
		// Key and IV lengths come from the arrays. AES needs a 16-, 24- or 32-byte key and a
		// 16-byte IV, otherwise the first cipher init throws.
		ivSpec = new IvParameterSpec(iv);
	}
}
