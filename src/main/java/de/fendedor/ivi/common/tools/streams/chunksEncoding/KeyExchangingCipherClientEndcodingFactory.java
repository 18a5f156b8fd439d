/*
 * Creates encoder and decoder pairs backed by one KeyExchangingCipherClientEndcoding per call.
 * Each pair has its own new AES key, and all of them use the same RSA public key.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.general.ForwardedException;

import java.security.GeneralSecurityException;
import java.security.spec.X509EncodedKeySpec;

public class KeyExchangingCipherClientEndcodingFactory implements ChunksEncodingsFaktory {

	private final X509EncodedKeySpec rsaPublicKeySpec;

	public KeyExchangingCipherClientEndcodingFactory(X509EncodedKeySpec rsaPublicKeySpec) {
		super();
		this.rsaPublicKeySpec = rsaPublicKeySpec;
	}

	@Override
	public Tuple2<ChunksEncoder, ChunksDecoder> createChunksEncodings() {
		try {
			KeyExchangingCipherClientEndcoding x = new KeyExchangingCipherClientEndcoding(rsaPublicKeySpec);
			return new Tuple2<ChunksEncoder, ChunksDecoder>(x, x);
		} catch (GeneralSecurityException e) {
			// Setup errors are handed to ForwardedException, and null is returned only if that
			// call returns normally.
			ForwardedException.forwardException(e);
			return null;
		}
	}

}
