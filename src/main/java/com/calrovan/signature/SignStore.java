package com.calrovan.signature;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * the store of all sign and verificatioin instance
 * singleton
 *
 */
class SignStore {
    /**
     * Volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance, not one still being constructed.
     */
    private static volatile SignStore mInstance = null;

    //private members
    private PrivateKey privateKey;
    private PublicKey publicKey;
    /**
     * Each Signature is built once and shared by all callers. sign() and verify() return it to its
     * initialised state, so the next caller can update it again. SignUtils's methods are
     * synchronized, so that only one caller uses them at a time.
     */
    private Signature encodeSign;
    private Signature verifySign;

    private SignStore() throws Exception{
        privateKey = this.getPrivateKeyFromFile();
        publicKey = this.getPublicKeyFromFile();

        //prepare for encode sign
        encodeSign = Signature.getInstance("SHA256withRSA");
        encodeSign.initSign(privateKey);

        //prepare for verification
        verifySign = Signature.getInstance("SHA256withRSA");
        verifySign.initVerify(publicKey);
    }

    /**
     * If the constructor throws, the field stays null. This call then returns null, and the next
     * call tries to build it again.
     */
    public static SignStore getInstance(){
        if (null == mInstance){
            synchronized (SignStore.class) {
                if (null == mInstance) {
                    try {
                        mInstance = new SignStore();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return mInstance;
    }

    public static PublicKey getPublicKey(){
        return getInstance().publicKey;
    }

    public static PrivateKey getPrivateKey(){
        return getInstance().privateKey;
    }

    public static Signature getSignInstance(){
        return getInstance().encodeSign;
    }

    public static Signature getVerifySignInstance(){
        return getInstance().verifySign;
    }

    private PrivateKey getPrivateKeyFromFile() throws Exception {
        // using the static private key
        String keyPwd = System.getProperty("signature.keystore.password", "KEYSTORE_PASSWORD");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream  is= this.getClass().getResourceAsStream("/keys/private_key.p12")) {
            keyStore.load(is, keyPwd.toCharArray());
        }

        //get the keystore alias
        String alias = keyStore.aliases().nextElement();
        return (PrivateKey)keyStore.getKey(alias,keyPwd.toCharArray());
    }

    private PublicKey getPublicKeyFromFile() throws Exception {
        InputStream  is = this.getClass().getResourceAsStream("/keys/rsa_public_key.pem");
        DataInputStream dis = new DataInputStream(is);
        byte[] keyBytes = new byte[is.available()];
        dis.readFully(keyBytes);
        dis.close();
        is.close();
        String publicKeyStr = new String(keyBytes, StandardCharsets.UTF_8);

        // Strip the PEM header and footer so that their letters are not decoded as Base64. The
        // MIME decoder skips the line breaks left in the body.
        String publicKeyStrPEM = publicKeyStr
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "");

        byte[] keyBytesStd = Base64.getMimeDecoder().decode(publicKeyStrPEM.getBytes());
        KeyFactory factory = KeyFactory.getInstance("RSA");

        // The decoded body is a DER SubjectPublicKeyInfo, which is the form this spec expects.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytesStd);
        return factory.generatePublic(spec);
    }
}
