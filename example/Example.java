/*
 * Turns key=value arguments into a catalog node, derives the artifact identity from it, then
 * hashes the file named by the file key and prints coordinate, file and hash. When a sha256 key is
 * given, the file is also checked against that value; any PackageException prints its coded
 * message and exits with status 1.
 */
import ch.so.agi.gretl.packager.PackageException;
import ch.so.agi.gretl.packager.ResolvedArtifact;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Example {

    public static void main(String[] args) {
        // Each key=value argument is a field of the catalog node.
        Map<String, String> node = new HashMap<>();
        for (String arg : args) {
            // The limit of 2 keeps later equals signs in the value, so file=a=b.jar gives key file
            // and value a=b.jar.
            String[] pair = arg.split("=", 2);
            node.put(pair[0], pair[1]);
        }
        try {
            var identity = ResolvedArtifact.identity(node);
            Path file = Path.of(node.get("file"));
            var artifact = ResolvedArtifact.read(identity, file);
            System.out.println(identity.coordinate() + " " + artifact.file() + " " + artifact.sha256());
            if (node.containsKey("sha256")) {
                // The expected hash comes from the arguments rather than from the one just
                // computed, so verify compares the file against the supplied value.
                new ResolvedArtifact(identity, file, node.get("sha256")).verify();
                System.out.println("verified");
            }
        } catch (PackageException exception) {
            System.err.println(exception.getMessage());
            System.exit(1);
        }
    }
}
