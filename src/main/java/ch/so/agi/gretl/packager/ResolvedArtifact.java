/*
 * Pairs a Maven dependency identity with an absolute, normalized JAR path and its SHA-256 hex
 * digest. identity builds the Dependency from a map node and rejects non-jar types and blank
 * coordinates. read hashes the file once, when the record is created. verify hashes the file again
 * later and fails if the bytes no longer match the stored digest.
 */
package ch.so.agi.gretl.packager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;

public record ResolvedArtifact(
        PackageDescriptor.Dependency identity,
        Path file,
        String sha256) {

    /**
     * Normalizing makes paths such as a/./b.jar and a/b.jar equal; a null file throws a
     * NullPointerException here.
     */
    public ResolvedArtifact {
        file = file.toAbsolutePath().normalize();
    }

    public static PackageDescriptor.Dependency identity(Map<?, ?> node) throws PackageException {
        if (!"jar".equals(node.get("type"))) {
            throw new PackageException(
                    "PACKAGE_ARTIFACT_TYPE", "Only JAR program artifacts are supported: " + node);
        }
        // A missing classifier becomes the empty string, and a non-string classifier is turned
        // into text with String.valueOf.
        return new PackageDescriptor.Dependency(
                text(node, "groupId"),
                text(node, "artifactId"),
                text(node, "version"),
                String.valueOf(node.get("classifier") == null ? "" : node.get("classifier")));
    }

    private static String text(Map<?, ?> node, String key) throws PackageException {
        // Null values, non-string values and whitespace-only strings all fall through to the
        // exception.
        if (node.get(key) instanceof String text && !text.isBlank()) {
            return text;
        }
        throw new PackageException(
                "PACKAGE_ARTIFACT_IDENTITY", "Missing Maven identity field: " + key);
    }

    public static ResolvedArtifact read(PackageDescriptor.Dependency identity, Path file)
            throws PackageException {
        return new ResolvedArtifact(identity, file, hash(file));
    }

    public void verify() throws PackageException {
        // hash emits lowercase hex, so the case-insensitive compare also accepts a stored digest
        // written in uppercase.
        if (!sha256.equalsIgnoreCase(hash(file))) {
            throw new PackageException(
                    "PACKAGE_ARTIFACT_CHECKSUM",
                    "Artifact bytes differ from the qualified catalog: " + identity.coordinate());
        }
    }

    public static String hash(Path file) throws PackageException {
        try (InputStream input = Files.newInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[64 * 1024];
            int count;
            // read returns -1 at end of stream, and the loop hashes the file in 64 KiB chunks
            // instead of loading it whole.
            while ((count = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, count);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException exception) {
            throw new PackageException(
                    "PACKAGE_ARTIFACT_READ", "Cannot read artifact: " + file, exception);
        }
    }
}
