/*
 * Derives a 16-byte AES key by elliptic-curve Diffie-Hellman between a freshly generated client
 * key pair and a server public key read from the app assets, then uses that key to encrypt and
 * decrypt strings. getCurrent builds the single shared instance on its first call. It loads the
 * server key and runs init, which generates the client pair, keeps its Base64 point encoding for
 * getClientPublicKey and stores the derived key. encryptSymmetric and decryptSymmetric run AES in
 * CBC mode with padding through callCipher, using the stored key, so both depend on getCurrent
 * having run first.
 */
package net.gartavex.exchange.interop.cryptography;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.BasicAgreement;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.KeyGenerationParameters;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.encoders.Base64;

public final class ECC extends Cryptographer {
	/**
	 * Shared instance created lazily by getCurrent; every caller reuses its key material.
	 */
	private static ECC _current;
	/**
	 * Base64 text of the client public point, set once in init and handed out by
	 * getClientPublicKey.
	 */
	private String _clientPublicKey;
	/**
	 * Raw server key bytes as read from the asset; init decodes them as a point on the curve.
	 */
	private byte[] _serverPublickey;
	/**
	 * 16-byte AES key; stays null until init has run.
	 */
	private byte[] _symmetricKey;

	private static final Logger logger = LoggerFactory.getLogger(ECC.class);

	/**
	 * Get's current instance or creates a new one.
	 */
	public static ECC getCurrent(Context context) throws IOException {
		// Only the first call does setup; later calls ignore the context and return the same keys
		// for the rest of the process.
		if (_current == null) {
			_current = new ECC();
			// Loading must come before init, because init decodes these bytes into the server
			// point.
			_current._serverPublickey = _current.loadPublicKey(context);
			_current.init(_current._serverPublickey);
		}

		return _current;
	}

	/**
	 * Load server public key.
	 */
	private byte[] loadPublicKey(Context context) throws IOException {
		InputStream stream = context.getAssets().open("key.ecc.secret");

		byte[] publicKey = new byte[stream.available()];
		stream.read(publicKey, 0, publicKey.length);

		return publicKey;
	}

	/**
	 * Initialize ECC parameters, generate key-pair, generate symmetric key.
	 */
	private void init(byte[] serverPublicKeyByteArray) {
		// Prime-field curve built from fixed constants; the server must use the same curve, or
		// ECDH gives the two sides different secrets.
		final ECCurve.Fp elipticCurveField = new ECCurve.Fp(
						new BigInteger("115792089210356248762697446949407573530086143415290314195533631308867097853951"),
						new BigInteger("115792089210356248762697446949407573530086143415290314195533631308867097853948"),
						new BigInteger("41058363725152142129326129780047268409114441015993725554835256314039467401291"));

		// Base point of the group, built from fixed coordinates on the curve above.
		final ECPoint gPoint = elipticCurveField
						.createPoint(
										new BigInteger("48439561293906451759052585252797914202762949526041747995844080717082404635286"),
										new BigInteger("36134250956749795798585127919587881956611106672985015071877198253568414405109"),
										true);

		// Domain parameters combine the curve, the base point and the group order; both key
		// generation and the server key use them.
		final ECDomainParameters ecDomainParameters = new ECDomainParameters(
						elipticCurveField,
						gPoint,
						new BigInteger("115792089210356248762697446949407573529996955224135760342422259061068512044369"));

		// A new random pair is made for each instance, so the client public key differs on each
		// process start.
		final AsymmetricCipherKeyPair mobileECKeyPair = generateECKeyPair(ecDomainParameters);
		final ECPublicKeyParameters mobilePublicKeyParameters = (ECPublicKeyParameters) mobileECKeyPair.getPublic();

		// Q is rebuilt with the compression flag set, so getEncoded below produces that encoding
		// for the server.
		final ECPoint mobileQPoint = elipticCurveField.createPoint(
						mobilePublicKeyParameters.getQ().getX().toBigInteger(),
						mobilePublicKeyParameters.getQ().getY().toBigInteger(),
						true);

		_clientPublicKey = new String(Base64.encode(mobileQPoint.getEncoded()));

		// decodePoint requires the asset bytes to be a valid encoded point on this curve.
		final ECPublicKeyParameters serverPublicKeyParameters = new ECPublicKeyParameters(
						elipticCurveField.decodePoint(serverPublicKeyByteArray),
						ecDomainParameters);

		// The key is derived once here and reused for every message this instance handles.
		_symmetricKey = generateSymmetricKey(mobileECKeyPair.getPrivate(), serverPublicKeyParameters);
	}

	/**
	 * The generator is seeded with a fresh SecureRandom and yields one key pair on the given
	 * domain.
	 */
	private AsymmetricCipherKeyPair generateECKeyPair(ECDomainParameters ecDomainParameters) {
		final ECKeyPairGenerator eGen = new ECKeyPairGenerator();
		final KeyGenerationParameters gParam = new ECKeyGenerationParameters(ecDomainParameters, new SecureRandom());

		eGen.init(gParam);

		return eGen.generateKeyPair();
	}

	/**
	 * The ECDH result is a BigInteger that is hashed in its signed big-endian form from
	 * toByteArray, which may carry an extra leading zero byte. The server must hash the same byte
	 * form to reach the same key.
	 */
	private byte[] generateSymmetricKey(CipherParameters mobilePrivateKey, CipherParameters serverPublicKey) {
		byte[] result = new byte[16];

		final BasicAgreement agree = new ECDHBasicAgreement();
		agree.init(mobilePrivateKey);
		final byte[] keyAgreement = agree.calculateAgreement(serverPublicKey).toByteArray();

		final SHA1Digest sHa1Digest = new SHA1Digest();
		sHa1Digest.update(keyAgreement, 0, keyAgreement.length);
		final byte[] hashKeyAgreement = new byte[sHa1Digest.getDigestSize()];
		sHa1Digest.doFinal(hashKeyAgreement, 0);
		// SHA-1 gives 20 bytes; only bytes 0 to 15 are kept, giving an AES-128 key, and the last 4
		// are dropped.
		System.arraycopy(hashKeyAgreement, 0, result, 0, result.length);

		return result;
	}

	public String getClientPublicKey() {
		return _clientPublicKey;
	}

	/**
	 * Plain Base64 encoding with no encryption step.
	 */
	public byte[] base64Encoder(byte[] data) {
		return Base64.encode(data);
	}

	/**
	 * Runs one full pass, processBytes and then doFinal, which adds or strips padding.
	 * getOutputSize is only an upper bound, so the array is cut to the bytes actually written.
	 * Example: decrypting 32 bytes allocates 32, and if padding removal leaves olen at 27, a
	 * 27-byte copy is returned.
	 */
	private byte[] callCipher(BufferedBlockCipher cipher, byte[] data) {
		int size = cipher.getOutputSize(data.length);
		byte[] result = new byte[size];
		int olen = cipher.processBytes(data, 0, data.length, result, 0);

		try {
			// Bad padding, from a wrong key or corrupted input, raises InvalidCipherTextException,
			// which is rethrown unchecked.
			olen += cipher.doFinal(result, olen);
		} catch (InvalidCipherTextException e) {
			logger.warn("can not decrypt text:", e);
			throw new RuntimeException("can not decrypt text: " + e.getMessage());
		}

		if (olen < size) {
			byte[] tmp = new byte[olen];
			System.arraycopy(result, 0, tmp, 0, olen);
			result = tmp;
		}

		return result;
	}

	@Override
	public String encryptAsymmetric(byte[] message) {
		return null;
	}

	@Override
	public String decryptAsymmetric(String encryptedMessage) {
		return null;
	}

	@Override
	public String encryptSymmetric(String message) {
		// UTF-8 bytes are encrypted and then Base64-encoded; example: "abc" is 3 bytes, padded to
		// one 16-byte block, giving 24 Base64 characters.
		byte[] secretKey = _symmetricKey;
		byte[] data;
		try {
			data = message.getBytes("UTF-8");
		} catch (UnsupportedEncodingException exception) {
			return "UnsupportedEncodingException" + exception.getMessage();
		}

		byte[] encryptedMessage;
		// An empty message skips the cipher and returns an empty Base64 string.
		if (data == null || data.length == 0) {
			encryptedMessage = new byte[0];
		} else {
			final BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
			final CipherParameters ivAndKey = new KeyParameter(secretKey);
			// true selects encryption; the KeyParameter carries only the derived key.
			cipher.init(true, ivAndKey);

			encryptedMessage = callCipher(cipher, data);
		}

		String s = new String(Base64.encode(encryptedMessage));
		logger.debug("message encrypted successfully: '{}'", s);
		return s;
	}

	@Override
	public byte[] decryptSymmetric(String message) {
		// Any failure returns null and is only logged, so callers must check for null. This covers
		// a null message, undecodable Base64 and bad padding rethrown by callCipher.
		try {
			byte[] data;
			logger.debug("Provider msg to ByteAr length: '{}'", message.length());
			byte[] secretKey = _symmetricKey;
			byte[] encodedMessage = Base64.decode(message);
			// Input that decodes to no bytes returns an empty array without running the cipher.
			if (encodedMessage == null || encodedMessage.length == 0) {
				data = new byte[0];
			} else {
				final BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
				final CipherParameters ivAndKey = new KeyParameter(secretKey);
				// false selects decryption with the same key used by encryptSymmetric.
				cipher.init(false, ivAndKey);

				data = callCipher(cipher, encodedMessage);
			}
			return data;
		}catch(Exception e){
			logger.warn("Error in decoding incoming message:", e);
			return null;
		}
	}

	/**
	 * The private constructor forces all use through getCurrent.
	 */
	private ECC() {}
}
