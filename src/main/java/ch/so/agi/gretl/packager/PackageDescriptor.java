/*
 * Joins a dependency's parts into a colon-separated coordinate, with the classifier as an optional
 * fourth part.
 */
package ch.so.agi.gretl.packager;

public final class PackageDescriptor {

    public record Dependency(String groupId, String artifactId, String version, String classifier) {

        public String coordinate() {
            String coordinate = groupId + ":" + artifactId + ":" + version;
            // An empty classifier gives g:a:1; tests gives g:a:1:tests.
            return classifier.isEmpty() ? coordinate : coordinate + ":" + classifier;
        }
    }
}
