/*
 * Declares an empty model class with no fields or methods.
 */
package com.galbenia.android.models;

public class RoomPrintableValues {
}
