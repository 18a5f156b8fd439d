/*
 * Static helpers for blocking stream I/O. They skip bytes and fill buffers until end of stream,
 * pack ints as four little-endian bytes, read whole streams into arrays or strings, and copy
 * streams and readers. Wrappers make close a no-op or call it from finalize. The helpers do not
 * close the streams passed to them.
 */
package de.fendedor.ivi.dortalio.updater.utils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamTools {
    
    private StreamTools(){
        
    }
    
    /**
     * in.skip may skip fewer bytes than asked, so the rest are read one at a time. The result is
     * below n only when the stream ended early.
     */
    public static long skip(InputStream in, long n) throws IOException{
        long x = in.skip(n);
        for(;x<n;x++){
            if(in.read()<0) return x;
        }
        return n;
    }
    
    /**
     * Repeats reads until the array is full or the stream ends, and returns the number of bytes
     * filled.
     */
    public static int readByteArrayFromInputStream(InputStream in, byte[] ar) throws IOException{
        int l = 0, r;
        while(l < ar.length && (r = in.read(ar, l, ar.length - l)) >= 0){
            l += r;
        }
        return l;
    }

    
    /**
     * Little-endian: bytes 01 02 00 00 give 0x0201 = 513. Fewer than four bytes throws
     * EOFException.
     */
    public static int readIntFromInputStream(InputStream in) throws IOException{
        int n = 0;
        for(int i = 0; i < 4; i++){
            int v = in.read();
            if(v < 0) throw new EOFException();
            n |= (v & 0xFF) << (8*i);
        }
        return n;
    }
    
    /**
     * Only the first four bytes are used; longer arrays are accepted.
     */
    public static int readIntFromByteArray(byte[] in){
        if(in.length < 4)throw new IllegalArgumentException("in must be 4 bytes long!");
        int n = 0;
        for(int i = 0; i < 4; i++){
            int v = in[i];
            n |= (v & 0xFF) << (8*i);
        }
        return n;
    }
    
    /**
     * Writes the low byte first, matching readIntFromInputStream: 513 becomes 01 02 00 00.
     */
    public static void writeIntToOutputStream(int n, OutputStream out)throws IOException{
        for(int i = 0; i < 4; i++){
            out.write((byte)(n >> (8*i)));
        }
    }
    
    public static byte[] writeIntToByteArray(int n){
        byte [] b = new byte[4];
        for(int i = 0; i < 4; i++){
            b[i] = (byte)(n >> (8*i));
        }
        return b;
    }
    
    /**
     * A len of 0 or less reads the whole stream. The loop stops when read returns 0 or -1, and a
     * short result is trimmed: len 10 with 6 bytes available gives a 6-byte array.
     */
    public static byte[] readInputStream(InputStream in, int len) throws IOException{
        if(len <= 0){
            return readInputStream(in);
        }
        byte[] buff = new byte[len];
        int  pos = 0, l;
        while(0 < (l = in.read(buff, pos, len - pos))){
            pos += l;
        }
        if(pos < len){
            byte [] tmp = new byte[pos];
            System.arraycopy(buff, 0, tmp, 0, pos);
            buff = tmp;
        }
        return buff;
    }
    
    public static byte[] readInputStream(InputStream in) throws IOException{
        // available only sizes the initial buffer; reading continues until end of stream.
        int l = in.available();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(l > 0 ? l : 1024);
        byte[] buff = new byte[256];
        while(0 < (l = in.read(buff))){
            baos.write(buff, 0, l);
        }
        return baos.toByteArray();
    }
    
    public static String readReader(Reader r) throws IOException{
        StringWriter w = new StringWriter();
        readReaderToWriter(r, w, 0);
        return w.toString();
    }
    
    public static int readInputstreamToBuffer(InputStream is, byte[] buffer) throws IOException{
        int pos = 0;
        while(pos < buffer.length){
            int bytesRead = is.read(buffer, pos, buffer.length - pos);
            if(bytesRead == -1){
                break;
            }
            pos += bytesRead;
        }
        return pos;
    }
    
    public static void readInputstreamToOutputStream(InputStream is, OutputStream os, int bufferSize) throws IOException{
        if(bufferSize <= 0){
            bufferSize = 1024;
        }
        readInputstreamToOutputStream(is, os, new byte[bufferSize]);
    }
    
    /**
     * The loop runs until read returns -1; zero-length reads write nothing and continue.
     */
    public static void readInputstreamToOutputStream(InputStream is, OutputStream os, byte[] buf) throws IOException{
        int l;
        while(0 <= (l = is.read(buf))){
            os.write(buf, 0, l);
        }
    }

    public static void readReaderToWriter(Reader is, Writer os, int bufferSize) throws IOException{
        if(bufferSize <= 0){
            bufferSize = 1024;
        }
        readReaderToWriter(is, os, new char[bufferSize]);
    }

    public static void readReaderToWriter(Reader is, Writer os, char[] buf) throws IOException{
        // A zero-length buffer is refused because reading into it returns 0 and the loop would
        // never end.
        if(buf.length==0)throw new IllegalArgumentException();
        int l;
        while(0 <= (l = is.read(buf))){
            os.write(buf, 0, l);
        }
    }
    
    /**
     * close is ignored, so the wrapped stream stays open for its owner.
     */
    public static InputStream createUncloseableInputStream(InputStream in){
        return new FilterInputStream(in){

            @Override
            public void close(){ //do not close the stream
            }
        };
    }
    
    /**
     * Overriding close also skips FilterOutputStream's flush, so callers must flush explicitly.
     */
    public static OutputStream createUncloseableOutputStream(OutputStream out){
        return new FilterOutputStream(out){

            @Override
            public void close(){ //do not close the stream
            }
        };
    }
    
    /**
     * The wrapped stream is closed only when the wrapper is finalized, so the timing depends on
     * garbage collection.
     */
    public static InputStream createAutocloseInputStream(InputStream in){
        return new FilterInputStream(in){

            @Override
            protected void finalize() throws Throwable{
                close();
                super.finalize();
            }
        };
    }
    
    public static OutputStream createAutocloseOutputStream(OutputStream out){
        return new FilterOutputStream(out){

            @Override
            protected void finalize() throws Throwable{
                close();
                super.finalize();
            }
        };
    }
}
