/*
 * encryOption writes the header and a fresh 16-byte IV, then streams the plaintext through an
 * encrypting CipherInputStream into the output file. decryOption reads and checks those 20 bytes,
 * then streams the rest through a decrypting CipherInputStream using the stored IV. Both get their
 * cipher from cipher() and copy with the same 8 KB loop, and both overwrite any existing output
 * file.
 */
package com.drameria.filelocker.security;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts files with AES. A locked file is the header, a random IV, then the ciphertext.
 */
public class FileLockerUtil {
	private static final byte[] HEADER = { 'F', 'L', 'C', 'K' };
	private static final byte[] KEY = { 0x43, 0x7f, 0x60, 0x49, 0x3B, 0x15, 0x40, 0x2F, 0x17, 0x39, 0x67, 0x19, 0x58, 0x22, 0x79, 0x05 };
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static boolean encryOption(String in, String out) throws IOException, GeneralSecurityException {
		byte[] iv = new byte[16];
		// A new random IV per file makes two encryptions of the same file differ; it is stored in
		// clear because decryption needs it.
		new SecureRandom().nextBytes(iv);
		try (InputStream input = new CipherInputStream(new FileInputStream(in), cipher(Cipher.ENCRYPT_MODE, iv));
				OutputStream output = new FileOutputStream(out)) {
			output.write(HEADER);
			output.write(iv);
			// Example: a 1,000-byte file becomes 4 + 16 + 1,008 bytes, as PKCS5 padding rounds
			// 1,000 up to the next multiple of 16.
			copy(input, output);
		}
		return true;
	}

	/** Returns false for a file that this class did not encrypt. */
	public static boolean decryOption(String in, String out) throws IOException, GeneralSecurityException {
		try (InputStream input = new FileInputStream(in)) {
			byte[] header = new byte[HEADER.length];
			byte[] iv = new byte[16];
			// A file too short for the header, a wrong header or a truncated IV returns false
			// before any output file is created.
			if (input.read(header) != HEADER.length || !Arrays.equals(header, HEADER) || input.read(iv) != iv.length) {
				return false;
			}
			try (OutputStream output = new FileOutputStream(out)) {
				copy(new CipherInputStream(input, cipher(Cipher.DECRYPT_MODE, iv)), output);
			}
		}
		return true;
	}

	private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = input.read(buffer)) != -1) {
			output.write(buffer, 0, len);
		}
	}
}
