/*
 * Encrypts link values with AES-GCM and checks a JAAS subject's permissions. encrypt and decrypt
 * share cipher(), which derives the key from configuration on every call. Both sides must
 * therefore read the same security.encryption.key, and a changed key makes earlier values
 * undecryptable.
 */
package com.galtefen.security;

import com.galtefen.security.principals.SysAdminPrincipal;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Permission;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.Subject;

/**
 * Permission checks of a JAAS subject: the sysadmin may do all, the others what the security policy grants to
 * their principals. Encryption of the values handed out in links (AES-GCM, key from security.encryption.key).
 */
public class SecurityTools {

	/**
	 * This is the usual 96-bit GCM nonce. decrypt relies on the same length to split the nonce
	 * off.
	 */
	private static final int IV_LENGTH = 12;

	public static String encrypt(String value) throws UnsupportedEncodingException, NoSuchPaddingException, InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, IllegalBlockSizeException {
		byte[] iv = new byte[IV_LENGTH];
		// GCM needs a new IV for each message under one key, so each call draws one. Two
		// encryptions of the same value therefore differ.
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
		// The output is the IV followed by the ciphertext and its 16-byte tag, in URL-safe Base64
		// without padding. For example, "abc" gives 12 + 3 + 16 = 31 bytes, which is 42
		// characters.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
	}

	/**
	 * @throws BadPaddingException when the value was not encrypted by encrypt with the same key, or was changed
	 */
	public static String decrypt(String value) throws UnsupportedEncodingException, NoSuchPaddingException, InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, IllegalBlockSizeException {
		byte[] data;
		try {
			data = Base64.getUrlDecoder().decode(String.valueOf(value));
		} catch (IllegalArgumentException e) {
			throw new BadPaddingException("Not an encrypted value");
		}
		// Anything not longer than the IV cannot hold a ciphertext, so it is refused before the
		// cipher sees it.
		if (data.length <= IV_LENGTH) {
			throw new BadPaddingException("Not an encrypted value");
		}
		// Tag verification fails on a changed value or a different key, and this surfaces as a
		// subclass of BadPaddingException.
		return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH)).doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException {
		// The first 16 bytes of the SHA-256 digest of the configured text become an AES-128 key.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(ConfigurationHelper.getString("security.encryption.key").getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	public static boolean hasPermission(Subject subject, Permission permission) {
		// A sysadmin principal grants everything without asking the policy.
		if (!subject.getPrincipals(SysAdminPrincipal.class).isEmpty()) {
			return true;
		}
		Principal[] principals = subject.getPrincipals().toArray(new Principal[0]);
		// The protection domain carries only the principals, so the policy decides by principal
		// grants alone.
		return Policy.getPolicy().implies(new ProtectionDomain(null, null, null, principals), permission);
	}
}
