/*
 * Tests how ResolvedArtifact derives an identity from a node map, hashes a file with read and
 * hash, and rechecks the bytes with verify. Each case starts from a valid jar node with one field
 * overridden, and failures are matched by the code prefix of the exception message.
 */
package ch.so.agi.gretl.packager;

import static ch.so.agi.gretl.packager.ResolvedArtifact.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

public class ResolvedArtifactTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Map<String, Object> node(String key, Object value) {
        // Map.of is immutable and rejects null values, so the copy lets put replace a field with
        // null or with a non-string value.
        Map<String, Object> node = new HashMap<>(Map.of("type", "jar", "groupId", "g", "artifactId", "a", "version", "1"));
        node.put(key, value);
        return node;
    }

    private static String fails(String code, ThrowingRunnable call) {
        String message = assertThrows(PackageException.class, call).getMessage();
        // Passing the message as the assertion text shows the actual message when the code prefix
        // does not match.
        assertTrue(message, message.startsWith(code + ": "));
        return message;
    }

    @Test
    public void identityGivesCoordinate() throws Exception {
        assertEquals("g:a:1", identity(node("classifier", null)).coordinate());
        assertEquals("g:a:1:tests", identity(node("classifier", "tests")).coordinate());
        // The type check is case-sensitive: jar passes but JAR fails.
        fails("PACKAGE_ARTIFACT_TYPE", () -> identity(node("type", "JAR")));
        fails("PACKAGE_ARTIFACT_TYPE", () -> identity(node("type", null)));
        fails("PACKAGE_ARTIFACT_IDENTITY", () -> identity(node("groupId", null)));
        fails("PACKAGE_ARTIFACT_IDENTITY", () -> identity(node("artifactId", " ")));
        // Identity fields must be non-blank strings, so an Integer version fails like a blank or
        // missing one.
        fails("PACKAGE_ARTIFACT_IDENTITY", () -> identity(node("version", 1)));
    }

    @Test
    public void readRecordsAbsoluteFileAndHash() throws Exception {
        Path file = Files.writeString(folder.newFile().toPath(), "abc");
        ResolvedArtifact artifact = read(identity(node("classifier", null)), file);
        // The expected value is the SHA-256 of the three bytes abc, written in lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", artifact.sha256());
        // A relative path yields an equal record, so read stores the file as an absolute path.
        assertEquals(artifact, read(artifact.identity(), Path.of("").toAbsolutePath().relativize(file)));
        fails("PACKAGE_ARTIFACT_READ", () -> hash(file.resolveSibling("none.jar")));
    }

    @Test
    public void verifyChecksBytes() throws Exception {
        Path file = Files.writeString(folder.newFile().toPath(), "abc");
        ResolvedArtifact artifact = read(identity(node("classifier", null)), file);
        artifact.verify();
        // An uppercase copy of the hash still verifies, so the comparison ignores case.
        new ResolvedArtifact(artifact.identity(), file, artifact.sha256().toUpperCase()).verify();
        Files.writeString(file, "abd");
        // Once the bytes change, verify fails, and its message ends with the coordinate.
        assertTrue(fails("PACKAGE_ARTIFACT_CHECKSUM", artifact::verify).endsWith("g:a:1"));
    }
}
