/*
 * JUnit tests check three things about SignUtils. Its signs verify only for the text that was
 * signed, and getSignStr signs a timestamp=…,data=… text. Signing and verifying also give
 * unchanged results when called from several threads at once. fromFourThreads runs one Callable
 * 400 times on a four-thread pool and gathers the results in submission order. Tests compare those
 * results with a single call.
 */
package com.calrovan.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.Test;

/**
 * src/test/resources/keys/rsa_public_key.pem is the shipped public key with CRLF line ends and no
 * line break after the footer. It comes first on the test classpath, so every test loads it.
 */
public class SignUtilsTest {

    /** Runs the call 400 times on 4 threads at once and returns the results. */
    private static <T> List<T> fromFourThreads(Callable<T> call) throws Exception {
        // The same Callable instance is added 400 times, so every run shares whatever the lambda
        // captures.
        List<Callable<T>> calls = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            calls.add(call);
        }
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<T> results = new ArrayList<>();
        // invokeAll waits for every task, and get rethrows a failed task's exception wrapped in
        // ExecutionException, which fails the test.
        for (Future<T> result : pool.invokeAll(calls)) {
            results.add(result.get());
        }
        pool.shutdown();
        return results;
    }

    @Test
    public void getSignStrSignsTheTimestampedText() throws Exception {
        // Timestamp 1000 and data "abc" give the text timestamp=1000,data=abc, which the asserts
        // below rebuild by hand.
        String sign = SignUtils.getSignStr(1000, "abc");

        // 2048-bit RSA gives 256 bytes, 344 Base64 characters with no line break.
        assertEquals(256, Base64.getDecoder().decode(sign).length);
        assertTrue(SignUtils.verificationSign("timestamp=1000,data=abc", sign));
        // Changing one character of the data, c to d, must make verification fail.
        assertFalse(SignUtils.verificationSign("timestamp=1000,data=abd", sign));
    }

    @Test
    public void signWithPrivateKeyVerifiesWithThePublicKey() throws Exception {
        assertTrue(SignUtils.verificationSign("any text", SignUtils.signWithPrivateKey("any text")));

        // A long text, so that the threads' updates have time to mix.
        String longText = new String(new char[10000]).replace("\0", "any text ");
        // The tests expect signing to be deterministic, so every concurrent sign must equal this
        // single-thread one; interfering runs would show as a mismatch.
        String alone = SignUtils.signWithPrivateKey(longText);
        for (String sign : fromFourThreads(() -> SignUtils.signWithPrivateKey(longText))) {
            assertEquals(alone, sign);
        }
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
        // A call that threw must leave later verifications working.
        assertTrue(SignUtils.verificationSign("one text", sign));

        for (boolean verified : fromFourThreads(() -> SignUtils.verificationSign("one text", sign))) {
            assertTrue(verified);
        }
    }

    @Test
    public void signDependsOnEveryNonAsciiCharacter() throws Exception {
        // Run under -Dfile.encoding=US-ASCII (see pom.xml), where the platform charset makes both '?'.
        assertFalse(SignUtils.verificationSign("timestamp=1,data=\u00e8", SignUtils.getSignStr(1, "\u00e9")));
    }
}
