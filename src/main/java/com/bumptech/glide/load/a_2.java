/*
 * Asks a list of ImageHeaderParser objects, in list order, for either an int result or an
 * ImageType, and returns the first answer that is not the "no answer" value: -1 for ints, UNKNOWN
 * for types. The public methods take the data as a ParcelFileDescriptorRewinder, an InputStream or
 * a ByteBuffer, and wrap it in an f_2 or g_2 callback. That callback gives each parser the data
 * from its start. The private loops c and g then walk the parsers through the callback. With a
 * stream source, parsers share one marked stream that is reset after each parser; with a
 * descriptor source, each parser gets a newly opened stream.
 */
package com.bumptech.glide.load;

import decode.DecodeOptions;

import streams.BufferedStreamWrapper;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class a_2 {

    /**
     * Each parser gets a new FileInputStream over the descriptor from rewinder.a(), wrapped in a
     * BufferedStreamWrapper with options; the first result other than -1 wins, and an empty list
     * gives -1.
     */
    public static int a(final List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final DecodeOptions options) throws IOException {
        return c(list, new f_2() {
            @Override
            public int a(final ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream stream = null;
                try {
                    stream = new BufferedStreamWrapper(new FileInputStream(rewinder.a().getFileDescriptor()), options);
                    return imageHeaderParser.c(stream, options);
                }
                finally {
                    // stream is still null if opening or wrapping threw, so close is skipped then;
                    // a close failure is swallowed so it cannot replace the parser's result or
                    // exception.
                    if (stream != null) {
                        try {
                            stream.close();
                        }
                        catch (IOException ex) {}
                    }
                    // rewinder.a() runs again after every parser, whether it returned or threw,
                    // before c moves on to the next parser.
                    rewinder.a();
                }
            }
        });
    }

    /**
     * A null stream gives -1 without calling any parser.
     */
    public static int b(final List<ImageHeaderParser> list, InputStream inputStream, final DecodeOptions options) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // reset() in the callback needs mark support, so a stream without it is wrapped first.
        if (!inputStream.markSupported()) {
            inputStream = new BufferedStreamWrapper(inputStream, options);
        }
        // Lets every parser reset the stream to its start
        inputStream.mark(5242880);
        // inputStream may have been reassigned above, so the anonymous class needs this final
        // copy.
        final InputStream markedStream = inputStream;
        return c(list, new f_2() {
            @Override
            public int a(final ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(markedStream, options);
                }
                finally {
                    // Runs even when the parser throws, so the next parser starts from the mark.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Stops at the first value other than -1: parsers returning -1, 6, 3 give 6, and the third is
     * never called; an IOException from any parser ends the search.
     */
    private static int c(final List<ImageHeaderParser> list, final f_2 intParserCallback) throws IOException {
        final int size = list.size();
        for (int i = 0; i < size; ++i) {
            final int apply = intParserCallback.a(list.get(i));
            if (apply != -1) {
                return apply;
            }
        }
        return -1;
    }

    /**
     * Same per-parser stream handling as a, but asks each parser's a(stream); options go only to
     * the wrapper.
     */
    public static ImageHeaderParser.ImageType d(final List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final DecodeOptions options) throws IOException {
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(final ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream stream = null;
                try {
                    stream = new BufferedStreamWrapper(new FileInputStream(rewinder.a().getFileDescriptor()), options);
                    return imageHeaderParser.a(stream);
                }
                finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        }
                        catch (IOException ex) {}
                    }
                    rewinder.a();
                }
            }
        });
    }

    /**
     * A null stream gives UNKNOWN without calling any parser.
     */
    public static ImageHeaderParser.ImageType e(final List<ImageHeaderParser> list, InputStream inputStream, final DecodeOptions options) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new BufferedStreamWrapper(inputStream, options);
        }
        // Lets every parser reset the stream to its start
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(final ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.a(markedStream);
                }
                finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * All parsers get the same ByteBuffer object, and nothing here restores its position between
     * them; a null buffer gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType f(final List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(final ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.b(byteBuffer);
            }
        });
    }

    /**
     * The first type other than UNKNOWN wins; an empty list, or one where every parser answers
     * UNKNOWN, gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType g(final List<ImageHeaderParser> list, final g_2 typeParserCallback) throws IOException {
        final int size = list.size();
        for (int i = 0; i < size; ++i) {
            final ImageHeaderParser.ImageType apply = typeParserCallback.a(list.get(i));
            if (apply != ImageHeaderParser.ImageType.UNKNOWN) {
                return apply;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Lets c run one parser against whichever source the public method captured.
     */
    private interface f_2
    {
        int a(ImageHeaderParser p0) throws IOException;
    }

    /**
     * Lets g run one parser against whichever source the public method captured.
     */
    private interface g_2
    {
        ImageHeaderParser.ImageType a(ImageHeaderParser p0) throws IOException;
    }
}
