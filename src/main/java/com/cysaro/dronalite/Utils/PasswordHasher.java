/*
 * Hashes and checks passwords with salted PBKDF2-HMAC-SHA1, stored as
 * "iterations:saltHex:hashHex". Hashing uses a fresh random 24-byte salt, 1000 iterations and a
 * 24-byte output. Verifying parses the stored string, reruns PBKDF2 with its iteration count, salt
 * and hash length, and compares the bytes. The String overloads convert to char arrays and call
 * the char[] versions.
 */
package com.cysaro.dronalite.Utils;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordHasher {


        public static String hashPassword(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
            return hashPasswordChars(password.toCharArray());
        }

        public static String hashPasswordChars(char[] password) throws NoSuchAlgorithmException, InvalidKeySpecException {

            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[24];
            random.nextBytes(salt);

            // hash the password
            byte[] hash = pbkdf2(password, salt, 1000, 24);

            // Each 24 bytes becomes 48 hex digits, so the stored string is 4+1+48+1+48 = 102
            // characters.
            return "1000:" + bytesToHex(salt) + ":" + bytesToHex(hash);
        }

        public static boolean verifyPassword(String originalPassword, String storedPasword) throws NoSuchAlgorithmException, InvalidKeySpecException {
            return verifyPasswordChars(originalPassword.toCharArray(),storedPasword);
        }

        public static boolean verifyPasswordChars(char[] originalPassword, String storedPasword)
                throws NoSuchAlgorithmException, InvalidKeySpecException
        {
            // Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric
            // count throws NumberFormatException; neither is caught here.
            String[] parts = storedPasword.split(":");
            int iterations = Integer.parseInt(parts[0]);
            byte[] salt = hexToBytes(parts[1]);
            byte[] hash = hexToBytes(parts[2]);
            // Uses the stored hash's length, so hashes of other lengths are checked at their own
            // size.
            byte[] test = pbkdf2(originalPassword, salt, iterations, hash.length);
            return slowEquals(hash, test);
        }

        private static boolean slowEquals(byte[] a, byte[] b)
        {
            // A length mismatch starts diff as non-zero. The loop never exits early, so its time
            // depends only on the lengths, not on where the bytes first differ.
            int diff = a.length ^ b.length;
            for(int i = 0; i < a.length && i < b.length; i++){
                diff |= a[i] ^ b[i];
            }

            return diff == 0;
        }

        private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int bytes)
                throws NoSuchAlgorithmException, InvalidKeySpecException
        {
            // The key length is in bits, so 24 bytes requests 192.
            PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            return skf.generateSecret(spec).getEncoded();
        }

        private static byte[] hexToBytes(String hex)
        {
            byte[] bytes = new byte[hex.length() / 2];
            for(int i = 0; i<bytes.length ;i++)
            {
                // Reads two hex digits per byte. For an odd-length string the last digit is
                // dropped, because the length is halved with integer division.
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }

        private static String bytesToHex(byte[] bytes)
        {
            BigInteger bi = new BigInteger(1, bytes);
            String hex = bi.toString(16);
            // BigInteger drops leading zeros. For example, bytes {0x00, 0x0F} give "f", so 3 zeros
            // are added to make "000f".
            int paddingLength = (bytes.length * 2) - hex.length();
            if(paddingLength > 0)
            {
                return String.format("%0"  +paddingLength + "d", 0) + hex;
             }else{
                return hex;
            }
        }
    }
