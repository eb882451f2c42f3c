package com.dalvenix.ships.model;

/**
 * Base of the inbox entries.
 */
public class InboxModel {
}
