/*
 * Stand-in for the old JDK-internal sun.io byte-to-char converter, which no JDK or registry
 * serves any more. Only what NDTdataBase calls; the decoding is done by java.nio.charset.
 */
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;

public class ByteToCharConverter {

    private final CharsetDecoder decoder;

    private ByteToCharConverter(CharsetDecoder decoder) {
        this.decoder = decoder;
    }

    public static ByteToCharConverter getConverter(String charsetName)
            throws UnsupportedEncodingException {
        return new ByteToCharConverter(CharToByteConverter.charset(charsetName).newDecoder());
    }

    public void setSubstitutionMode(boolean doSub) {
        decoder.onMalformedInput(CharToByteConverter.action(doSub))
               .onUnmappableCharacter(CharToByteConverter.action(doSub));
    }

    public void reset() {
        decoder.reset();
    }

    /** Decodes in[inStart..inEnd) into out[outStart..outEnd) and returns how many chars it wrote. */
    public int convert(byte[] in, int inStart, int inEnd, char[] out, int outStart, int outEnd)
            throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException {
        CharBuffer target = CharBuffer.wrap(out, outStart, outEnd - outStart);
        CharToByteConverter.check(decoder.decode(ByteBuffer.wrap(in, inStart, inEnd - inStart), target, true));
        CharToByteConverter.check(decoder.flush(target));
        return target.position() - outStart;
    }
}
