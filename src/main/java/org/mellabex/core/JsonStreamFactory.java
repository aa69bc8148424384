/*
 * Creates Jackson parsers and generators that share one codec, feature masks, root symbol tables,
 * and optional decorators and character escapes. Public entry points build an IOContext whose
 * buffers come from a per-thread BufferRecycler, optionally wrap the stream through a decorator,
 * and then call protected methods that build the concrete parser or generator. UTF-8 output goes
 * straight to a byte-based generator, and other encodings go through a Writer and a
 * character-based generator.
 */
package org.mellabex.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.ref.SoftReference;

import org.codehaus.jackson.*;
import org.codehaus.jackson.impl.ByteSourceBootstrapper;
import org.codehaus.jackson.impl.Utf8Generator;
import org.codehaus.jackson.impl.WriterBasedGenerator;
import org.codehaus.jackson.io.CharacterEscapes;
import org.codehaus.jackson.io.IOContext;
import org.codehaus.jackson.io.InputDecorator;
import org.codehaus.jackson.io.OutputDecorator;
import org.codehaus.jackson.io.UTF8Writer;
import org.codehaus.jackson.sym.BytesToNameCanonicalizer;
import org.codehaus.jackson.sym.CharsToNameCanonicalizer;
import org.codehaus.jackson.util.BufferRecycler;

public class JsonStreamFactory
{
    static final int DEFAULT_PARSER_FEATURES = JsonParser.Feature.collectDefaults();
    static final int DEFAULT_GENERATOR_FEATURES = JsonGenerator.Feature.collectDefaults();
    
    /**
     * One recycler per thread, held softly so the garbage collector may drop it under memory
     * pressure; getBufferRecycler then builds a new one.
     */
    protected static final ThreadLocal<SoftReference<BufferRecycler>> BUFFER_RECYCLER_REF = new ThreadLocal<SoftReference<BufferRecycler>>();
    /**
     * Root tables built once per factory and handed to every parser for canonicalizing field
     * names.
     */
    protected CharsToNameCanonicalizer symbolTable;
    protected BytesToNameCanonicalizer byteSymbolTable;
    protected ObjectCodec codec;
    protected CharacterEscapes characterEscapes;
    protected OutputDecorator outputDecorator;
    protected InputDecorator inputDecorator;
    /**
     * Bit masks that start from each feature enum's collectDefaults.
     */
    protected int parserFeatures;
    protected int generatorFeatures;
    
    public JsonStreamFactory(ObjectCodec mapper) {
        this.symbolTable = CharsToNameCanonicalizer.createRoot();
        this.byteSymbolTable = BytesToNameCanonicalizer.createRoot();
        this.parserFeatures = JsonStreamFactory.DEFAULT_PARSER_FEATURES;
        this.generatorFeatures = JsonStreamFactory.DEFAULT_GENERATOR_FEATURES;
        this.codec = mapper;
    }
    
    /**
     * UTF-8 uses Jackson's UTF8Writer tied to the context; other encodings use the JDK writer with
     * the encoding's Java name, which can throw UnsupportedEncodingException.
     */
    protected Writer createWriter(final OutputStream out, final JsonEncoding enc, final IOContext ctxt) throws UnsupportedEncodingException {
        if (enc == JsonEncoding.UTF8) {
            return new UTF8Writer(ctxt, out);
        }
        return new OutputStreamWriter(out, enc.getJavaName());
    }
    
    /**
     * resourceManaged tells the context whether the factory owns the source: false for a caller's
     * output stream, true for a byte array being parsed.
     */
    protected IOContext createContext(final Object srcRef, final boolean resourceManaged) {
        return new IOContext(this.getBufferRecycler(), srcRef, resourceManaged);
    }
    
    /**
     * Returns this so calls can be chained.
     */
    public JsonStreamFactory setCodec(final ObjectCodec c) {
        this.codec = c;
        return this;
    }
    
    public JsonGenerator createGenerator(final OutputStream out) throws IOException {
        return this.createGenerator(out, JsonEncoding.UTF8);
    }
    
    protected JsonGenerator createGenerator(final OutputStream out, final IOContext ctxt) {
        final Utf8Generator gen = new Utf8Generator(ctxt, this.generatorFeatures, this.codec, out);
        if (this.characterEscapes != null) {
            gen.setCharacterEscapes(this.characterEscapes);
        }
        return gen;
    }
    
    /**
     * The context records the target stream and encoding. For UTF-8 the decorator wraps the byte
     * stream; otherwise it wraps the Writer that createWriter made, so it sees characters.
     */
    public JsonGenerator createGenerator(OutputStream out, final JsonEncoding enc) throws IOException {
        final boolean utf8 = enc == JsonEncoding.UTF8;
        IOContext ctxt = this.createContext(out, false);
        ctxt.setEncoding(enc);
        JsonGenerator gen;
        if (utf8) {
            if (this.outputDecorator != null) {
                out = this.outputDecorator.decorate(ctxt, out);
            }
            gen = this.createGenerator(out, ctxt);
        }
        else {
            Writer w = this.createWriter(out, enc, ctxt);
            if (this.outputDecorator != null) {
                w = this.outputDecorator.decorate(ctxt, w);
            }
            gen = this.createGenerator(w, ctxt);
        }
        return gen;
    }
    
    protected JsonGenerator createGenerator(final Writer out, final IOContext ctxt) {
        final WriterBasedGenerator gen = new WriterBasedGenerator(ctxt, this.generatorFeatures, this.codec, out);
        if (this.characterEscapes != null) {
            gen.setCharacterEscapes(this.characterEscapes);
        }
        return gen;
    }
    
    /**
     * ByteSourceBootstrapper detects the encoding from the bytes and builds a parser using both
     * symbol tables.
     */
    protected JsonParser createParser(final InputStream in, final IOContext ctxt) throws IOException {
        return new ByteSourceBootstrapper(ctxt, in).constructParser(this.parserFeatures, this.codec, this.byteSymbolTable, this.symbolTable);
    }
    
    /**
     * If an input decorator returns a stream, parsing reads from that stream; if there is no
     * decorator or it returns null, the whole array is parsed directly.
     */
    public JsonParser createParser(final byte[] data) throws IOException {
        final IOContext ctxt = this.createContext(data, true);
        if (this.inputDecorator != null) {
            final InputStream in = this.inputDecorator.decorate(ctxt, data, 0, data.length);
            if (in != null) {
                return this.createParser(in, ctxt);
            }
        }
        return this.createParser(data, 0, data.length, ctxt);
    }
    
    protected JsonParser createParser(final byte[] data, final int offset, final int len, final IOContext ctxt) throws IOException {
        return new ByteSourceBootstrapper(ctxt, data, offset, len).constructParser(this.parserFeatures, this.codec, this.byteSymbolTable, this.symbolTable);
    }
    
    public ObjectCodec getCodec() {
        return this.codec;
    }
    
    /**
     * Returns this thread's recycler, creating and storing a new one when none was set or the soft
     * reference was cleared. Calls on one thread share a recycler, and different threads get
     * different ones.
     */
    public BufferRecycler getBufferRecycler() {
        SoftReference<BufferRecycler> ref = JsonStreamFactory.BUFFER_RECYCLER_REF.get();
        BufferRecycler br = (ref == null) ? null : ref.get();
        if (br == null) {
            br = new BufferRecycler();
            JsonStreamFactory.BUFFER_RECYCLER_REF.set(new SoftReference<BufferRecycler>(br));
        }
        return br;
    }
}
