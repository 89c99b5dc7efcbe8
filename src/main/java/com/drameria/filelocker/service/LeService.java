/*
 * A service subclass that adds no members to the class it extends.
 */
package com.drameria.filelocker.service;

import com.dlnetwork.DianleOfferHelpService;

public class LeService extends DianleOfferHelpService {
}
