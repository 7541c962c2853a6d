/*
 * Loads a whole JAR into memory when constructed: each entry's bytes are drained into a
 * ByteArrayOutputStream, and the entry is kept in a list in stream order and in maps keyed by
 * entry name. Lookups, manifest access and input streams are then served from memory, so close has
 * nothing to release. The mode bits decide whether the source file is deleted after loading, and
 * the shorter constructors default to OPEN_READ without signature verification.
 */
package com.valmelix.transformer.wrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class JarArchive {

    /**
     * These are bit flags: the constructor accepts OPEN_READ, OPEN_DELETE or both combined (value
     * 5), and rejects any other value.
     */
    public static final int OPEN_READ = 1;
    public static final int OPEN_DELETE = 4;
    public static final String MANIFEST_NAME = "META-INF/MANIFEST.MF";

    private List entries = new ArrayList();
    private Map mapEntry = new HashMap();
    private Map mapData = new HashMap();
    private Manifest manifest;
    private String name;


    public JarArchive(FPFile fp, boolean verify, int mode) throws IOException {
        if ((mode != OPEN_READ)
                && (mode != OPEN_DELETE)
                && (mode != (OPEN_READ | OPEN_DELETE))) {
            throw new IllegalArgumentException();
        }

        JarEntry entry;
        name = fp.getName();
        // The verify flag goes to JarInputStream, which checks entry signatures while the entries
        // are read.
        JarInputStream jis = new JarInputStream(new FPFileInputStream(fp), verify);
        try {
            manifest = jis.getManifest();
            while ((entry = jis.getNextJarEntry()) != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int count;
                while ((count = jis.read(buf)) != -1) {
                    baos.write(buf, 0, count);
                }
                entries.add(entry);
                // When names repeat, the list keeps every entry, but both maps keep only the last
                // entry and its bytes.
                mapEntry.put(entry.getName(), entry);
                mapData.put(entry.getName(), baos);
            }
        } finally {
            jis.close();
        }

        // If mode requests for deleting the file, then do so now.
        //NB The input stream is closed above, so the file is free to delete.
        if ((mode & OPEN_DELETE) != 0) {
            fp.delete();
        }
    }


    public JarArchive(FPFile fp, boolean verify) throws IOException {
        this(fp, verify, OPEN_READ);
    }


    public JarArchive(FPFile fp) throws IOException {
        this(fp, OPEN_READ);
    }


    public JarArchive(FPFile fp, int mode) throws IOException {
        this(fp, false, mode);
    }


    public JarArchive(String fpRef, boolean verify) throws IOException {
        this(new FPFile(fpRef), verify, OPEN_READ);
    }


    public JarArchive(String fpRef, int mode) throws IOException {
        this(new FPFile(fpRef), mode);
    }


    public JarArchive(String fpRef) throws IOException {
        this(new FPFile(fpRef));
    }


    public void close() {
        // Nothing to close.
    }


    public Enumeration entries() {
        return Collections.enumeration(entries);
    }


    public ZipEntry getEntry(String name) {
        return (ZipEntry)mapEntry.get(name);
    }


    public JarEntry getJarEntry(String name) {
        return (JarEntry)mapEntry.get(name);
    }


    public Manifest getManifest() throws IOException {
        if (manifest != null) {
            return manifest;
        }
        // This is the fallback when the stream gave no manifest. If no such entry exists, getEntry
        // returns null and getInputStream throws NullPointerException, which is caught, so null is
        // returned.
        ZipEntry manEntry = getEntry(MANIFEST_NAME);
        try {
            InputStream is = getInputStream(manEntry);
            try {
                manifest = new Manifest(is);
            } finally {
                is.close();
            }
        } catch (NullPointerException e) { }

        return manifest;
    }


    /**
     * Each call wraps a fresh copy of the buffered bytes, so streams read independently; a name
     * that was never loaded throws NullPointerException.
     */
    public InputStream getInputStream(ZipEntry entry) {
        return new ByteArrayInputStream(((ByteArrayOutputStream)mapData
            .get(entry.getName())).toByteArray());
    }


    public String getName() {
        return name;
    }


    public int size() {
        return entries.size();
    }


    public static JarArchive getJarFile(JarURLConnection url) {
        throw new RuntimeException("Unimplemented wrapper JarURLConnection.getJarFile called");
    }
}
