/*
 * Builds a new server key-exchange encoding on each call and returns that same object as both
 * encoder and decoder, so the two directions share the AES key learned when the decoder is
 * initialised, while all instances share the given private key spec.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;

import java.security.spec.PKCS8EncodedKeySpec;

public class KeyExchangingCipherServerEndcodingFaktory implements ChunksEncodingsFaktory {

	private final PKCS8EncodedKeySpec rsaPrivateKeySpec;

	public KeyExchangingCipherServerEndcodingFaktory(PKCS8EncodedKeySpec rsaPrivateKeySpec) {
		this.rsaPrivateKeySpec = rsaPrivateKeySpec;

	}

	@Override
	public Tuple2<ChunksEncoder, ChunksDecoder> createChunksEncodings() {
		KeyExchangingCipherServerEndcoding encoding = new KeyExchangingCipherServerEndcoding(rsaPrivateKeySpec);
		return new Tuple2<ChunksEncoder, ChunksDecoder>(encoding, encoding);
	}

}
