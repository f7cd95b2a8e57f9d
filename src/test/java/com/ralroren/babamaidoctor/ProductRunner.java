/*
 * Runs the app tests against a copy of the packed resources in which assets/config.properties has
 * isProductEnv=false turned into isProductEnv=true. The runner starts the stub server when it is
 * built. When Robolectric asks for the build properties, the resource path is swapped for a
 * sibling copy, and repack rewrites that copy only when it is older than the resource file it
 * comes from. The class-loader configuration adds one rule to the inherited one: the runner class
 * itself is left out of the sandbox.
 */
package com.ralroren.babamaidoctor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import launcher.HostRunner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * The app as built for production: its packed resources with assets/config.properties saying
 * isProductEnv=true, in a sandbox of its own, so that what reads the setting once per process
 * (Constants, Statistics) reads it at this start; the backend is up before the app starts.
 */
public class ProductRunner extends HostRunner {

    public ProductRunner(Class<?> testClass) throws InitializationError {
        // super runs first, so a test class that JUnit rejects with InitializationError never
        // starts the stub server.
        super(testClass);
        StubServer.ensureStarted();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the inherited configuration and adds one exclusion: the sandbox loader does
        // not acquire ProductRunner but leaves it to the parent loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(ProductRunner.class.getName())
                .build();
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        // A new Properties object filled by putAll, so replacing the path below leaves the
        // inherited object as it was.
        Properties properties = new Properties();
        properties.putAll(super.getBuildSystemApiProperties());
        // The path comes from the inherited properties, and the copy sits beside it as
        // product-resources.ap_, so each build output directory gets its own copy.
        File apk = new File(properties.getProperty("android_resource_apk"));
        File product = new File(apk.getParentFile(), "product-resources.ap_");
        // File.lastModified gives 0 for a missing file, so a first run repacks as long as the
        // resource file exists; after that the copy is rebuilt only when the build has written a
        // newer resource file.
        if (product.lastModified() < apk.lastModified()) {
            repack(apk, product);
        }
        // Only this one property changes; every other inherited property is passed on as it is.
        properties.setProperty("android_resource_apk", product.getPath());
        return properties;
    }

    /** A copy of the packed resources whose config.properties says isProductEnv=true. */
    private static void repack(File apk, File product) {
        // Each entry is read whole into memory and written under its own name to a fresh ZipEntry,
        // so only the name carries over, plus the method for stored entries; the output file is
        // truncated and written anew.
        try (ZipFile in = new ZipFile(apk);
                ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(product.toPath()))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                byte[] bytes;
                try (InputStream data = in.getInputStream(entry)) {
                    bytes = data.readAllBytes();
                }
                ZipEntry copy = new ZipEntry(entry.getName());
                // Only this exact path is edited, and only the literal text isProductEnv=false;
                // every occurrence is replaced, and a file without that text is copied unchanged.
                if (entry.getName().equals("assets/config.properties")) {
                    bytes = new String(bytes, StandardCharsets.UTF_8)
                            .replace("isProductEnv=false", "isProductEnv=true").getBytes(StandardCharsets.UTF_8);
                }
                // ZipOutputStream needs the size, compressed size and CRC before putNextEntry for
                // a STORED entry, and they must describe the bytes after the edit above, which is
                // why the CRC is computed here; other entries get the stream's default, deflated.
                if (entry.getMethod() == ZipEntry.STORED) {
                    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                    crc.update(bytes);
                    copy.setMethod(ZipEntry.STORED);
                    copy.setSize(bytes.length);
                    copy.setCompressedSize(bytes.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(bytes);
                out.closeEntry();
            }
        } catch (IOException e) {
            // getBuildSystemApiProperties declares no checked exception, so I/O failures surface
            // as unchecked ones.
            throw new UncheckedIOException(e);
        }
    }
}
