/*
 * Maps each list item to the title of the section it falls under.
 */
package com.dorrevik.android.base.adapter;

/**
 * Names the section an item belongs to.
 */
public interface Sectionizer<T> {
    String getSectionTitleForItem(T item);
}
