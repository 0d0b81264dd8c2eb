/*
 * Builds an EncryptedMessage that holds three recipient entries. Each entry wraps the same content
 * key under a recipient key, and only the middle one uses ownKey. decrypt with ownKey must find
 * that entry, unwrap the content key and open the data. withIv produces the layout used for both
 * the key entries and the data: a 12-byte IV followed by AES output.
 */
package com.welrevik.ciphercore.securedataformat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.welrevik.ciphercore.securedataformat.SecureMessage.AlgorithmIdentifier;
import com.welrevik.ciphercore.securedataformat.SecureMessage.Algorithm;
import com.welrevik.ciphercore.securedataformat.SecureMessage.EncryptedMessage;
import com.welrevik.ciphercore.securedataformat.SecureMessage.RecipientKeyInfo;
import com.welrevik.ciphercore.utility.AESUtil;
import com.google.protobuf.ByteString;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SecureMessageEncryptorTest {

	@Test
	void opensTheEntryForItsOwnKeyAmongSeveralRecipients() throws Exception {
		byte[] ownKey = new byte[32];
		byte[] otherKey = new byte[32];
		// otherKey differs from ownKey, so the outer entries cannot be opened with ownKey.
		Arrays.fill(otherKey, (byte) 7);
		byte[] contentKey = new byte[32];
		Arrays.fill(contentKey, (byte) 3);
		byte[] plain = "key response".getBytes(StandardCharsets.UTF_8);
		// The opening entry ahead of the matching one means decrypt must move past an entry it
		// cannot open.
		EncryptedMessage message = EncryptedMessage.newBuilder()
				.addRecipientKeyInfos(recipient(otherKey, contentKey))
				.addRecipientKeyInfos(recipient(ownKey, contentKey))
				.addRecipientKeyInfos(recipient(otherKey, contentKey))
				.setContentEncryptionAlgorithm(AlgorithmIdentifier.newBuilder().setAlgorithm(Algorithm.Aes256Gcm))
				.setEncryptedData(ByteString.copyFrom(withIv(contentKey, plain)))
				.build();
		byte[] sealed = EncryptedMessageSerializer.serializeToBytes(message);
		assertArrayEquals(plain, SecureMessageEncryptor.decrypt(sealed, ownKey));
	}

	private static RecipientKeyInfo recipient(byte[] key, byte[] contentKey) throws Exception {
		return RecipientKeyInfo.newBuilder()
				.setKeyEncryptionAlgorithm(AlgorithmIdentifier.newBuilder().setAlgorithm(Algorithm.OobAes256Gcm))
				.setEncryptedKey(ByteString.copyFrom(withIv(key, contentKey)))
				.build();
	}

	private static byte[] withIv(byte[] key, byte[] plain) throws Exception {
		byte[] iv = new byte[12];
		// The ciphertext is produced with no AAD and no compression, and the IV goes in front so
		// the reader can split it off.
		return ByteString.copyFrom(iv).concat(ByteString.copyFrom(AESUtil.encryptBytes(key, iv, null, plain, false))).toByteArray();
	}
}
