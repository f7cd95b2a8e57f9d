/*
 * Encrypts and decrypts request text with AES in CBC mode and wraps the ciphertext in Base64. A
 * key source string is kept statically. getInstance and setKeyGen derive a 16-byte key from it and
 * rebuild the shared ciphers that encode and the static decode use. Because the key, ciphers and
 * IVs are static, all instances share them, and a key change affects every caller. Text is
 * processed in 16-byte blocks, and a short tail goes through a separate tail cipher.
 */
package com.ralroren.babamaidoctor.utils;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 编码和解码一条请求为base64编码
 */

public class EncodeDecode
{
	/**
	 * This single shared instance is created on the first getInstance call.
	 */
	private static EncodeDecode g_instance = null;

	private static Cipher cipher = null;// 解密用的Cipher
	private static Cipher cipher1 = null;// 加密整块数据用的Cipher
	private static Cipher cipher2 = null;// 加密末尾不足16字节部分用的Cipher
	private static SecretKeySpec key1 = null;
	private static SecretKeySpec key2 = null;
	private static AlgorithmParameterSpec spec1;
	private static AlgorithmParameterSpec spec2;
	/**
	 * This is the key source. The constructor and setKeyGen overwrite it for all instances.
	 */
	public static String m_sKeyGen = "KEY_GEN_PLACEHOLDER";
	/**
	 * This selects the tail cipher: 1 means PKCS7 padding on the tail, and any other value means a
	 * zero-filled 16-byte tail with NoPadding.
	 */
	private static int m_iPadding = 0;

	/**
	 * This stores the key source statically but does not rebuild the ciphers. getInstance or
	 * setKeyGen does that.
	 */
	public EncodeDecode(String sKeyGen)
	{
		m_sKeyGen = sKeyGen;
	}

	/**
	 * This creates the instance only once but rebuilds the ciphers on every call. A failure is
	 * printed, and the instance is still returned.
	 */
	public static EncodeDecode getInstance()
	{
		if (g_instance == null)
			g_instance = new EncodeDecode(m_sKeyGen);
		try
		{
			AESCrypt();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return g_instance;
	}

	/**
	 * This replaces the key source and rebuilds all ciphers, so text encoded under the old key no
	 * longer decodes.
	 */
	public void setKeyGen(String sKeyGen)
	{
		m_sKeyGen = sKeyGen;
		try
		{
			AESCrypt();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This derives the key from m_sKeyGen and initialises all three ciphers with that key and
	 * spec1. Java resets a cipher after each doFinal, so every block starts again from that IV.
	 */
	private static void AESCrypt() throws Exception
	{
		byte[] keyBytes = new byte[16];
		byte[] keyGenBytes = m_sKeyGen.getBytes();
		getKeyFromResponse(keyGenBytes, keyBytes);
		cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher1 = Cipher.getInstance("AES/CBC/NoPadding");
		if (m_iPadding == 1)
			cipher2 = Cipher.getInstance("AES/CBC/PKCS7Padding");
		else
			cipher2 = Cipher.getInstance("AES/CBC/NoPadding");

		key1 = new SecretKeySpec(keyBytes, "AES");
		key2 = new SecretKeySpec(keyBytes, "AES/CBC/PKCS7Padding");
		spec1 = getIV(1);
		spec2 = getIV(2);

		cipher.init(Cipher.DECRYPT_MODE, key1, spec1);
		cipher1.init(Cipher.ENCRYPT_MODE, key1, spec1);
		cipher2.init(Cipher.ENCRYPT_MODE, key1, spec1);
	}

	private static void getKeyFromResponse(byte[] keyGenBytes, byte[] keyBytes)
	{
		try
		{
			// 由第3、6、9个字节算出密钥的起始位置
			int pos, pos1, pos2, pos3;
			// Bytes are signed, so characters above 127 give negative values. For example, byte
			// values 50, 60 and 70 give (180 - 96) / 6 = 14, and key source bytes 14 to 29 are
			// copied into the key.
			pos = keyGenBytes[3];
			pos1 = keyGenBytes[6];
			pos2 = keyGenBytes[9];
			pos3 = (pos + pos1 + pos2 - 96) / 6;
			// This throws if the offset is negative or fewer than 16 bytes follow it. The catch
			// prints the message, and keyBytes keeps whatever it held before.
			System.arraycopy(keyGenBytes, pos3, keyBytes, 0, 16);
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
		}

		char[] tChars = new char[keyBytes.length];
		for (int i = 0; i < keyBytes.length; i++)
		{
			tChars[i] = (char) keyBytes[i];
		}
	}

	private static AlgorithmParameterSpec getIV(int category)
	{
		AlgorithmParameterSpec ivSpec = null;
		// Category 1 returns the fixed 16-byte IV, and any other category returns sixteen zero
		// bytes.
		if (category == 1)
			ivSpec = new IvParameterSpec
				(
					new byte[] { 0x4A, (byte) 0xB6, (byte) 0x86, 0x6D, 0x0D, (byte) 0x9E, (byte) 0x8E, (byte) 0xE7,
							(byte) 0x99, 0x31, 0x64, (byte) 0xB3, (byte) 0x88, 0x5A, (byte) 0xA7, (byte) 0xE6,
					}
				);
		else
		{
			byte[] iv = new byte[16]; //初始化iv
			Arrays.fill(iv, (byte) 0x00);
			ivSpec = new IvParameterSpec(iv);
		}
		return ivSpec;
	}

	public String encode(String plainText) throws Exception
	{
		int length = 16, pos = 0, enPos = 0;
		byte[] pText;
		byte[] toEncrypted = new byte[16];

		pText = plainText.getBytes();
		length = pText.length;
		int Flag = 0;
		if ((length % 16) == 0)
			Flag = 0;
		else
			Flag = 1;
		// Example: a 20-byte text gives leftLen 1 and Flag 1, so the result is 32 bytes. The loop
		// fills bytes 0 to 15, and the tail cipher fills bytes 16 to 31.
		int leftLen = (length / 16);
		byte[] byteResult = new byte[leftLen * 16 + Flag * 16];

		while (length >= 16)
		{
			try
			{
				System.arraycopy(pText, pos, toEncrypted, 0, 16);
				byte[] encrypted;

				// Each full block goes through its own doFinal, so each is encrypted as a separate
				// message starting from spec1.
				encrypted = cipher1.doFinal(toEncrypted);
				System.arraycopy(encrypted, 0, byteResult, enPos, encrypted.length);

				length -= 16;
				pos += 16;
				enPos += encrypted.length;
			} catch (Exception ex)
			{
				System.out.println(ex.getMessage());
				break;
			}
		}

		// 没有剩余数据，或者整块加密失败
		if (length <= 0 || length >= 16)
		{
			char[] tChars = new char[byteResult.length];
			String encryptedText = "";
			for (int i = 0; i < byteResult.length; i++)
			{
				tChars[i] = (char) byteResult[i];
				encryptedText = encryptedText + (int) byteResult[i] + " ";
			}
			// Base64.DEFAULT inserts line breaks, so the returned text can contain newlines.
			byte[] encoded = Base64.encode(byteResult, Base64.DEFAULT);
			encryptedText = new String(encoded);
			return encryptedText;
		}

		try
		{
			byte[] encrypted, toLeftEncrypted;
			// With padding 1, PKCS7 turns a tail of 1 to 15 bytes into one 16-byte block.
			// Otherwise the tail is copied into a 16-byte buffer whose remaining bytes stay zero,
			// which NoPadding needs.
			if (m_iPadding == 1)
				toLeftEncrypted = new byte[length];
			else
				toLeftEncrypted = new byte[16];

			System.arraycopy(pText, pos, toLeftEncrypted, 0, length);
			encrypted = cipher2.doFinal(toLeftEncrypted);
			System.arraycopy(encrypted, 0, byteResult, enPos, encrypted.length);
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		char[] tChars = new char[byteResult.length];
		String encryptedText = "";
		for (int i = 0; i < byteResult.length; i++)
		{
			tChars[i] = (char) byteResult[i];
			encryptedText = encryptedText + (int) byteResult[i] + " ";
		}
		encryptedText = Base64.encodeToString(byteResult, Base64.DEFAULT);
		encryptedText = new String(encryptedText);
		return encryptedText;
	}

	/**
	 * This uses the static cipher, so getInstance or setKeyGen must have run first.
	 */
	public static String decode(String hexText) throws Exception
	{
		byte[] cryptedText = Base64.decode(hexText, Base64.DEFAULT);
		int cryptedIndex = 0;
		int length, pos = 0;
		length = cryptedText.length;
		byte[] decrypted = new byte[16];
		byte[] byteResult = new byte[length];
		// Only whole 16-byte blocks are decrypted. For example, 40 decoded bytes give two blocks,
		// and the last 8 result bytes stay zero. Zero fill added by encode also carries through
		// into the returned string.
		while (cryptedIndex++ < (length / 16))
		{
			try
			{
				System.arraycopy(cryptedText, pos, decrypted, 0, 16);
				decrypted = cipher.doFinal(decrypted);
				System.arraycopy(decrypted, 0, byteResult, pos, 16);
				pos += 16;
			} catch (Exception ex)
			{
				System.out.println(ex.getMessage());
				break;
			}
		}
		// This uses the platform default charset, as encode does with getBytes.
		String str = new String(byteResult);
		return str;
	}

	private String hexToAscii(String s)
	{
		int n;
		StringBuilder sb = new StringBuilder();

		try
		{
			// Each step reads two hex digits, so an odd final digit is ignored; for example, 4142
			// gives AB. On a parse error, the characters built so far are returned.
			for (n = 0; n < s.length() - 1; n += 2)
			{
				// each 2 hex digits
				String l_s1 = s.substring(n, n + 2);
				// convert hex string to decimal first
				int num = Integer.parseInt(l_s1, 16);
				// convert from hex to char
				sb.append((char) num);
			}
		} catch (Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		return sb.toString();
	}
}
