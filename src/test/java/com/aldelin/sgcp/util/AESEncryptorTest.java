/*
 * Checks the AESEncryptor round trip. Encrypting with SEED changes the text and gives identical
 * output when repeated. Decrypting under SEED gives the input back, while a different seed does
 * not recover it.
 */
package com.aldelin.sgcp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESEncryptorTest {

    @Test
    public void decryptGivesBackWhatWasEncryptedWithTheSameSeed() throws Exception {
        String encrypted = AESEncryptor.encrypt(AESEncryptor.SEED, "密码Pass123");
        assertNotEquals("密码Pass123", encrypted);
        assertEquals(encrypted, AESEncryptor.encrypt(AESEncryptor.SEED, "密码Pass123"));
        assertEquals("密码Pass123", AESEncryptor.decrypt(AESEncryptor.SEED, encrypted));
        assertNotEquals("密码Pass123", AESEncryptor.decrypt("another seed", encrypted));
    }
}
