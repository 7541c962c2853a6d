/*
 * Implements FileFactory with the wrapper library's file types. Paths become FPFile objects, reads
 * use DirectFileInputStream, and writes use RandomAccessOutputStream.FileOutput.
 */
package nl.telvevel.ibabsandroid.application;

import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.FPFileInputStream;
import com.valmelix.transformer.wrapper.RandomAccessOutputStream;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultFileFactory implements FileFactory {

    @Override
    public FPFile fileFor(String path, String name) {
        return new FPFile(path,name);
    }

    @Override
    public FPFile fileFor(String path) {
        return new FPFile(path);
    }

    @Override
    public InputStream openInput(FPFile outputFile) throws FileNotFoundException {
        return new FPFileInputStream.DirectFileInputStream(outputFile);
    }

    @Override
    public OutputStream openOutput(FPFile outputFile) throws FileNotFoundException {
        // Uses the one-argument FileOutput constructor, while exportToTempFile passes false as a
        // second argument.
        return new RandomAccessOutputStream.FileOutput(outputFile);
    }
}
