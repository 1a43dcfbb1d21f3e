/*
 * Registers a JCA provider named AndroidKeyStore with two services, a KeyStore and an AES
 * KeyGenerator, that share one in-memory map from alias to key. App code generates a key through
 * KeyGenerator with a KeyGenParameterSpec. Generator stores the new key under the spec's alias,
 * and Store then returns it by that alias. install has to run before the app first asks for the
 * provider, and later calls do nothing. Keys exist only in memory and are never written anywhere.
 */
package com.velmevo.configurator.testing

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * The "AndroidKeyStore" provider that Robolectric lacks: AES keys made from a KeyGenParameterSpec
 * and kept in memory under their alias, so the app's encrypted storages (the device PINs, the
 * sign-in tokens) open as on a device.
 */
object TestKeyStore {

    /**
     * Shared by every Generator and Store instance; each access synchronizes on the map itself.
     */
    private val keys = mutableMapOf<String, Key>()

    fun install() {
        // If a provider with this name is already registered, install returns early, so repeated
        // calls keep the first provider.
        if (Security.getProvider(NAME) != null) return
        Security.addProvider(object : Provider(NAME, "1.0", "in-memory keystore for tests") {
            init {
                // newInstance is overridden so the JCA gets the private class directly instead of
                // loading it by name.
                putService(object : Service(this, "KeyStore", NAME, Store::class.java.name, null, null) {
                    override fun newInstance(constructorParameter: Any?): Any = Store()
                })
                // Only the AES algorithm is offered, so KeyGenerator.getInstance("AES",
                // "AndroidKeyStore") lands here.
                putService(object : Service(this, "KeyGenerator", "AES", Generator::class.java.name, null, null) {
                    override fun newInstance(constructorParameter: Any?): Any = Generator()
                })
            }
        })
    }

    private class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        /**
         * Initialising without a spec throws; the key-size overload below delegates here and
         * throws too.
         */
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec is needed")
        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // The cast throws for null or any other spec type, so only a KeyGenParameterSpec sets
            // up the generator.
            spec = params as KeyGenParameterSpec
        }

        override fun engineGenerateKey(): SecretKey {
            // Calling generateKey before init fails here with IllegalStateException.
            val spec = checkNotNull(spec)
            // Without a size in the spec Android makes a 128-bit AES key.
            val size = spec.keySize.takeIf { it > 0 } ?: 128
            // The key bytes come from the JDK's SunJCE AES generator: a spec with keySize 256
            // gives a 256-bit key, and a spec without a size gives 128 bits.
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(size) }.generateKey()
            // Generating again under the same alias replaces the earlier key.
            synchronized(keys) { keys[spec.keystoreAlias] = key }
            return key
        }
    }

    private class Store : KeyStoreSpi() {
        /**
         * The password is ignored; an unknown alias returns null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = synchronized(keys) { keys[alias] }
        /**
         * Only secret keys come back as entries; any other key type gives null.
         */
        override fun engineGetEntry(alias: String, protection: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            (engineGetKey(alias, null) as? SecretKey)?.let { KeyStore.SecretKeyEntry(it) }
        /**
         * No certificates are ever kept, so every certificate query answers null or false.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            synchronized(keys) { keys[alias] = key }
        }
        /**
         * Keys given as raw encoded bytes are rejected.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            synchronized(keys) { keys.remove(alias) }
        }
        /**
         * Enumerates a copied list, so later changes to the map do not affect the enumeration.
         */
        override fun engineAliases(): Enumeration<String> = synchronized(keys) { Collections.enumeration(keys.keys.toList()) }
        override fun engineContainsAlias(alias: String): Boolean = synchronized(keys) { alias in keys }
        override fun engineSize(): Int = synchronized(keys) { keys.size }
        override fun engineIsKeyEntry(alias: String): Boolean = engineContainsAlias(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Store and load do nothing; KeyStore.load still has to be called and succeeds, which
         * initialises the KeyStore for use.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) = Unit
    }

    /**
     * The provider name the app asks for.
     */
    private const val NAME = "AndroidKeyStore"
}
