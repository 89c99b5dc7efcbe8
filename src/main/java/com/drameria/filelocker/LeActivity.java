/*
 * Subclass of the imported offer activity that adds nothing; all behavior is inherited.
 */
package com.drameria.filelocker;

import com.dlnetwork.DianleOfferActivity;

public class LeActivity extends DianleOfferActivity {
}
