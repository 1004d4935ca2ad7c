package com.ixnolin.mobilebank.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes login tokens of the form x-y-z by transforming only the middle part.
 */
public class TokenEncoderUtility {

    private static final Logger logger = LoggerFactory.getLogger(TokenEncoderUtility.class);

    /**
     * Token is represented in format x-y-z, where x and z are insensitive data and y needs to be decoded.
     *
     * @param loginToken is token to be decoded
     * @return decoded token, if parameter format is wrong returns the same as given parameter
     */
    public static String decode(String loginToken) {
        // Tokens with any other number of dashes, including an empty middle part around extra
        // dashes, are returned unchanged; a null token throws.
        String[] tokenParts = loginToken.split("-");
        if (tokenParts.length != 3) {
            logger.error("wrong argument: Are you sure you need to call this method?");
            return loginToken;
        }
        String decodedToken = tokenParts[0] + "-";
        for (int i = 0; i < tokenParts[1].length(); i++) {
            // Each hex digit of the middle part is XORed with its position. For "a3", 'a' (10) ^ 0
            // gives "a" and 3 ^ 1 gives "2". Once the position reaches 16, the result can exceed
            // one hex digit and the output grows. A non-hex character throws
            // NumberFormatException.
            int decodedCharacter = (Integer.parseInt(tokenParts[1].substring(i, i + 1), 16)) ^ i;
            String decodedCharacterHex = Integer.toHexString(decodedCharacter);
            decodedToken += decodedCharacterHex;
        }
        decodedToken += "-" + tokenParts[2];
        return decodedToken;
    }
}
