/*
 * Sets up the Android application that Robolectric starts for the example. onCreate routes
 * SoLoader's system library loads through loadPrivateCopy, then starts Fresco with Java-side
 * buffer memory and its native code turned off. loadPrivateCopy looks for the library on
 * java.library.path, copies the first match to a new temp file and loads that copy. If no path
 * entry holds the file, it falls back to System.loadLibrary.
 */
package com.tuya.reactnativesweeper.example;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Host example (no part of the main code): the application React Native's host would be. It initialises Fresco as
 * a React Native app does, and loads the project's JNI libraries through SoLoader from java.library.path, one
 * private copy per Robolectric sandbox (a native library file loads in one ClassLoader only).
 */
public class HostApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before Fresco.initialize, so every later SoLoader system load goes through
        // loadPrivateCopy.
        SoLoader.setSystemLoadLibraryWrapper(HostApp::loadPrivateCopy);
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, config.build());
    }

    static void loadPrivateCopy(String name) {
        // Platform file name, e.g. "foo" becomes "libfoo.so" on Linux.
        String file = System.mapLibraryName(name);
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File so = new File(dir, file);
            if (!so.isFile()) {
                continue;
            }
            try {
                // A new temp name on every call, so each sandbox loads its own file; deleteOnExit
                // removes the copies when the JVM ends.
                Path copy = Files.createTempFile("sandbox-", "-" + file);
                Files.copy(so.toPath(), copy, StandardCopyOption.REPLACE_EXISTING);
                copy.toFile().deleteOnExit();
                System.load(copy.toString());
                return;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.loadLibrary(name);
    }
}
