/*
 * Stands in for the app's backend (the stub server): the private half of the RSA key whose
 * public half the app's RsaUtils encrypts passwords with (RSA/ECB/PKCS1Padding, Base64). The key
 * is read from stubs/server/data/rsa_private_key.pem (PKCS#8, "BEGIN PRIVATE KEY").
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

final class RsaKey {

	private final PrivateKey key;

	RsaKey(Path pemFile) throws IOException, GeneralSecurityException {

		String pem = new String(Files.readAllBytes(pemFile), StandardCharsets.US_ASCII);
		String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		this.key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
	}

	/** The UTF-8 plain text of a Base64 cipher text, or null when it does not decrypt. */
	String decrypt(String base64) {

		if (base64 == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
