/*
 * Reports a node path lookup that failed at a given step. The constructor formats the expected
 * path with the failing part in brackets as the exception message, and getMessage appends the
 * separately supplied description of the nodes that were present.
 */
package response2;

public class NodePathException extends RuntimeException {
    /**
     * Text describing the nodes that were actually found. It is shown only through getMessage.
     */
    private final String nodes;

    public NodePathException(String[] expected, int index, String nodes) {
        super(formatPath(expected, index));
        this.nodes = nodes;
    }

    // Joins the path parts with '/' and puts brackets around the part at index.
    private static String formatPath(String[] expected, int index) {
        StringBuilder nodePath = new StringBuilder();
        for (int i = 0; i < expected.length; ++i) {
            // A separator goes before every part except the first, so the path has no leading or
            // trailing slash.
            if (nodePath.length() > 0) {
                nodePath.append("/");
            }

            // For example, parts {"a","b","c"} with index 1 give "a/[b]/c". An index outside 0 to
            // length-1 brackets nothing and gives the plain "a/b/c".
            if (index == i) {
                nodePath.append('[');
                nodePath.append(expected[i]);
                nodePath.append(']');
            } else {
                nodePath.append(expected[i]);
            }
        }

        return nodePath.toString();
    }

    @Override
    public String getMessage() {
        // Adds the nodes text on its own lines after the path, for example "a/[b]/c\nNodes:\n"
        // followed by the nodes text.
        return super.getMessage() + "\nNodes:\n" + nodes;
    }
}
