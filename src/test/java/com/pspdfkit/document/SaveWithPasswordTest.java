/*
 * Checks that saving a document with a new password fails under the current licence. A one-page
 * PDF written by the test is opened and saved with a password, and the save must throw
 * PdfFormatException carrying the licence message.
 */
package com.pspdfkit.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pspdfkit.TestPdfs;
import com.pspdfkit.exceptions.PdfFormatException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveWithPasswordTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savingWithANewPasswordEndsAtTheLicence() throws Exception {
        PdfDocument document = TestPdfs.open(TestPdfs.write(folder.getRoot(), "plain.pdf", 1));
        SaveOptions current = document.getSaveOptions();
        // Permissions and PDF version are copied from the document's own save options, so the
        // password is the only change the save is asked to make.
        SaveOptions withPassword = new SaveOptions("secret", current.getPermissions(), false, current.getVersion());
        try {
            document.save(withPassword);
            fail("The licence has no document editor.");
        } catch (PdfFormatException e) {
            assertEquals("Changing document password, permissions or PDF version requires document editor feature in your license!",
                    e.getMessage());
        }
    }
}
