package com.calrovan.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Base64;
import org.junit.Test;

public class SignUtilsTest {

    @Test
    public void getSignStrSignsTheTimestampedText() throws Exception {
        String sign = SignUtils.getSignStr(1000, "abc");

        // 2048-bit RSA gives 256 bytes, 344 Base64 characters with no line break.
        assertEquals(256, Base64.getDecoder().decode(sign).length);
        assertTrue(SignUtils.verificationSign("timestamp=1000,data=abc", sign));
        assertFalse(SignUtils.verificationSign("timestamp=1000,data=abd", sign));
    }

    @Test
    public void signWithPrivateKeyVerifiesWithThePublicKey() throws Exception {
        assertTrue(SignUtils.verificationSign("any text", SignUtils.signWithPrivateKey("any text")));
    }

    @Test
    public void verificationSignRefusesAnotherTextAndStaysUsable() throws Exception {
        String sign = SignUtils.signWithPrivateKey("one text");

        assertFalse(SignUtils.verificationSign("one text", SignUtils.signWithPrivateKey("other text")));
        assertTrue(SignUtils.verificationSign("one text", sign));

        try {
            SignUtils.verificationSign("one text", "sign process throws exception!!!");
            fail("a sign that is not Base64 must throw");
        } catch (IllegalArgumentException expected) {
            // the basic decoder's own check
        }
        assertTrue(SignUtils.verificationSign("one text", sign));
    }

    @Test
    public void signDependsOnEveryNonAsciiCharacter() throws Exception {
        // Run under -Dfile.encoding=US-ASCII (see pom.xml), where the platform charset makes both '?'.
        assertFalse(SignUtils.verificationSign("timestamp=1,data=\u00e8", SignUtils.getSignStr(1, "\u00e9")));
    }
}
