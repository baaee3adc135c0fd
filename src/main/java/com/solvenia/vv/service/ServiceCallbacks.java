package com.solvenia.vv.service;

/**
 * Declares no members.
 */
public
interface ServiceCallbacks {
}
