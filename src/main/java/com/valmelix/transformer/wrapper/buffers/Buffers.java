package com.valmelix.transformer.wrapper.buffers;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.security.MessageDigest;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * Creates and/or retrieves all regular buffer objects.
 * <i>Wrapped by the Transformer library.</i>.
 */
public final class Buffers {
    /**
     * This class holds only static helpers and is never instantiated.
     */
    private Buffers() {

    }

    /**
     * Indicates whether certain buffer operations are supported by this system.
     *
     * @return true if buffer operations are supported, false otherwise.
     */
    public static boolean isSupported() {
        return false;
    }

    /**
     * @see Charset#decode(ByteBuffer)
     */
    public static CharBufferHolder decodeToChars(Charset cs, ByteBufferHolder b) {
        // Unlike the toXxx helpers, these checks call getBuffer directly on the holder. A null
        // holder therefore fails with NullPointerException instead of being passed on as null, and
        // only a holder with a null inner buffer gets UnsupportedOperationException.
        if (b.getBuffer() == null) {
            throw new UnsupportedOperationException();
        }

        return new CharBufferHolder(cs.decode(b.getBuffer()));
    }

    /**
     * @see Charset#encode(CharBuffer)
     */
    public static ByteBufferHolder encodeToBytes(Charset cs, CharBufferHolder b) {
        if (b.getBuffer() == null) {
            throw new UnsupportedOperationException();
        }

        return new ByteBufferHolder(cs.encode(b.getBuffer()));
    }

    /**
     * @see Charset#encode(String)
     */
    public static ByteBufferHolder encodeString(Charset cs, String str) {
        return new ByteBufferHolder(cs.encode(str));
    }

    /**
     * @see CharsetDecoder#decode(ByteBuffer, CharBuffer, boolean)
     */
    public static CoderResult decodeBuffers(CharsetDecoder decoder, ByteBufferHolder in, CharBufferHolder out, boolean endOfInput) {
        // Both holders are checked before the decoder runs, so no partial decoding happens when
        // either side lacks a buffer.
        if (in.getBuffer() == null || out.getBuffer() == null) {
            throw new UnsupportedOperationException();
        }

        return decoder.decode(in.getBuffer(), out.getBuffer(), endOfInput);
    }

    /**
     * @see CharsetDecoder#decode(ByteBuffer)
     */
    public static CharBufferHolder decodeAll(CharsetDecoder decoder, ByteBufferHolder in) throws CharacterCodingException {
        if (in.getBuffer() == null) {
            throw new UnsupportedOperationException();
        }

        return new CharBufferHolder(decoder.decode(in.getBuffer()));
    }

    /**
     * @see CharsetDecoder#flush(CharBuffer)
     */
    public static CoderResult flushDecoder(CharsetDecoder decoder, CharBufferHolder out) {
        if (out.getBuffer() == null) {
            throw new UnsupportedOperationException();
        }

        return decoder.flush(out.getBuffer());
    }

    /**
     * @see CharsetEncoder#encode(CharBuffer, ByteBuffer, boolean)
     */
    public static CoderResult encodeBuffers(CharsetEncoder encoder, CharBufferHolder in, ByteBufferHolder out, boolean endOfInput) {
        // Both holders are checked before the encoder runs, so no partial encoding happens when
        // either side lacks a buffer.
        if (in.getBuffer() == null || out.getBuffer() == null) {
            throw new UnsupportedOperationException();
        }

        return encoder.encode(in.getBuffer(), out.getBuffer(), endOfInput);
    }

    /**
     * @see CharsetEncoder#encode(CharBuffer)
     */
    public static ByteBufferHolder encodeAll(CharsetEncoder encoder, CharBufferHolder in) throws CharacterCodingException {
        if (in.getBuffer() == null) {
            throw new UnsupportedOperationException();
        }

        return new ByteBufferHolder(encoder.encode(in.getBuffer()));
    }

    /**
     * @see CharsetEncoder#flush(ByteBuffer)
     */
    public static CoderResult flushEncoder(CharsetEncoder encoder, ByteBufferHolder out) {
        if (out.getBuffer() == null) {
            throw new UnsupportedOperationException();
        }

        return encoder.flush(out.getBuffer());
    }

    /**
     * @see Reader#read(CharBuffer)
     */
    public static int readChars(Reader reader, CharBufferHolder target) throws IOException {
        if (target.getBuffer() == null) {
            throw new UnsupportedOperationException();
        }

        return reader.read(target.getBuffer());
    }

    /**
     * @see Bitmap#copyPixelsFromBuffer(Buffer)
     */
    public static void copyPixelsFromBuffer(Bitmap bitmap, FileBackedBuffer source) {
        // This method requires a non-null source holder, while copyPixelsTo goes through toBuffer
        // and would forward a null target holder as null.
        if (source.getBuffer() != null) {
            bitmap.copyPixelsFromBuffer(source.getBuffer());
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Creates a write channel to pump data from a byte buffer into a stream.
     *
     * @param os An output stream.
     * @return A byte buffer write channel.
     */
    public static WritableBufferChannel toByteWriteChannel(OutputStream os) {
        // Channels.newChannel adapts the stream, and writes through the returned channel reach os.
        // Closing the returned channel closes that adapted channel.
        return toByteWriteChannel(Channels.newChannel(os));
    }

    /**
     * Translates an input stream into a buffer read channel.
     *
     * @param is The input stream.
     * @return A buffer read channel.
     */
    public static ReadableBufferChannel wrapInputStream(InputStream is) {
        // The ReadAdapter check in toByteReadChannel never matches here because
        // Channels.newChannel returns its own channel type, so a fresh ChannelAdapter is always
        // created.
        return toByteReadChannel(Channels.newChannel(is));
    }

    /**
     * @see Channels#newInputStream(ReadableByteChannel)
     */
    public static InputStream toInputStream(ReadableBufferChannel rbc) {
        // If rbc came from toByteReadChannel, the stream reads from the original byte channel
        // without an extra adapter layer.
        return Channels.newInputStream(toReadableChannel(rbc));
    }

    /**
     * @see SSLEngine#unwrap(ByteBuffer, ByteBuffer)
     */
    public static SSLEngineResult unwrapBuffers(SSLEngine engine, ByteBufferHolder src, ByteBufferHolder dst) throws SSLException {
        // Either holder may be null and is passed to the engine as null. A holder lacking an inner
        // buffer throws UnsupportedOperationException before the engine is called.
        return engine.unwrap(toByteBuffer(src), toByteBuffer(dst));
    }

    /**
     * @see SSLEngine#wrap(ByteBuffer, ByteBuffer)
     */
    public static SSLEngineResult wrapBuffers(SSLEngine engine, ByteBufferHolder src, ByteBufferHolder dst) throws SSLException {
        return engine.wrap(toByteBuffer(src), toByteBuffer(dst));
    }

    /**
     * @see Bitmap#copyPixelsToBuffer(Buffer)
     */
    public static void copyPixelsTo(Bitmap bitmap, FileBackedBuffer target) {
        bitmap.copyPixelsToBuffer(toBuffer(target));
    }

    /**
     * @see GL11#glBufferData(int, int, Buffer, int)
     */
    public static void uploadBufferGl11(GL11 gl, int target, int size, FileBackedBuffer data, int usage) {
        gl.glBufferData(target, size, toBuffer(data), usage);
    }

    /**
     * @see GL11#glBufferSubData(int, int, int, Buffer)
     */
    public static void uploadSubBufferGl11(GL11 gl, int target, int offset, int size, FileBackedBuffer data) {
        gl.glBufferSubData(target, offset, size, toBuffer(data));
    }

    /**
     * @see GL11#glDeleteBuffers(int, IntBuffer)
     */
    public static void deleteBuffers(GL11 gl, int n, IntBufferWrapper buffers) {
        gl.glDeleteBuffers(n, toIntBuffer(buffers));
    }

    /**
     * @see GL11#glGenBuffers(int, IntBuffer)
     */
    public static void genBuffers(GL11 gl, int n, IntBufferWrapper buffers) {
        gl.glGenBuffers(n, toIntBuffer(buffers));
    }

    /**
     * @see GL10#glFogxv(int, IntBuffer)
     */
    public static void setFogxv(GL10 gl, int pname, IntBufferWrapper params) {
        gl.glFogxv(pname, toIntBuffer(params));
    }

    /**
     * @see GL10#glMultMatrixx(IntBuffer)
     */
    public static void multMatrixx(GL10 gl, IntBufferWrapper m) {
        gl.glMultMatrixx(toIntBuffer(m));
    }

    /**
     * @see GL10#glLoadMatrixf(FloatBuffer)
     */
    public static void loadMatrixf(GL10 gl, FloatBufferWrapper m) {
        gl.glLoadMatrixf(toFloatBuffer(m));
    }

    /**
     * @see GL10#glReadPixels(int, int, int, int, int, int, Buffer)
     */
    public static void readPixels(GL10 gl, int x, int y, int width, int height, int format, int type, FileBackedBuffer data) {
        gl.glReadPixels(x, y, width, height, format, type, toBuffer(data));
    }

    /**
     * @see GL10#glNormalPointer(int type, int stride, Buffer)
     */
    public static void setNormalPointer(GL10 gl, int type, int stride, FileBackedBuffer pointer) {
        gl.glNormalPointer(type, stride, toBuffer(pointer));
    }

    /**
     * @see GL10#glTexEnvxv(int, int, IntBuffer)
     */
    public static void setTexEnvxv(GL10 gl, int target, int pname, IntBufferWrapper params) {
        gl.glTexEnvxv(target, pname, toIntBuffer(params));
    }

    /**
     * @see GL11#glClipPlanex(int, IntBuffer)
     */
    public static void clipPlanex(GL11 gl, int plane, IntBufferWrapper equation) {
        gl.glClipPlanex(plane, toIntBuffer(equation));
    }

    /**
     * @see GL10#glGetIntegerv(int, IntBuffer)
     */
    public static void getIntegerv(GL10 gl, int pname, IntBufferWrapper params) {
        gl.glGetIntegerv(pname, toIntBuffer(params));
    }

    /**
     * @see GL10#glLoadMatrixx(IntBuffer)
     */
    public static void loadMatrixx(GL10 gl, IntBufferWrapper m) {
        gl.glLoadMatrixx(toIntBuffer(m));
    }

    /**
     * @see GL10#glTexCoordPointer(int, int type, int stride, Buffer)
     */
    public static void setTexCoordPointer(GL10 gl, int size, int type, int stride, FileBackedBuffer pointer) {
        gl.glTexCoordPointer(size, type, stride, toBuffer(pointer));
    }

    /**
     * @see GL10#glLightfv(int, int, FloatBuffer)
     */
    public static void setLightfv(GL10 gl, int light, int pname, FloatBufferWrapper params) {
        gl.glLightfv(light, pname, toFloatBuffer(params));
    }

    /**
     * @see GL11#glClipPlanef(int, FloatBuffer)
     */
    public static void clipPlanef(GL11 gl, int plane, FloatBufferWrapper equation) {
        gl.glClipPlanef(plane, toFloatBuffer(equation));
    }

    /**
     * @see GL10#glMaterialxv(int, int, IntBuffer)
     */
    public static void setMaterialxv(GL10 gl, int face, int pname, IntBufferWrapper params) {
        gl.glMaterialxv(face, pname, toIntBuffer(params));
    }

    /**
     * @see GL10#glDeleteTextures(int, IntBuffer)
     */
    public static void deleteTextures(GL10 gl, int n, IntBufferWrapper textures) {
        gl.glDeleteTextures(n, toIntBuffer(textures));
    }

    /**
     * @see GL11#glTexParameteriv(int, int, IntBuffer)
     */
    public static void setTexParameteriv(GL11 gl, int target, int pname, IntBufferWrapper params) {
        gl.glTexParameteriv(target, pname, toIntBuffer(params));
    }

    /**
     * @see GL10#glDrawElements(int, int, int, Buffer)
     */
    public static void drawElements(GL10 gl, int mode, int count, int type, FileBackedBuffer indices) {
        gl.glDrawElements(mode, count, type, toBuffer(indices));
    }

    /**
     * @see GL10#glLightModelxv(int, IntBuffer)
     */
    public static void setLightModelxv(GL10 gl, int pname, IntBufferWrapper params) {
        gl.glLightModelxv(pname, toIntBuffer(params));
    }

    /**
     * @see GL11Ext#glDrawTexfvOES(FloatBuffer)
     */
    public static void drawTexfv(GL11Ext gl, FloatBufferWrapper coords) {
        gl.glDrawTexfvOES(toFloatBuffer(coords));
    }

    /**
     * @see GL11Ext#glDrawTexsvOES(ShortBuffer)
     */
    public static void drawTexsv(GL11Ext gl, ShortBufferWrapper coords) {
        gl.glDrawTexsvOES(toShortBuffer(coords));
    }

    /**
     * @see GL10#glCompressedTexImage2D(int, int, int, int, int, int, int, Buffer)
     */
    public static void compressedTexImage2D(GL10 gl, int target, int level, int internalformat, int width, int height, int border, int imageSize, FileBackedBuffer data) {
        gl.glCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, toBuffer(data));
    }

    /**
     * @see GL10#glMultMatrixf(FloatBuffer)
     */
    public static void multMatrixf(GL10 gl, FloatBufferWrapper m) {
        gl.glMultMatrixf(toFloatBuffer(m));
    }

    /**
     * @see GL10#glTexImage2D(int, int, int, int, int, int, int, int, Buffer)
     */
    public static void texImage2D(GL10 gl, int target, int level, int internalformat, int width, int height, int border, int format, int type, FileBackedBuffer pixels) {
        gl.glTexImage2D(target, level, internalformat, width, height, border, format, type, toBuffer(pixels));
    }

    /**
     * @see GL10#glTexSubImage2D(int, int, int, int, int, int, int, int, Buffer)
     */
    public static void texSubImage2D(GL10 gl, int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, FileBackedBuffer pixels) {
        gl.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, toBuffer(pixels));
    }

    /**
     * @see GL10#glCompressedTexSubImage2D(int, int, int, int, int, int, int, int, Buffer)
     */
    public static void compressedTexSubImage2D(GL10 gl, int target, int level, int xoffset, int yoffset, int width, int height, int format, int imageSize, FileBackedBuffer pixels) {
        gl.glCompressedTexSubImage2D(target, level, xoffset, yoffset, width, height, format, imageSize, toBuffer(pixels));
    }

    /**
     * @see GL11Ext#glDrawTexxvOES(IntBuffer)
     */
    public static void drawTexxv(GL11Ext gl, IntBufferWrapper coords) {
        gl.glDrawTexxvOES(toIntBuffer(coords));
    }

    /**
     * @see GL11Ext#glDrawTexivOES(IntBuffer)
     */
    public static void drawTexiv(GL11Ext gl, IntBufferWrapper coords) {
        gl.glDrawTexivOES(toIntBuffer(coords));
    }

    /**
     * @see GL10#glFogfv(int, FloatBuffer)
     */
    public static void setFogfv(GL10 gl, int pname, FloatBufferWrapper params) {
        gl.glFogfv(pname, toFloatBuffer(params));
    }

    /**
     * @see GL10Ext#glQueryMatrixxOES(IntBuffer, IntBuffer)
     */
    public static int queryMatrixx(GL10Ext gl, IntBufferWrapper mantissa, IntBufferWrapper exponent) {
        return gl.glQueryMatrixxOES(toIntBuffer(mantissa), toIntBuffer(exponent));
    }

    /**
     * @see GL10#glMaterialfv(int, int, FloatBuffer)
     */
    public static void setMaterialfv(GL10 gl, int face, int pname, FloatBufferWrapper params) {
        gl.glMaterialfv(face, pname, toFloatBuffer(params));
    }

    /**
     * @see GL10#glLightxv(int, int, IntBuffer)
     */
    public static void setLightxv(GL10 gl, int light, int pname, IntBufferWrapper params) {
        gl.glLightxv(light, pname, toIntBuffer(params));
    }

    /**
     * @see GL10#glVertexPointer(int, int type, int stride, Buffer)
     */
    public static void setVertexPointer(GL10 gl, int size, int type, int stride, FileBackedBuffer pointer) {
        gl.glVertexPointer(size, type, stride, toBuffer(pointer));
    }

    /**
     * @see GL10#glGenTextures(int, IntBuffer)
     */
    public static void genTextures(GL10 gl, int n, IntBufferWrapper textures) {
        gl.glGenTextures(n, toIntBuffer(textures));
    }

    /**
     * @see GL10#glTexEnvfv(int, int, FloatBuffer)
     */
    public static void setTexEnvfv(GL10 gl, int target, int pname, FloatBufferWrapper params) {
        gl.glTexEnvfv(target, pname, toFloatBuffer(params));
    }

    /**
     * @see GL10#glLightModelfv(int, FloatBuffer)
     */
    public static void setLightModelfv(GL10 gl, int pname, FloatBufferWrapper params) {
        gl.glLightModelfv(pname, toFloatBuffer(params));
    }

    /**
     * @see GL10#glColorPointer(int, int type, int stride, Buffer)
     */
    public static void setColorPointer(GL10 gl, int size, int type, int stride, FileBackedBuffer pointer) {
        gl.glColorPointer(size, type, stride, toBuffer(pointer));
    }

    /**
     * @see Cipher#doFinal(ByteBuffer, ByteBuffer)
     */
    public static int doCipherFinal(Cipher cipher, ByteBufferHolder input, ByteBufferHolder output) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        // Both holders are unwrapped before doFinal runs, so a missing inner buffer fails before
        // any cipher state changes.
        return cipher.doFinal(toByteBuffer(input), toByteBuffer(output));
    }

    /**
     * @see SSLEngine#wrap(ByteBuffer[], ByteBuffer)
     */
    public static SSLEngineResult wrapBufferArray(SSLEngine engine, ByteBufferHolder[] srcs, ByteBufferHolder dst) throws SSLException {
        // The array is built element by element, the same way as in toByteBuffers. A null srcs
        // array is handed to the engine as null, and null elements stay null entries.
        ByteBuffer[] buffers = null;

        if (srcs != null) {
            buffers = new ByteBuffer[srcs.length];

            for (int i = 0; i < srcs.length; i++) {
                buffers[i] = toByteBuffer(srcs[i]);
            }
        }

        return engine.wrap(buffers, toByteBuffer(dst));
    }

    /**
     * @see GLES20#glVertexAttribPointer(int, int, int, boolean, int, Buffer)
     */
    public static void setVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, FileBackedBuffer pointer) {
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, toBuffer(pointer));
    }

    /**
     * @see GLES20#glBufferData(int, int, java.nio.Buffer, int)
     */
    public static void uploadBufferGles20(int target, int size, FileBackedBuffer data, int usage) {
        GLES20.glBufferData(target, size, toBuffer(data), usage);
    }

    /**
     * @see MessageDigest#update(ByteBuffer)
     */
    public static void updateDigest(MessageDigest digest, ByteBufferHolder data) {
        digest.update(toByteBuffer(data));
    }

    /**
     * Retrieves a buffer implementation from the general file-backed buffer class.
     * <i>Only for use within the Transformer library.</i>
     *
     * @param buffer The buffer wrapper.
     * @return The buffer object.
     */
    public static Buffer toBuffer(FileBackedBuffer buffer) {
        // The result is null only when the wrapper itself is null, so callers such as the GL
        // pointer methods pass null straight through. A wrapper that exists but has no underlying
        // buffer is rejected with UnsupportedOperationException rather than being forwarded as
        // null.
        Buffer inner = null;

        if (buffer != null) {
            inner = buffer.getBuffer();

            if (inner == null) {
                throw new UnsupportedOperationException();
            }
        }

        return inner;
    }

    /**
     * Retrieves a buffer implementation from the general byte buffer class.
     * <i>Only for use within the Transformer library.</i>
     *
     * @param holder The buffer wrapper.
     * @return The buffer object.
     */
    public static ByteBuffer toByteBuffer(ByteBufferHolder holder) {
        // This follows the same rule as toBuffer. A null holder maps to null, and a holder with no
        // inner buffer throws UnsupportedOperationException.
        ByteBuffer inner = null;

        if (holder != null) {
            inner = holder.getBuffer();

            if (inner == null) {
                throw new UnsupportedOperationException();
            }
        }

        return inner;
    }

    /**
     * Retrieves an array of buffer implementations from the general byte buffer class.
     * <i>Only for use within the Transformer library.</i>
     *
     * @param holders The wrappers.
     * @return The raw buffer objects.
     */
    public static ByteBuffer[] toByteBuffers(ByteBufferHolder[] holders) {
        // A null array maps to null, and an empty array maps to an empty array. Each element is
        // converted by toByteBuffer, so null entries stay null, and an entry without an inner
        // buffer aborts the whole conversion with UnsupportedOperationException.
        ByteBuffer[] inner = null;

        if (holders != null) {
            inner = new ByteBuffer[holders.length];

            for (int i = 0; i < holders.length; i++) {
                inner[i] = toByteBuffer(holders[i]);
            }
        }

        return inner;
    }

    /**
     * Retrieves a buffer implementation from the general float buffer class.
     * <i>Only for use within the Transformer library.</i>
     *
     * @param holder The buffer wrapper.
     * @return The buffer object.
     */
    public static FloatBuffer toFloatBuffer(FloatBufferWrapper holder) {
        // A null wrapper maps to null, and a wrapper without an inner buffer throws
        // UnsupportedOperationException.
        FloatBuffer inner = null;

        if (holder != null) {
            inner = holder.getBuffer();

            if (inner == null) {
                throw new UnsupportedOperationException();
            }
        }

        return inner;
    }

    /**
     * Retrieves a buffer implementation from the general integer buffer class.
     * <i>Only for use within the Transformer library.</i>
     *
     * @param holder The buffer wrapper.
     * @return The buffer object.
     */
    public static IntBuffer toIntBuffer(IntBufferWrapper holder) {
        // A null wrapper maps to null, and a wrapper without an inner buffer throws
        // UnsupportedOperationException.
        IntBuffer inner = null;

        if (holder != null) {
            inner = holder.getBuffer();

            if (inner == null) {
                throw new UnsupportedOperationException();
            }
        }

        return inner;
    }

    /**
     * Retrieves a buffer implementation from the general short buffer class.
     * <i>Only for use within the Transformer library.</i>
     *
     * @param holder The buffer wrapper.
     * @return The buffer object.
     */
    public static ShortBuffer toShortBuffer(ShortBufferWrapper holder) {
        // A null wrapper maps to null, and a wrapper without an inner buffer throws
        // UnsupportedOperationException.
        ShortBuffer inner = null;

        if (holder != null) {
            inner = holder.getBuffer();

            if (inner == null) {
                throw new UnsupportedOperationException();
            }
        }

        return inner;
    }

    /**
     * Translates buffer read channels into byte read channels.
     *
     * @param bufferChannel The buffer read channel object.
     * @return A byte buffer read channel, derived or generated, as required.
     */
    public static ReadableByteChannel toReadableChannel(ReadableBufferChannel bufferChannel) {
        // A channel that was produced by toByteReadChannel is unwrapped back to the byte channel
        // it came from instead of being wrapped a second time. Repeated conversions therefore
        // never stack adapters, and a null argument gives a null result.
        return bufferChannel != null ? (bufferChannel instanceof ChannelAdapter ? (ReadableByteChannel) ((ChannelAdapter) bufferChannel).channel : new ReadAdapter(bufferChannel)) : null;
    }

    /**
     * Translates byte read channels into buffer read channels.
     *
     * @param byteChannel The byte buffer read channel.
     * @return A read channel, accounting for the source type.
     */
    public static ReadableBufferChannel toByteReadChannel(ReadableByteChannel byteChannel) {
        // This mirrors toReadableChannel. A ReadAdapter yields the buffer channel it was built
        // from, so converting a channel one way and back returns the same object. Any other byte
        // channel gets a fresh ChannelAdapter, and null stays null.
        return byteChannel != null ? (byteChannel instanceof ReadAdapter ? (ReadableBufferChannel) ((ReadAdapter) byteChannel).source : new ChannelAdapter(byteChannel)) : null;
    }

    /**
     * Translates byte write channels into buffer write channels.
     *
     * @param byteChannel A native byte buffer write channel.
     * @return A write channel that writes to the byte buffer channel.
     */
    public static WritableBufferChannel toByteWriteChannel(final WritableByteChannel byteChannel) {
        // A null byte channel produces no wrapper at all, so callers must handle a null result.
        if (byteChannel == null) {
            return null;
        }

        return new WritableBufferChannel() {
            @Override
            public boolean isOpen() {
                return byteChannel.isOpen();
            }

            @Override
            public void close() throws IOException {
                byteChannel.close();
            }

            @Override
            public int write(ByteBufferHolder src) throws IOException {
                // Each write unwraps the holder through toByteBuffer. A holder without an inner
                // buffer therefore throws UnsupportedOperationException before any bytes reach the
                // channel.
                return byteChannel.write(toByteBuffer(src));
            }
        };
    }

    /**
     * This adapter presents a ByteBuffer channel as a ReadableBufferChannel. toReadableChannel
     * reads its channel field to recover the original channel, so that field must keep holding the
     * wrapped channel.
     */
    private static final class ChannelAdapter implements ReadableBufferChannel {
        private ReadableByteChannel channel;

        private ChannelAdapter(ReadableByteChannel channel) {
            this.channel = channel;
        }

        @Override
        public boolean isOpen() {
            return channel.isOpen();
        }

        @Override
        public void close() throws IOException {
            channel.close();
        }

        @Override
        public int read(ByteBufferHolder dst) throws IOException {
            // A null holder reaches the channel as a null buffer. A holder whose inner buffer is
            // null throws UnsupportedOperationException before anything is read.
            return channel.read(toByteBuffer(dst));
        }
    }

    /**
     * This adapter lets a buffer read channel be used wherever a plain ReadableByteChannel is
     * needed, for example by Channels.newInputStream. Its source field is read by
     * toByteReadChannel to undo the wrapping, so renaming or replacing the field breaks that round
     * trip.
     */
    private static final class ReadAdapter implements ReadableByteChannel {
        private ReadableBufferChannel source;

        private ReadAdapter(ReadableBufferChannel source) {
            this.source = source;
        }

        @Override
        public boolean isOpen() {
            return source.isOpen();
        }

        @Override
        public void close() throws IOException {
            source.close();
        }

        @Override
        public int read(ByteBuffer dst) throws IOException {
            // Each read wraps the caller's ByteBuffer in a new holder, so the source reads
            // directly into the caller's buffer and its position moves as a normal channel read
            // would. The return value, including -1 at end of stream, is passed through unchanged.
            return source.read(new ByteBufferHolder(dst));
        }
    }
}
