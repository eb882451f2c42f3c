/*
 * InboxModel subtype that adds no members of its own.
 */
package com.dalvenix.ships.model;

public class NoteModel extends InboxModel {

}
