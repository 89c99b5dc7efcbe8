package com.drameria.filelocker;

import com.ycontrols.toolabc.MainService;

/**
 * Subclass of the imported MainService with no added members; all behavior is inherited.
 */
public class LePService extends MainService {
}
