/*
 * Stateless, with one static method; each call takes its own MessageDigest.
 */
package com.aldelin.sgcp.android.util;

import java.security.MessageDigest;

/**
 * 由种子确定地导出密钥：依次对 种子+计数 做SHA-1，拼接结果直到所需长度。
 * 同一种子总是得到同一密钥（用于本地保存的密码）。
 */
public final class InsecureSHA1PRNGKeyDerivator {

    private InsecureSHA1PRNGKeyDerivator() {
    }

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        byte[] key = new byte[keySizeInBytes];
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            int filled = 0;
            for (int counter = 0; filled < keySizeInBytes; counter++) {
                sha1.update(seed);
                // The counter is appended as four big-endian bytes, so block 0 hashes the seed
                // then 00 00 00 00, and block 1 the seed then 00 00 00 01.
                sha1.update(new byte[]{(byte) (counter >>> 24), (byte) (counter >>> 16),
                        (byte) (counter >>> 8), (byte) counter});
                byte[] block = sha1.digest();
                // SHA-1 blocks are 20 bytes, so a 32-byte key takes all 20 bytes of block 0 and 12
                // bytes of block 1. A size of 0 skips the loop and returns an empty array.
                int n = Math.min(block.length, keySizeInBytes - filled);
                System.arraycopy(block, 0, key, filled, n);
                filled += n;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return key;
    }
}
