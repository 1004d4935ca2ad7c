// Bank-server stand-in (stubs/bank-server): not part of the app, used by tests and local runs only.
package bankserver;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.asn1.sec.SECNamedCurves;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.encoders.Base64;

/**
 * The server half of net.gartavex.exchange.interop.cryptography.ECC: P-256 ECDH with the
 * client's point, key = first 16 bytes of SHA1(BigInteger(x).toByteArray()), then AES-128-CBC
 * with a zero IV and PKCS7 padding, Base64 text on the wire.
 */
final class BankCrypto {

    private static final X9ECParameters P256 = SECNamedCurves.getByName("secp256r1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(P256.getCurve(), P256.getG(), P256.getN(), P256.getH());

    private final ECPrivateKeyParameters privateKey;

    /** Reads the hex scalar from the key file; lines starting with # are comments. */
    BankCrypto(Path keyFile) throws IOException {
        StringBuilder hex = new StringBuilder();
        for (String line : Files.readAllLines(keyFile, StandardCharsets.US_ASCII)) {
            if (!line.trim().startsWith("#"))
                hex.append(line.trim());
        }
        privateKey = new ECPrivateKeyParameters(new BigInteger(hex.toString(), 16), DOMAIN);
    }

    /** AES key shared with the client whose point (Base64 SEC1) is given. */
    byte[] sessionKey(String clientPointBase64) {
        ECPublicKeyParameters client = new ECPublicKeyParameters(
                DOMAIN.getCurve().decodePoint(Base64.decode(clientPointBase64)), DOMAIN);
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(privateKey);
        byte[] x = agreement.calculateAgreement(client).toByteArray();
        SHA1Digest sha1 = new SHA1Digest();
        sha1.update(x, 0, x.length);
        byte[] digest = new byte[sha1.getDigestSize()];
        sha1.doFinal(digest, 0);
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, key.length);
        return key;
    }

    static String encrypt(byte[] key, byte[] plain) {
        if (plain.length == 0)
            return "";
        return new String(Base64.encode(run(true, key, plain)), StandardCharsets.US_ASCII);
    }

    /** Throws IllegalArgumentException when the text is not Base64 or not ours. */
    static byte[] decrypt(byte[] key, String base64) {
        try {
            byte[] data = Base64.decode(base64);
            return data.length == 0 ? data : run(false, key, data);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("cannot decrypt: " + e.getMessage(), e);
        }
    }

    static String decryptText(byte[] key, String base64) {
        return new String(decrypt(key, base64), StandardCharsets.UTF_8);
    }

    private static byte[] run(boolean encrypt, byte[] key, byte[] data) {
        try {
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
            cipher.init(encrypt, new KeyParameter(key));
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int n = cipher.processBytes(data, 0, data.length, out, 0);
            n += cipher.doFinal(out, n);
            byte[] result = new byte[n];
            System.arraycopy(out, 0, result, 0, n);
            return result;
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("bad padding", e);
        }
    }
}
