// Stands in for the device's Android Keystore, which Robolectric does not have: a software JCA provider registered
// under the name "AndroidKeyStore". It serves KeyStore "AndroidKeyStore", KeyPairGenerator "RSA" and KeyGenerator "AES"
// initialised with a KeyGenParameterSpec. Generated keys are kept in memory under the spec's alias for the life of the
// JVM, as a device keystore keeps them across app restarts; they are plain software keys, not held in hardware.
// A key used after the validity end of its spec is refused, as the device refuses it.
package stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * KeystoreService hands the JCA a new Store or generator for each getInstance, and all of them
 * share the static ENTRIES map, so a key made by a generator is found by its alias through any
 * loaded keystore; install has to run before this provider is first looked up by name.
 */
public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    /** Registers the provider once, as the device has it. */
    public static synchronized void install() {
        Provider installed = Security.getProvider(NAME);
        if (installed instanceof AndroidKeyStoreProvider) {
            return;
        }
        if (installed != null) {
            // registered from another class loader (another Robolectric sandbox): its KeyGenParameterSpec is not ours
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Software stand-in for the Android Keystore");
        putService(new KeystoreService(this, "KeyStore", NAME));
        putService(new KeystoreService(this, "KeyPairGenerator", "RSA"));
        putService(new KeystoreService(this, "KeyGenerator", "AES"));
    }

    private static final class KeystoreService extends Provider.Service {
        KeystoreService(Provider provider, String type, String algorithm) {
            super(provider, type, algorithm, AndroidKeyStoreProvider.class.getName(), null, null);
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            switch (getType()) {
                case "KeyStore":
                    return new Store();
                case "KeyPairGenerator":
                    return new RsaKeyPairGenerator();
                default:
                    return new AesKeyGenerator();
            }
        }
    }

    private static final class Entry {
        final Key key;
        final Certificate certificate;
        final Date validityEnd;
        final Date created = new Date();

        Entry(Key key, Certificate certificate, Date validityEnd) {
            this.key = key;
            this.certificate = certificate;
            this.validityEnd = validityEnd;
        }
    }

    private static KeyGenParameterSpec keyGenSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required, got " + params);
        }
        return (KeyGenParameterSpec) params;
    }

    private static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) throws UnrecoverableKeyException {
            Entry entry = ENTRIES.get(alias);
            if (entry == null) {
                return null;
            }
            // Expiry is checked here, when the key is read; the device keystore hands out an
            // expired key and refuses it only when a Cipher or Signature is initialised with it.
            if (entry.validityEnd != null && new Date().after(entry.validityEnd)) {
                throw new UnrecoverableKeyException("Key " + alias + " expired on " + entry.validityEnd);
            }
            return entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // Imports are refused here, whereas the device keystore accepts keys and certificates
            // set into it.
            throw new KeyStoreException("The keystore stand-in only holds keys made by its generators");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("The keystore stand-in only holds keys made by its generators");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("The keystore stand-in only holds keys made by its generators");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
                if (cert.equals(entry.getValue().certificate)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android Keystore is not written to a stream");
        }

        /**
         * The stream is ignored here; the device keystore throws IllegalArgumentException for a
         * non-null stream.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // nothing to read: the entries live in this process
        }
    }

    private static final class RsaKeyPairGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("Initialise with a KeyGenParameterSpec, which names the alias");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = keyGenSpec(params);
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("Not initialised");
            }
            try {
                // this provider is added last, so this is the platform's software RSA
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
                rsa.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = rsa.generateKeyPair();
                // The private key comes from the platform's RSA and its encoding can be read,
                // unlike a device key, whose getEncoded gives null.
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(pair.getPrivate(), new PublicKeyCertificate(pair.getPublic()),
                        spec.getKeyValidityForConsumptionEnd()));
                return pair;
            } catch (NoSuchAlgorithmException e) {
                throw new ProviderException(e);
            }
        }
    }

    private static final class AesKeyGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("Initialise with a KeyGenParameterSpec, which names the alias");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = keyGenSpec(params);
            this.random = random != null ? random : new SecureRandom();
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("Initialise with a KeyGenParameterSpec, which names the alias");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) {
                throw new IllegalStateException("Not initialised");
            }
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 128) / 8];
            random.nextBytes(bytes);
            // The key bytes can be read through getEncoded, unlike a device secret key, for which
            // it gives null.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            ENTRIES.put(spec.getKeystoreAlias(), new Entry(key, null, spec.getKeyValidityForConsumptionEnd()));
            return key;
        }
    }

    /** The certificate of a generated key pair: carries its public key; it is not signed or encoded. */
    private static final class PublicKeyCertificate extends Certificate {
        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }

        @Override
        public byte[] getEncoded() throws CertificateEncodingException {
            // The device's certificate is a self-signed X.509 certificate that can be encoded and
            // verified; this one can be neither.
            throw new CertificateEncodingException("The keystore stand-in makes no encoded certificate");
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            throw new SignatureException("The keystore stand-in's certificate is not signed");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            throw new SignatureException("The keystore stand-in's certificate is not signed");
        }

        @Override
        public String toString() {
            return "Android Keystore stand-in certificate for " + publicKey;
        }
    }
}
