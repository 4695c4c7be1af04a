/*
 * Stand-in for the old JDK-internal sun.io char-to-byte converter, which no JDK or registry
 * serves any more. Only what NDTdataBase calls; the encoding is done by java.nio.charset.
 */
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.CoderResult;

public class CharToByteConverter {

    private final CharsetEncoder encoder;

    private CharToByteConverter(CharsetEncoder encoder) {
        this.encoder = encoder;
    }

    public static CharToByteConverter getConverter(String charsetName)
            throws UnsupportedEncodingException {
        return new CharToByteConverter(charset(charsetName).newEncoder());
    }

    public void setSubstitutionMode(boolean doSub) {
        encoder.onMalformedInput(action(doSub)).onUnmappableCharacter(action(doSub));
    }

    public void reset() {
        encoder.reset();
    }

    /**
     * Encodes in[inStart..inEnd) into out[outStart..outEnd) and returns how many bytes it wrote.
     * When out is too small it fills what fits, then throws ConversionBufferFullException.
     */
    public int convert(char[] in, int inStart, int inEnd, byte[] out, int outStart, int outEnd)
            throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException {
        ByteBuffer target = ByteBuffer.wrap(out, outStart, outEnd - outStart);
        check(encoder.encode(CharBuffer.wrap(in, inStart, inEnd - inStart), target, true));
        check(encoder.flush(target));
        return target.position() - outStart;
    }

    static Charset charset(String charsetName) throws UnsupportedEncodingException {
        try {
            return Charset.forName(charsetName);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(charsetName);
        }
    }

    /** Substitution replaces what cannot be converted; without it the converter reports it. */
    static CodingErrorAction action(boolean doSub) {
        return doSub ? CodingErrorAction.REPLACE : CodingErrorAction.REPORT;
    }

    static void check(CoderResult result)
            throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException {
        if (result.isOverflow()) throw new ConversionBufferFullException();
        if (result.isMalformed()) throw new MalformedInputException();
        if (result.isUnmappable()) throw new UnknownCharacterException();
    }
}
