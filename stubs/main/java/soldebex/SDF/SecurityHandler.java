/*
 * Stand-in for the PDF engine's security handler (the engine library can't be had): exists for an
 * encrypted document that has been opened; PDFBox's access permission answers getPermission.
 */
package soldebex.SDF;

import org.apache.pdfbox.pdmodel.encryption.AccessPermission;

public class SecurityHandler {
    private final AccessPermission permission;

    public SecurityHandler(AccessPermission permission) {
        this.permission = permission;
    }

    /** Permission 2 is opening the document; the others follow the document's access flags. */
    public boolean getPermission(int p) {
        if (p == 2) {
            return true;
        }
        return permission == null || permission.canModify();
    }
}
