/*
 * Declares an empty event type with no fields, constructors or behaviour.
 */
package com.evrovex.library.usercenter.event;

public class EditUserDataEvent {
}
