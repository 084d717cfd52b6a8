/*
 * Enumerates the two data kinds, Dir and Item, with no other state.
 */
package com.jaltenor.trade.assistor.data;

public enum DataType {
	Dir,Item
}
