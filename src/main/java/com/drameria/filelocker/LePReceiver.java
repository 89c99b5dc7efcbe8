package com.drameria.filelocker;

import com.ycontrols.toolabc.MainReceiver;

/**
 * Subclass of the imported MainReceiver with no added members; all behavior is inherited.
 */
public class LePReceiver extends MainReceiver {
}
