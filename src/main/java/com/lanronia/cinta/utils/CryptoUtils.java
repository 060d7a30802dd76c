/*
 * Encrypts or decrypts one whole file into another using a key string. Both public methods call
 * one shared routine and differ only in the cipher mode they pass.
 */
package com.lanronia.cinta.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	public static void encrypt(String key, File inputFile, File outputFile)
			throws CryptoException {
		doCrypto(Cipher.ENCRYPT_MODE, key, inputFile, outputFile);
	}

	public static void decrypt(String key, File inputFile, File outputFile)
			throws CryptoException {
		doCrypto(Cipher.DECRYPT_MODE, key, inputFile, outputFile);
	}

	private static void doCrypto(int cipherMode, String key, File inputFile,
			File outputFile) throws CryptoException {
		try {
			
			// The key string's bytes in the platform default charset are used directly as the key
			// material, with no derivation step.
			SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
			// With NoPadding the input length must be a multiple of the 8-byte block size.
			// Otherwise doFinal throws IllegalBlockSizeException, which ends up wrapped in
			// CryptoException.
			Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
			cipher.init(cipherMode, secretKey);

			FileInputStream inputStream = new FileInputStream(inputFile);
			// The whole input file is held in memory, with its length cast to int.
			byte[] inputBytes = new byte[(int) inputFile.length()];
			try {
				inputStream.read(inputBytes);
			} finally {
				inputStream.close();
			}

			// The output file is opened only after the cipher succeeds, so a cipher failure leaves
			// any existing output file untouched.
			byte[] outputBytes = cipher.doFinal(inputBytes);

			FileOutputStream outputStream = new FileOutputStream(outputFile);
			try {
				outputStream.write(outputBytes);
			} finally {
				outputStream.close();
			}

		} catch (NoSuchPaddingException | NoSuchAlgorithmException
				| InvalidKeyException | BadPaddingException
				| IllegalBlockSizeException | IOException ex) {
			// Every listed checked failure, from a missing algorithm to an I/O error, is rethrown
			// as one CryptoException with the cause attached.
			throw new CryptoException("Error encrypting/decrypting file", ex);
		}
	}
}
