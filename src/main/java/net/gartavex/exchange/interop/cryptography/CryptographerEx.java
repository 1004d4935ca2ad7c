/*
 * Holds one process-wide elliptic-curve session: on first use it loads the server public key from
 * the app assets, generates a fresh mobile key pair on a fixed curve, and derives a 16-byte AES
 * key by ECDH. getMobilePublicKey exposes the mobile half, in compressed form and Base64, for the
 * server. encodeOutMessage and decodeInMessageToByteAr then use AES in CBC mode with padding under
 * that key, with Base64 on the wire. All calls share the key made once in init.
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

public final class CryptographerEx {

    private static final Logger logger = LoggerFactory.getLogger(CryptographerEx.class);

    private static CryptographerEx instance = null;

    private byte[] _serverPublickey;
    private byte[] _symmetricKey;
    private String mobilePublicKey;

    private CryptographerEx() {
    }

    /**
     * The context is read only on the first call; later calls return the same instance, and so the
     * same key pair and symmetric key.
     */
    public static CryptographerEx getInstance(Context context) throws IOException {
        if (instance == null) {
            instance = new CryptographerEx();
            instance._serverPublickey = instance.loadPublicKey(context);
            instance.init(instance._serverPublickey);
        }
        return instance;
    }

    private byte[] loadPublicKey(Context context) throws IOException {
        // The whole asset is read in one call into a buffer sized by available().
        InputStream is = context.getAssets().open("public.key");
        byte[] publicKey = new byte[is.available()];
        is.read(publicKey, 0, publicKey.length);
        return publicKey;
    }

    private void init(byte[] serverPublicKeyBytes) {
        // Fixed prime-field curve coefficients, generator point and order; the server key must lie
        // on this same curve.
        ECCurve curve = new ECCurve.Fp(
                new BigInteger("115792089210356248762697446949407573530086143415290314195533631308867097853951"),
                new BigInteger("115792089210356248762697446949407573530086143415290314195533631308867097853948"),
                new BigInteger("41058363725152142129326129780047268409114441015993725554835256314039467401291"));
        ECPoint g = curve.createPoint(
                new BigInteger("48439561293906451759052585252797914202762949526041747995844080717082404635286"),
                new BigInteger("36134250956749795798585127919587881956611106672985015071877198253568414405109"), true);
        ECDomainParameters ecDomainParameters = new ECDomainParameters(curve, g,
                new BigInteger("115792089210356248762697446949407573529996955224135760342422259061068512044369"));

        AsymmetricCipherKeyPair mobileECKeyPair = generateECKeyPair(ecDomainParameters);
        ECPublicKeyParameters mobileCipherPublicKey = (ECPublicKeyParameters) mobileECKeyPair.getPublic();
        // The point is rebuilt with the compression flag set, so getEncoded emits the compressed
        // encoding.
        ECPoint mobileCompressedQ = curve.createPoint(
                mobileCipherPublicKey.getQ().getX().toBigInteger(),
                mobileCipherPublicKey.getQ().getY().toBigInteger(), true);
        mobilePublicKey = new String(Base64.encode(mobileCompressedQ.getEncoded()));

        ECPublicKeyParameters serverCipherPublicKey = new ECPublicKeyParameters(curve.decodePoint(serverPublicKeyBytes), ecDomainParameters);
        _symmetricKey = generateSymmetricKey(mobileECKeyPair.getPrivate(), serverCipherPublicKey);
    }

    private AsymmetricCipherKeyPair generateECKeyPair(ECDomainParameters ecDomainParameters) {
        ECKeyPairGenerator eGen = new ECKeyPairGenerator();
        KeyGenerationParameters gParam = new ECKeyGenerationParameters(ecDomainParameters, new SecureRandom());
        eGen.init(gParam);
        return eGen.generateKeyPair();
    }

    private byte[] generateSymmetricKey(CipherParameters mobilePrivateKeyParameters, CipherParameters serverPublicKeyParameters) {
        byte[] result = new byte[16];
        BasicAgreement agree = new ECDHBasicAgreement();
        agree.init(mobilePrivateKeyParameters);
        // The shared secret is a BigInteger. toByteArray gives its two's-complement bytes, which
        // can carry a leading zero byte, and those exact bytes are hashed.
        byte[] keyAgreement = agree.calculateAgreement(serverPublicKeyParameters).toByteArray();
        SHA1Digest sha1Digest = new SHA1Digest();
        sha1Digest.update(keyAgreement, 0, keyAgreement.length);
        byte[] hashKeyAgreement = new byte[sha1Digest.getDigestSize()];
        sha1Digest.doFinal(hashKeyAgreement, 0);
        // Only the first 16 of the 20 SHA-1 bytes are kept, giving a 128-bit AES key.
        System.arraycopy(hashKeyAgreement, 0, result, 0, result.length);
        return result;
    }

    public String getMobilePublicKey() {
        return mobilePublicKey;
    }

    public byte[] base64Encoder(byte[] bytes) {
        return Base64.encode(bytes);

    }

    public String encodeOutMessage(String clearMessage) {
        byte[] secretKey = _symmetricKey;
        byte[] data;
        try {
            data = clearMessage.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "UnsupportedEncodingException" + e.getMessage();
        }
        byte[] result;
        // An empty message skips the cipher, and Base64 of an empty array gives an empty string.
        if (data == null || data.length == 0) {
            result = new byte[0];
        } else {
            // PaddedBufferedBlockCipher pads to the 16-byte AES block, so a 20-byte message
            // encrypts to 32 bytes before Base64.
            BufferedBlockCipher cipher1 = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
            cipher1.init(true, new KeyParameter(secretKey));
            result = callCipher(cipher1, data);
        }
        return new String(Base64.encode(result));
    }

    /**
     * Returns raw plaintext bytes. It returns null on any failure, including the RuntimeException
     * that callCipher throws for bad padding.
     */
    public byte[] decodeInMessageToByteAr(String cipherMessage) {
        try {
            logger.debug("Provider msg to ByteAr length: '{}'", cipherMessage.length());
            byte[] secretKey = _symmetricKey;
            byte[] data = Base64.decode(cipherMessage);
            byte[] result;
            if (data == null || data.length == 0) {
                result = new byte[0];
            } else {
                BufferedBlockCipher cipher1 = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));

                cipher1.init(false, new KeyParameter(secretKey));
                result = callCipher(cipher1, data);
            }
            return result;
        } catch (Exception ex) {
            logger.warn("Error in decoding incoming message:", ex);
        }
        return null;
    }

    private byte[] callCipher(BufferedBlockCipher cipher, byte[] data) {
        // getOutputSize is an upper bound. The actual count is processBytes plus doFinal, and the
        // array is cut to it when shorter. Example: decrypting 32 bytes that hold a 20-byte
        // plaintext yields olen 20, so the result is 20 bytes long.
        int size = cipher.getOutputSize(data.length);
        byte[] result = new byte[size];
        int olen = cipher.processBytes(data, 0, data.length, result, 0);
        try {
            // A padding failure during doFinal is logged and rethrown as an unchecked exception.
            olen += cipher.doFinal(result, olen);
        } catch (InvalidCipherTextException ex) {
            logger.warn("can not decrypt text:", ex);
            throw new RuntimeException("can not decrypt text: " + ex.getMessage());
        }
        if (olen < size) {
            byte[] tmp = new byte[olen];
            System.arraycopy(result, 0, tmp, 0, olen);
            result = tmp;
        }
        return result;
    }

}
