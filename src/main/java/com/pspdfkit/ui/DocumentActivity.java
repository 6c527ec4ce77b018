package com.pspdfkit.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base class of activities that a {@link com.pspdfkit.configuration.activity.PSPDFActivityConfiguration}
 * may name as the activity to open documents in. Documents are shown by a {@link PdfFragment}
 * placed in such an activity or in any other.
 */
public class DocumentActivity extends AppCompatActivity {
}
