package com.drameria.filelocker;

import com.ycontrols.toolabc.MainActivity;

/**
 * Subclass of the imported MainActivity with no added members; all behavior is inherited.
 */
public class LePActivity extends MainActivity {
}
