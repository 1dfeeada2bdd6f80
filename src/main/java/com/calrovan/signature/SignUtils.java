package com.calrovan.signature;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;

/**
 * utils class for sign a data string
 *
 */
public class SignUtils {
    /**
     * The verifier must rebuild exactly this text. For example, time 1000 and data "abc" give
     * "timestamp=1000,data=abc".
     */
    final static String formatter = "timestamp=%s,data=%s";

    public static String getSignStr(long currentTime, String data){
        String srcStr = String.format(formatter, currentTime, data);
        try {
            return signWithPrivateKey(srcStr);
        }catch (SignatureException e){
            e.printStackTrace();
            // Callers get this fixed text, not Base64, in place of a signature.
            return "sign process throws exception!!!";
        }

    }

    /**
     * the real sign process
     */
    public static synchronized String signWithPrivateKey(String srcStr) throws SignatureException{
        Signature signature = SignStore.getSignInstance();
        // UTF-8, not the platform charset, so every machine signs and verifies the same bytes.
        signature.update(srcStr.getBytes(StandardCharsets.UTF_8));

        //sign the binary
        byte[] signBytes = signature.sign();

        //encodeToString the binary sign
        String sign = new String(Base64.getEncoder().encode(signBytes), StandardCharsets.UTF_8);
        //remove the line feed
        return sign.replace("\r", "").replace("\n", "");
    }


    /**
     * the real verification process
     */
    public static synchronized boolean verificationSign(String srcStr, String signStr) throws SignatureException{
        Signature verifySign = SignStore.getVerifySignInstance();
        // The basic decoder accepts no line breaks or other non-Base64 characters.
        byte[] signBytes = Base64.getDecoder().decode(signStr.getBytes());
        verifySign.update(srcStr.getBytes(StandardCharsets.UTF_8));

        return verifySign.verify(signBytes);
    }
}
