/*
 * Generates an RSA key pair into files under temp and uses it to encrypt and then decrypt a small
 * file; generateTextFile separately times a two-layer Blowfish-then-AES stream encryption of a
 * large generated file. main runs key generation, encryption and decryption in that order, because
 * each step reads what the previous one wrote. publicKey.bin feeds main_encript, and privatKey.bin
 * and x.bin feed main_dencript. The temp directory and temp/text.txt must already exist, and every
 * output file is overwritten on each run.
 */
package de.fendedor.ivi.common.tools.cryptography;

import de.fendedor.ivi.common.tools.Base64;
import de.fendedor.ivi.common.tools.FileTools;
import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RSAKeyGen {
	public static void main(String[] args) throws Throwable {

		main_gen(2048);
		main_encript();
		main_dencript();

	}

	public static void main_gen(int keySize) throws Throwable {
		System.out.println("Gen-Key...");
		KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");

		keygen.initialize(keySize);
		KeyPair keyPair = keygen.generateKeyPair();
		PublicKey pubk = keyPair.getPublic();
		PrivateKey prvk = keyPair.getPrivate();

		System.out.println("Write-Key");

		// getEncoded yields X.509 SubjectPublicKeyInfo bytes for the public key and PKCS#8 bytes
		// for the private key, which is why the readers below rebuild them with X509EncodedKeySpec
		// and PKCS8EncodedKeySpec.
		try (FileOutputStream out = new FileOutputStream("temp/publicKey.bin")) {
			out.write(pubk.getEncoded());
		}
		try (FileOutputStream out = new FileOutputStream("temp/privatKey.bin")) {
			out.write(prvk.getEncoded());
		}

        // The .txt files hold the same encoded bytes as Base64 text; no method here reads them
        // back.
        try (FileWriter out = new FileWriter("temp/publicKey.txt")) {
			out.write(Base64.encode(pubk.getEncoded()));
		}
		try (FileWriter out = new FileWriter("temp/privatKey.txt")) {
			out.write(Base64.encode(prvk.getEncoded()));
		}

		System.out.println("finished");
	}
	
	/**
	 * Holds the raw AES and Blowfish key bytes that generateTextFile sets.
	 */
	public static class KeyData {
		byte[] keyAES;
		byte[] keyBlowfish;
		public byte[] getKeyAES() {
			return keyAES;
		}
		public void setKeyAES(byte[] keyAES) {
			this.keyAES = keyAES;
		}
		public byte[] getKeyBlowfish() {
			return keyBlowfish;
		}
		public void setKeyBlowfish(byte[] keyBlowfish) {
			this.keyBlowfish = keyBlowfish;
		}
	}
	public static void generateTextFile() throws Throwable {
		
		KeyGenerator kgen1 = KeyGenerator.getInstance("AES");
        // With 128-bit keys both getEncoded arrays are 16 bytes long, so the k1 and k2 lines print
        // 16.
        kgen1.init(128);
        SecretKey key1 = kgen1.generateKey();
        
        KeyGenerator kgen2 = KeyGenerator.getInstance("Blowfish");
        kgen2.init(128);
        SecretKey key2 = kgen2.generateKey();
        
        
        KeyData kd = new KeyData();
        kd.setKeyAES(key1.getEncoded());
        kd.setKeyBlowfish(key2.getEncoded());

        // Writes 10,000,000 'A' bytes as the plaintext, one write call per byte.
        try (FileOutputStream os3 = new FileOutputStream("temp/big.txt")) {
        	
        	for (int i = 0; i < 10000000; i++) {
        		os3.write('A');
        	}
        	
        }
        
        Cipher cipherOut1 = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipherOut1.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key1.getEncoded(), "AES"));
        // No IV is passed to init, so the cipher picks a random one, and the decrypting ciphers
        // must be given the same bytes. The AES IV is 16 bytes and the Blowfish IV is 8 bytes, as
        // printed for i1 and i2.
        byte[] iv1 = cipherOut1.getIV();
        
        Cipher cipherOut2 = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
        cipherOut2.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key2.getEncoded(), "Blowfish"));
        byte[] iv2 = cipherOut2.getIV();
        
        Cipher cipherIn1 = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipherIn1.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key1.getEncoded(), "AES"), new IvParameterSpec(iv1));
        
		Cipher cipherIn2 = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
		cipherIn2.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key2.getEncoded(), "Blowfish"), new IvParameterSpec(iv2));
		
	
		System.out.println("####");
		System.out.println("k1: " + key1.getEncoded().length);
		System.out.println("i1: " + iv1.length);
		
		System.out.println("k2: " + key2.getEncoded().length);
		System.out.println("i2: " + iv2.length);
		long start = System.nanoTime();
		
        try (FileOutputStream os5 = new FileOutputStream("temp/bigX.txt")) {
        	try (FileInputStream is1 = new FileInputStream("temp/big.txt")) {
					// Writes flow from os6 to os4 to os5, so data is Blowfish-encrypted first and
					// then AES-encrypted. Closing the outer stream flushes each cipher's final
					// padded block into the next stream.
					try (CipherOutputStream os4 = new CipherOutputStream(os5, cipherOut1)) {
						try (CipherOutputStream os6 = new CipherOutputStream(os4, cipherOut2)) {
							StreamTools.readInputstreamToOutputStream(is1, os6, 1024);
						}
					}
        	}
        }
        long end = System.nanoTime();
        System.out.println("###### " + ((end - start) / 1000 / 1000) +  "ms");

        try (FileOutputStream os7 = new FileOutputStream("temp/big2.txt")) {
        	try (FileInputStream is8 = new FileInputStream("temp/bigX.txt")) {
        		// Reads undo the writes in reverse order: is2 removes the outer AES layer, then
        		// is3 removes the Blowfish layer, so big2.txt should match big.txt.
        		try (CipherInputStream is2 = new CipherInputStream(is8, cipherIn1)) {
        			try (CipherInputStream is3 = new CipherInputStream(is2, cipherIn2)) {
        				StreamTools.readInputstreamToOutputStream(is3, os7, 1024);
        			}
        		}
        	}
        }
        
        // start is not reset, so this second figure covers encryption plus decryption, not
        // decryption alone.
        end = System.nanoTime();
        System.out.println("###### " + ((end - start) / 1000 / 1000) +  "ms");
        
	}

	public static void main_encript() throws Throwable {

		X509EncodedKeySpec rsaPublicKeySpec = new X509EncodedKeySpec(FileTools.readFile(new File("temp/publicKey.bin")));
		KeyFactory factory = KeyFactory.getInstance("RSA");
		PublicKey key = factory.generatePublic(rsaPublicKeySpec);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);

		// The whole file is encrypted as a single RSA block. With a 2048-bit key and PKCS#1
		// padding, doFinal accepts at most 256 − 11 = 245 bytes and throws for longer input.
		byte[] encrypted = cipher.doFinal(FileTools.readFile(new File("temp/text.txt")));
		try (FileOutputStream out = new FileOutputStream("temp/x.bin")) {
			out.write(encrypted);
		}
		System.out.println("finished");
	}
	
	public static void main_dencript() throws Throwable {
		
		PKCS8EncodedKeySpec rsaPrivateKeySpec = new PKCS8EncodedKeySpec(FileTools.readFile(new File("temp/privatKey.bin")));
		KeyFactory factory = KeyFactory.getInstance("RSA");

		PrivateKey key = factory.generatePrivate(rsaPrivateKeySpec);
		
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);

		
		byte[] decrypted = FileTools.readFile(new File("temp/x.bin"));
		// Returns the original text.txt bytes only if x.bin was produced with the matching public
		// key written by main_gen.
		decrypted = cipher.doFinal(decrypted);
		try (FileOutputStream os = new FileOutputStream("temp/text2.txt")) {
			os.write(decrypted);
		}
		System.out.println("finished");
		
	}
	
	
}
