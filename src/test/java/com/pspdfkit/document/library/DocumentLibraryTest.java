/*
 * Checks that opening a document library on a new, empty temporary folder fails under the current
 * licence. The open must throw PdfFormatException with the full-text search message, and reaching
 * the fail call counts as an error.
 */
package com.pspdfkit.document.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pspdfkit.exceptions.PdfFormatException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentLibraryTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openingALibraryEndsAtTheLicence() throws Exception {
        try {
            DocumentLibrary.open(folder.newFolder("library").getAbsolutePath());
            fail("The licence allows no full-text search.");
        } catch (PdfFormatException e) {
            assertEquals("Your current license does not allow usage of full-text search.", e.getMessage());
        }
    }
}
