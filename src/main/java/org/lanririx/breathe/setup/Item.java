package org.lanririx.breathe.setup;

/**
 * @brief generic interface for either sections or items
 */
public interface Item {
    /**
     * True for section headers, false for ordinary items.
     */
    boolean isSection();

    int getItemType();
}
