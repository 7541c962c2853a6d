package com.valmelix.transformer.wrapper;

import android.graphics.Typeface;

import com.valmelix.locksmith.JNIUtils;
import com.valmelix.logger.AppLog;

import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

/**
 * <p>Loads font files given as {@link FPFile}s or file names.</p>
 */
public final class FontLoader {
    
    private FontLoader() {
        
    }
    
    // Not supported.
    public static Schema createSchema(SchemaFactory factory, FPFile fpFile) {
        throw new UnsupportedOperationException("SchemaFactory.newSchema(File) not yet supported.");
    }

    /**
     * Creates a Typeface from the font file given.
     * Without the VFS, encrypted fonts are not loaded and {@link Typeface#DEFAULT}
     * is returned instead.
     */
    public static Typeface loadTypeface(FPFile fpFile) {
        Typeface typeface;
        // With the VFS enabled the font path can be opened directly, encrypted or not.
        if (JNIUtils.USE_VFS) {
            typeface = Typeface.createFromFile(fpFile.getPath());
        } else if (fpFile.encrypted()) {
            AppLog.debug("Punts", "Can't load encrypted font, using default: " + fpFile);
            typeface = Typeface.DEFAULT;
        } else {
            // This branch runs only when USE_VFS is false, so the check never throws here.
            if (JNIUtils.USE_VFS) {
            	throw new RuntimeException("Old unsupported code path invoked!");
            }
            // Unencrypted fonts without the VFS are read from their external path.
            typeface = Typeface.createFromFile(fpFile.getExternalPath());
        }
        return typeface;
    }
    
    public static Typeface loadTypefaceByName(String fontFilename) {
        return FontLoader.loadTypeface(new FPFile(fontFilename));
    }
}
